package com.welledor.alerter;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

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

	// Posts a form-encoded body to the address and returns the answer; a status other than 200 throws.
	static String post(String url, String data) throws IOException {
		HttpPost post = new HttpPost(address(url));
		StringEntity entity = new StringEntity(data);
		entity.setContentType("application/x-www-form-urlencoded");
		post.setEntity(entity);
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException("status " + response.getStatusLine().getStatusCode());
			}
			return EntityUtils.toString(response.getEntity());
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
