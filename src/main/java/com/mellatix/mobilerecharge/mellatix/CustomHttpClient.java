/*
 * Fetches a URL's body with HTTP GET, either blocking the caller or on a new thread. The threaded
 * form wraps the blocking one, so both read and decode the same way. It hands the result through
 * Answer on an activity's main thread.
 */
package com.mellatix.mobilerecharge.mellatix;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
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
			// getInputStream throws when the connection fails or the status is an error, and the
			// finally block still disconnects then.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			// The whole body is collected before decoding, so a UTF-8 character split across two
			// 1024-byte reads still decodes as one.
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Takes, on the main thread, the response body of a GET or what failed:
	 * the request or onAnswer itself.
	 */
	public interface Answer {
		void onAnswer(String response) throws Exception;

		void onFailure(Exception e);
	}

	/**
	 * Does an HTTP GET of the url on its own thread, as the main thread may
	 * not wait on the network, and hands the response body to the answer on
	 * the activity's main thread.
	 */
	public static void executeHttpGet(final Activity activity,
			final String url, final Answer answer) {
		new Thread() {
			@Override
			public void run() {
				String body = null;
				Exception failure = null;
				try {
					body = executeHttpGet(url);
				} catch (Exception e) {
					failure = e;
				}
				// Copied into finals because the Runnable may capture only final locals.
				final String fetched = body;
				final Exception failed = failure;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// The network failure is rethrown inside the same try, so it and any
						// exception from onAnswer both reach onFailure. onFailure can therefore
						// follow an onAnswer that threw.
						try {
							if (failed != null) {
								throw failed;
							}
							answer.onAnswer(fetched);
						} catch (Exception e) {
							answer.onFailure(e);
						}
					}
				});
			}
		}.start();
	}
}
