// Stand-in for the push/banner library's MobiHTTPSClient (Apache HTTP client for the HTTPS services).
package com.zenlenor.pushlibrary.utils;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class MobiHTTPSClient {

	/**
	 * A new client for http and https. HTTPS trusts what the JVM's default trust store trusts
	 * (javax.net.ssl.trustStore applies). The pooled connection manager lets a caller retry on the
	 * same client without consuming a failed response first.
	 */
	public static DefaultHttpClient getHTTPClient() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		HttpParams params = new BasicHttpParams();
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}
}
