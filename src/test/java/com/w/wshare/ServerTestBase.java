/*
 * Provides the shared setup for the test classes. One ApiServer is started per class and stopped
 * after it, and the JVM's HTTP proxy properties send the app's requests to it.
 */
package com.w.wshare;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/** Starts the server replacement on a free port and points the JVM's proxy setting at it. */
public abstract class ServerTestBase {

	protected static ApiServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port. port() reports the port chosen.
		server = ApiServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Under Robolectric, the application object is the app's AppContext.
	 */
	protected static AppContext app() {
		return (AppContext) RuntimeEnvironment.getApplication();
	}
}
