/*
 * Opens the device's main Settings screen from any Context. If no app handles the intent, or
 * starting it throws, the method only logs and returns.
 */
package app.reboot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import timber.log.Timber;

public class SettingsOpener {
    @SuppressLint("BinaryOperationInTimber")
    public static void openGeneralSettings(Context context) {
        PackageManager packageManager = context.getPackageManager();

        try {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            // NEW_TASK is required when the context is not an Activity, e.g. an application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // resolveActivity returns null when nothing handles the intent, so that case is logged
            // instead of thrown.
            if (intent.resolveActivity(packageManager) != null) {
                context.startActivity(intent);
                Timber.d("Opened general Settings as fallback.");
            } else {
                Timber.d("No activity to handle ACTION_SETTINGS");
            }
        } catch (Exception e) {
            Timber.w("Unable to open Settings : " + e.getLocalizedMessage());
        }
    }
}
