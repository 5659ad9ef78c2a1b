/*
 * Builds the service URLs from a base URI plus fixed paths. The base comes from the stored baseUri
 * setting, or the built-in default when that is empty. The member invitation URL fills in the
 * stored app identifier and appends each client identifier as a repeated participantIdentifier
 * parameter. It adds an encoded backURL only when some activity can open the app's back link.
 */
package de.peltezo.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class URLBuilder {

	static private final String BASE_URI = "https://survey-app.example/agof-qds/v3";
	static private final String CONTEXT = "/agof-qds/v3";
	static private final String MEMBER_INVITIATION_CONTEXT = "/participant?appIdentifier=<appidentifier>&libraryVersion=Android_1.4.0";
	static private final String MEASURE_CONTEXT = "/measure";

	public static String buildMemberInviationUrl(Context context,
			RequestData data) throws UnsupportedEncodingException {
		String URL = getBaseUri(context)
				+ MEMBER_INVITIATION_CONTEXT.replace(
						"<appidentifier>", URLEncoder
								.encode(DataStorage.getStringValue(context,
										"appIdentifier"), "UTF-8"));
		// Identifier values are appended without encoding; the MD5 hex values from RequestData
		// contain only letters and digits. With two identifiers, the URL ends in
		// &participantIdentifier=a&participantIdentifier=b.
		for (String value : data.clientUUIDs.values()) {
			URL += "&participantIdentifier=" + value;
		}

		String applicationIdentifier = DataStorage.getStringValue(context,
				"appIdentifier");

		String backLink = applicationIdentifier.toLowerCase() + "://back";
		if (backLinkIntentAvailable(backLink, context)) {
			try {
				backLink = URLEncoder.encode(backLink, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			URL += "&backURL=" + backLink;
		}

		IRLogger.logDebugMessage(URLBuilder.class.getCanonicalName(), URL);
		return URL;
	}

	/**
	 * Asks the package manager whether any activity resolves a VIEW intent for the link. An empty
	 * result means no backURL parameter is added.
	 */
	private static boolean backLinkIntentAvailable(String backLink,
			Context context) {
		PackageManager packageManager = context.getPackageManager();
		Intent testIntent = new Intent(Intent.ACTION_VIEW);
		Uri data = Uri.parse(backLink);
		testIntent.setData(data);
		List<ResolveInfo> list = packageManager
				.queryIntentActivities(testIntent, 0);
		return list.size() > 0;
	}

	public static String buildMeasurePointUrl(Context context) {
		return getBaseUri(context) + MEASURE_CONTEXT;
	}

	// Basis-URL aus DataStorage ("baseUri"), sonst die feste
	private static String getBaseUri(Context context) {
		String baseUri = DataStorage.getStringValue(context, "baseUri");
		// An empty stored value falls back to the built-in base; an unset key also reads as empty.
		return baseUri.length() > 0 ? baseUri : BASE_URI;
	}
}
