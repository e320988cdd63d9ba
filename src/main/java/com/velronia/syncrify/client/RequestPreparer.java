/*
 * Copies the proxy host and port from ClientConfig into the JVM-wide http and https proxy system
 * properties, through one lazily created shared instance.
 */
package com.velronia.syncrify.client;

/**
 * Routes the client's requests through the proxy set in ClientConfig.xml, if any.
 *
 */
public final class RequestPreparer {

	private static RequestPreparer instance = null;

	public static RequestPreparer getInstance() {
		if (instance == null) {
			instance = new RequestPreparer();
		}
		return instance;
	}

	private RequestPreparer() {
	}

	public final void prepare() {
		String proxyHost = ClientConfig.getInstance().getProxyHost();
		// A null or blank host sets nothing, so proxy properties set earlier stay as they were.
		if (proxyHost != null && proxyHost.trim().length() > 0) {
			String proxyPort = ClientConfig.getInstance().getProxyPort();
			System.setProperty("http.proxyHost", proxyHost);
			System.setProperty("http.proxyPort", proxyPort);
			System.setProperty("https.proxyHost", proxyHost);
			System.setProperty("https.proxyPort", proxyPort);
		}
	}

}
