/*
 * Passes debug, error and info messages to Android's Log only while mode is DebugMode.ON. With the
 * default OFF, every call does nothing.
 */
package de.peltezo.lib.utils;

import android.util.Log;

import de.peltezo.lib.DebugMode;

public class IRLogger {

    /**
     * Public and mutable, so any code can switch logging on or off for all callers at runtime.
     */
    public static DebugMode mode = DebugMode.OFF;

    IRLogger() {
        super();
    }

    public static void logDebugMessage(String aTag, String aMessage) {
        if (mode == DebugMode.ON) {
            Log.d(aTag, aMessage);
        }
    }

    public static void logErrorMessage(String aTag, String aMessage) {
        if (mode == DebugMode.ON) {
            Log.e(aTag, aMessage);
        }
    }

    public static void logInfoMessage(String aTag, String aMessage) {
        if (mode == DebugMode.ON) {
            Log.i(aTag, aMessage);
        }
    }
}
