package de.peltezo.lib.utils;

import android.content.Context;

import java.util.UUID;

/**
 * Feste Kennung dieser Installation, beim ersten Aufruf erzeugt und in DataStorage abgelegt.
 */
final class InstallationId {

	static synchronized String getInstallationId(Context context) {
		String id = DataStorage.getStringValue(context, "installationId");
		if (id.length() == 0) {
			id = UUID.randomUUID().toString();
			DataStorage.setValue(context, "installationId", id);
		}
		return id;
	}
}
