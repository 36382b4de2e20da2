/*
 * Serializable root of the bean classes with a fixed serialVersionUID.
 */
package com.w.wshare.bean;

import java.io.Serializable;

/**
 * Root of the server reply beans.
 */
public abstract class Base implements Serializable {

	private static final long serialVersionUID = 1L;
}
