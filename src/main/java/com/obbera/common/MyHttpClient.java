/*
 * Factory that gives each request its own new HTTP client instead of sharing one.
 */
package com.obbera.common;

import org.apache.http.impl.client.DefaultHttpClient;

public class MyHttpClient {

	/**
	 * Returns a new client for one blocking request; call it off the main thread.
	 */
	public static DefaultHttpClient getHTTPClient() {
		return new DefaultHttpClient();
	}
}
