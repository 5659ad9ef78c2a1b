// Platzhalter für Nexage VAST (nicht aus einem Repository erhältlich): ruft Tracking-URLs im Hintergrund ab
package org.nexage.sourcekit.util;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTools {

	private static final String LOG_TAG = HttpTools.class.getSimpleName();

	// GET in einem eigenen Thread; die Antwort zählt nicht
	public static void httpGetURL(final String url) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					Log.d(LOG_TAG, "httpGetURL(" + url + "): " + connection.getResponseCode());
				} catch (IOException e) {
					Log.w(LOG_TAG, "httpGetURL(" + url + ") failed: " + e.getMessage());
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}
}
