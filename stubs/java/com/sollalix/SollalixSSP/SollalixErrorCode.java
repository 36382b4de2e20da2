/*
 * Stand-in for the ad SDK's error codes; the SDK passes none to the app.
 */
package com.sollalix.SollalixSSP;

public enum SollalixErrorCode {
	NETWORK_ERROR, NO_AD
}
