/*
 * Sends view events to the IOLSession measurement library. Codes come either from the static
 * category code, combined with the tenant's IVW code for the view type, or directly from the
 * caller. In both cases "$paid" is replaced by the current paid code. No event is sent while the
 * string resource ivwKennung is empty.
 */
package com.weltadex.news.tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.weltadex.news.R;
import com.weltadex.news.model.APIConstants;
import com.weltadex.news.model.Tenant;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

public class IOLFacade {
    private static final String LOG_TAG = IOLFacade.class.getSimpleName();

    /**
     * Empty until setPaid is called, so "$paid" placeholders are simply removed until then.
     */
    private static String paidCode = "";
    /**
     * Null until set, which makes both category-based overloads send nothing.
     */
    private static String categoryCode;

    public static void setCategoryCode(final String categoryCode) {
        IOLFacade.categoryCode = categoryCode;
    }

    public static void setPaid(final String paidCode) {
        IOLFacade.paidCode = paidCode;
    }

    /**
     * Takes the tenant from AppSettings; the overload below takes it from the caller.
     */
    public static void logIOLEvent(final Context context, final APIConstants.IOLViewType viewType) {
        if (!TextUtils.isEmpty(categoryCode)
            && context.getString(R.string.ivwKennung).length() > 0) {
            logIOLEvent(context, AppSettings.getIntance(context).getTenant(), categoryCode, viewType);
        }
    }

    public static void logIOLEvent(final Context context, final Tenant tenant, final APIConstants.IOLViewType viewType) {
        if (!TextUtils.isEmpty(categoryCode)
                && context.getString(R.string.ivwKennung).length() > 0) {
            logIOLEvent(context, tenant, categoryCode, viewType);
        }
    }

    private static void logIOLEvent(final Context context, final Tenant tenant, final String code,  APIConstants.IOLViewType viewType) {
        String viewCode = tenant.getIvwCode(viewType);
        // With no view code for this view type, the event is only logged and not sent.
        if (TextUtils.isEmpty(viewCode)) {
            Log.d(LOG_TAG, "logIOLEvent: viewCode empty");
        } else {
            // Both "$view" and "$type" take the tenant's view code. Example: category code
            // "app/$view/$paid" with view code "home" and paid code "" yields "app/home/".
            String iolCode = code
                    .replaceAll("\\$view", viewCode)
                    .replaceAll("\\$type", viewCode)
                    .replaceAll("\\$paid", paidCode);

            IOLSession.logEvent(IOLEventType.ViewAppeared, iolCode, "");
            Log.d(LOG_TAG, "logIOLEvent: code=" + iolCode);
        }
    }

    /**
     * Uses the caller's code as is apart from "$paid", so categoryCode is not needed here.
     */
    public static void logIOLEvent(final Context context, final String iolCode) {
        if (!TextUtils.isEmpty(iolCode)
                && context.getString(R.string.ivwKennung).length() > 0) {

            String iolCodePaid = iolCode.replaceAll("\\$paid", paidCode);
            IOLSession.logEvent(IOLEventType.ViewAppeared, iolCodePaid, "");
            Log.d(LOG_TAG, "logIOLEvent: code=" + iolCodePaid);
        }
    }
}
