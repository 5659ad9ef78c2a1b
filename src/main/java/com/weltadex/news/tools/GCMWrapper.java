/*
 * Registers the app for push messages once per app version. init reads the stored registration
 * token for the current version code. Only when no token is stored, Play Services use is enabled
 * and the device check passes does it start a background registration. That registration fetches a
 * token, stores it with the version code in AppSettings and sends it to the news server through
 * NewsClient. A failed Play Services check turns Play Services use off in AppSettings, so later
 * init calls skip both the check and the registration.
 */
package com.weltadex.news.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class GCMWrapper {
    private static final String LOG_TAG = GCMWrapper.class.getSimpleName();

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Request code handed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Reads versionCode of the installed package. A missing package becomes an unchecked
     * RuntimeException, so callers never get a fallback value.
     */
    private static int getAppVersion(final Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private AppSettings appSettings;
    private Activity activity;

    public GCMWrapper(final Activity activity) {
        this.activity = activity;
        this.appSettings = AppSettings.getIntance(activity);
    }

    public void init (){
        int versionCode = getAppVersion(activity);
        String token = appSettings.getGcmRegistrationId(versionCode);
        Log.d(LOG_TAG, "init() token=" + token);

        // The order of the && matters: checkPlayServices runs only while Play Services use is
        // still enabled, and it may show a dialog and switch that setting off.
        if (token.length() == 0 && appSettings.isUsePlayServices()
                && checkPlayServices()) {
            registerInBackground();
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        boolean result = true;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        // Any result other than SUCCESS ends in false. A dialog is shown only when the error is
        // user-resolvable and Play Services use is still on; otherwise the device is just logged
        // as unsupported.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!appSettings.isUsePlayServices()
                    || !apiAvailability.isUserResolvableError(resultCode)) {
                Log.e(LOG_TAG, "This device is not supported.");
            } else {
                apiAvailability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            }
            // Switched off in both branches, so init will not register again while this flag stays
            // false, even after the user resolves the problem through the dialog.
            appSettings.setUsePlayServices(false);
            result = false;
        }
        return result;
    }

    private void registerInBackground() {
        // GCM registration is blocking: use AsyncTask to avoid blocking the UI
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... params) {
                try {
                    InstanceID instanceID = InstanceID.getInstance(activity);
                    String token = instanceID.getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

                    int versionCode = getAppVersion(activity);
                    // Stored before the server call and keyed by the current version code, so the
                    // next init finds it however the server call that follows turns out.
                    appSettings.setGcmRegistrationId(token, versionCode);

                    NewsClient newsClient = new NewsClient(activity);
                    newsClient.setDeviceToken(appSettings.getAccessToken(), token, appSettings.getPremium());

                    Log.d(LOG_TAG, "registerInBackground() id=" + token);
                } catch (IOException ex) {
                    // Only IOException is caught here. In that case nothing is stored, so the next
                    // init with the same version code tries again.
                    Log.i(LOG_TAG, "GCM registration failed: " + ex.getMessage());
                }
                return null;
            }
        }.execute();
    }
}
