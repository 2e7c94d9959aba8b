package com.welledor.alerter;

/**
 * The server setting: where the Java system property alerter.server is set (for instance
 * http://127.0.0.1:8080), it replaces the scheme and host of each server address.
 */
final class Server {
	static String address(String url) {
		String server = System.getProperty("alerter.server");
		if (server == null) {
			return url;
		}
		return server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
	}
}
