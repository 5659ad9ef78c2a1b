// Platzhalter für die INFOnline-Bibliothek (nicht aus einem Repository erhältlich): hält den Sitzungszustand und protokolliert Ereignisse
package de.infonline.lib;

import android.content.Context;
import android.util.Log;

public class IOLSession {

	private static final String LOG_TAG = IOLSession.class.getSimpleName();

	private static String offerIdentifier;
	private static boolean running;

	public static void initIOLSession(Context context, String offerIdentifier, boolean debug) {
		IOLSession.offerIdentifier = offerIdentifier;
		startSession();
	}

	public static void startSession() {
		running = true;
	}

	public static void terminateSession() {
		running = false;
	}

	// Gezählt wird nur in einer laufenden, eingerichteten Sitzung
	public static void logEvent(IOLEventType eventType, String code, String comment) {
		if (running && offerIdentifier != null) {
			Log.i(LOG_TAG, offerIdentifier + " " + eventType + " code=" + code + " comment=" + comment);
		}
	}
}
