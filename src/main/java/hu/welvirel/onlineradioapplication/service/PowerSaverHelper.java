package hu.welvirel.onlineradioapplication.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * Builds the system intents for the battery optimisation exemption.
 */
public class PowerSaverHelper {

    /**
     * The system's request to exempt packageName from battery optimisation, or null where none is
     * needed (before Android 6, or when it is already exempt and alsoWhenWhiteListed is false).
     */
    public static Intent prepareIntentForWhiteListingOfBatteryOptimization(Context context, String packageName, boolean alsoWhenWhiteListed) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager.isIgnoringBatteryOptimizations(packageName)) {
            // An already exempt app has nothing to request, so the settings list is opened
            // instead.
            return alsoWhenWhiteListed ? new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS) : null;
        }
        // This action needs the package: URI and the REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
        // permission in the manifest.
        return new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + packageName));
    }
}
