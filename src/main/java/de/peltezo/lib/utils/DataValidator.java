/*
 * Decides whether the user is still inside a no-ask period. It adds the stored opt-out blocking
 * time to the stored doNotAskUntil time and compares the sum with the current clock.
 */
package de.peltezo.lib.utils;

import android.content.Context;

import java.util.Date;

public final class DataValidator {

	private final static String TAG = DataValidator.class.getCanonicalName();

	public static boolean isUserCurrentlyLocked(Context context) {
		long lockDate = DataStorage.getLongValue(context, "doNotAskUntil");
		IRLogger.logDebugMessage(TAG, "Lock Date: " + new Date(lockDate).toString());

		long blockingTime = DataStorage.getLongValue(context, "optOutBlockingTime");
		long currentTime = System.currentTimeMillis();

		// Example: lock 1000, blocking 500 and now 1400 give 1500, so the user is locked. With
		// nothing stored, both values are 0 and the user is not locked.
		lockDate += blockingTime;

		if (currentTime < lockDate) {
			IRLogger.logDebugMessage(TAG, "User is locked until " + new Date(lockDate).toString());
			return true;
		}
		return false;
	}
}
