/*
 * Holds a process-wide flag, off by default, that RequestData reads.
 */
package de.peltezo.lib.utils;

class DeviceIds {

	private static boolean enabled = false;

	public static void setEnabled(boolean isEnabled) {
		enabled = isEnabled;
	}

	public static boolean getEnabled() {
		return enabled;
	}
}
