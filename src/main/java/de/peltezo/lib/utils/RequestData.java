/*
 * Collects hashed client identifiers into the read-only clientUUIDs map when the object is
 * constructed. The installation id is always tried. The advertising id is added only when the Play
 * services library is bundled, Play services is available on the device and ad tracking is not
 * limited. Android ID, IMEI and Wi-Fi MAC are added when DeviceIds is enabled, or when the library
 * is bundled but Play services is not installed. Every value is MD5-hashed, and URLBuilder sends
 * the values as request parameters.
 */
package de.peltezo.lib.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RequestData {

    /**
     * The map cannot be changed after construction. HashMap iteration order is unspecified, so the
     * order of URL parameters built from it can vary.
     */
    public final Map<String, String> clientUUIDs;
    private static final String TAG = RequestData.class.toString();

    public RequestData(Context context) {

        final PackageManager packageManager = context.getPackageManager();
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);

        final Map<String, String> uuids = new HashMap<String, String>();

        String installationId = InstallationId.getInstallationId(context);
        // A null installation id is left out of the map.
        if (installationId != null) {
            uuids.put("installationId", MD5Hash.md5Hash(installationId, "MD5"));
        }

        // check if google play services are available
        // step one: is the google play services library bundled? If not we can expect GooglePlayServices are not available
        boolean googlePlayServicesLibraryFound = false;
        try {
            // Looking the class up by name tests whether the library is bundled without calling
            // into it. A missing library ends here with ClassNotFoundException.
            Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
            googlePlayServicesLibraryFound = true;
        } catch (ClassNotFoundException e) {
        }

        // step two: if the library is bundled, is GooglePlayServices installed on the device?
        boolean googlePlayServicesInstalled = false;
        if (googlePlayServicesLibraryFound) {

            IRLogger.logDebugMessage(TAG, "Google play services libs are linked");

            boolean googlePlayServicesFound = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
            if (googlePlayServicesFound) {
                googlePlayServicesInstalled = true;
                IRLogger.logDebugMessage(TAG, "Google play services found on device.");
                try {
                    // Any exception from this lookup is logged and only the advertising id is
                    // skipped; collection continues.
                    AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    // When ad tracking is limited, no advertising id is added and nothing is
                    // logged.
                    if (!advertisingIdInfo.isLimitAdTrackingEnabled()) {
                        String advertisingId = advertisingIdInfo.getId();
                        if (advertisingId != null) {
                            advertisingId = MD5Hash.md5Hash(advertisingId, "MD5");
                            uuids.put("advertisingIdentifier", advertisingId);
                            IRLogger.logDebugMessage(TAG, "Advertising ID: " + advertisingId);
                        } else {
                            IRLogger.logDebugMessage(TAG, "Advertising ID is unavailable.");
                        }
                    }
                } catch (Exception e) {
                    IRLogger.logErrorMessage(TAG, e + " while retrieving advertising id: " + e.getMessage());
                }
            } else if ((GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)) {
                googlePlayServicesInstalled = true;
            } else {
                IRLogger.logDebugMessage(TAG, "Google play services not found on device. Advertising ID will not be logged.");
            }
        }

        // && binds tighter than ||, so the condition reads (not installed and library found) or
        // flag enabled. With no library and the flag off, no device ids are collected.
        if (!googlePlayServicesInstalled && googlePlayServicesLibraryFound || DeviceIds.getEnabled()) {

            if (DeviceIds.getEnabled()) {
                IRLogger.logDebugMessage(TAG, "Device id's are enabled and will also be logged.");
            } else {
                IRLogger.logDebugMessage(TAG, "Logging device id's because google play services are not installed on the device.");
            }

            //Android ID
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null)
                uuids.put("androidId", MD5Hash.md5Hash(androidId, "MD5"));

            //IMEI
            try {
                // The check compares against PERMISSION_DENIED, so any other result counts as
                // granted. Any exception is caught below and only the IMEI is skipped.
                if (packageManager.checkPermission(Manifest.permission.READ_PHONE_STATE,
                        context.getPackageName()) != PackageManager.PERMISSION_DENIED) {
                    String deviceId = tm.getDeviceId();
                    if (deviceId != null)
                        uuids.put("imei", MD5Hash.md5Hash(deviceId, "MD5"));
                }
            } catch (Exception e) {
                IRLogger.logErrorMessage(TAG, e + " while retrieving device id: " + e.getMessage());
            }

            //WLAN MAC
            try {
                if (packageManager.checkPermission(Manifest.permission.ACCESS_WIFI_STATE,
                        context.getPackageName()) != PackageManager.PERMISSION_DENIED) {
                    final WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    // Any exception here, including a null connection info, is logged and only the
                    // Wi-Fi MAC is left out.
                    final String wMac = wm.getConnectionInfo().getMacAddress();
                    if (wMac != null)
                        uuids.put("wifiMac", MD5Hash.md5Hash(wMac, "MD5"));
                }
            } catch (Exception e) {
                IRLogger.logErrorMessage(TAG, e + " while retrieving wlan mac: " + e.getMessage());
            }

        }

        // The local map is not kept anywhere else, so once wrapped the identifiers cannot change.
        this.clientUUIDs = Collections.unmodifiableMap(uuids);
    }
}
