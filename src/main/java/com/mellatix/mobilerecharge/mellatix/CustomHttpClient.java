package com.mellatix.mobilerecharge.mellatix;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CustomHttpClient {

	/**
	 * Does an HTTP GET of the url and returns the response body.
	 */
	public static String executeHttpGet(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url)
				.openConnection();
		try {
			InputStream in = connection.getInputStream();
			return new String(in.readAllBytes(), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
