/*
 * Stores and reads strings, longs and booleans by key in one private SharedPreferences file. Every
 * call opens the file lazily from the given context. Reads fall back to empty defaults, and writes
 * are committed synchronously.
 */
package de.peltezo.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DataStorage {

	/**
	 * Cached after the first call, so only the context given first is used to open the file.
	 */
	private static SharedPreferences pref;

	private static void initPreference(Context context) {
		if (pref == null) {
			pref = context.getSharedPreferences("PELTEZO_DATA", Context.MODE_PRIVATE);
		}
	}

	public static void setValue(Context context, String key, String value) {
		initPreference(context);
		// commit writes synchronously, so the value is persisted by the time setValue returns.
		pref.edit().putString(key, value).commit();
	}

	public static void setValue(Context context, String key, long value) {
		initPreference(context);
		pref.edit().putLong(key, value).commit();
	}

	public static void setValue(Context context, String key, boolean value) {
		initPreference(context);
		pref.edit().putBoolean(key, value).commit();
	}

	public static String getStringValue(Context context, String key) {
		initPreference(context);
		// A missing key reads as an empty string, 0 or false, so callers cannot tell an absent key
		// from a stored default.
		return pref.getString(key, "");
	}

	public static long getLongValue(Context context, String key) {
		initPreference(context);
		return pref.getLong(key, 0);
	}

	public static boolean getBooleanValue(Context context, String key) {
		initPreference(context);
		return pref.getBoolean(key, false);
	}

	/**
	 * Only these three identifier keys are removed. Other values, such as doNotAskUntil, stay
	 * stored.
	 */
	public static void clearData(Context context) {
		initPreference(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.remove("appIdentifier");
		editor.remove("sampleIdentifier");
		editor.remove("participantIdentifier");
		editor.commit();
	}
}
