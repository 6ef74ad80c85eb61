package app.reboot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import y6.a_2;

public class SettingsOpener {
    @SuppressLint("BinaryOperationInTimber")
    public static void openGeneralSettings(Context context) {
        PackageManager packageManager = context.getPackageManager();

        try {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            // Required when context is not an Activity; starting an activity from such a context
            // without it throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Checking resolution first avoids ActivityNotFoundException; with no handler only a
            // log line is written.
            if (intent.resolveActivity(packageManager) != null) {
                context.startActivity(intent);
                a_2.b("Opened general Settings as fallback.");
            } else {
                a_2.b("No activity to handle ACTION_SETTINGS");
            }
        } catch (Exception e) {
            // Any failure is logged and never reaches the caller.
            a_2.c("Unable to open Settings : " + e.getLocalizedMessage());
        }
    }
}
