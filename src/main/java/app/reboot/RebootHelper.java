package app.reboot;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.voolsy.screen.R;

import timber.log.Timber;

/**
 * Tracks a requested restart in shared preferences; a reboot is inferred from
 * SystemClock.elapsedRealtime, which restarts from zero at boot.
 */
public class RebootHelper {

    // Clear pending flag and saved uptime
    public static void clearPendingRestart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.KEY_SHARED_PREF), Context.MODE_PRIVATE);
        // Removes all three keys together; apply() updates memory at once and writes to disk in
        // the background.
        prefs.edit()
                .remove("pending_restart")
                .remove("saved_uptime")
                .remove("request_timestamp")
                .apply();
        Timber.d("Pending restart cleared.");
    }

    // Returns true if reboot was detected, and clears the flag
    public static boolean consumeRebootDetected(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.KEY_SHARED_PREF), Context.MODE_PRIVATE);

        // Without the flag nothing is compared and the stored uptime is left as is.
        boolean pending = prefs.getBoolean("pending_restart", false);
        if (!pending) {
            Timber.d("No pending restart to check.");
            return false;
        }

        long savedUptime = prefs.getLong("saved_uptime", -1);
        long currentUptime = SystemClock.elapsedRealtime();
        long requestTimestamp = prefs.getLong("request_timestamp", -1);

        // A saved uptime above the current one means the clock restarted, e.g. saved 5,000,000 ms
        // and now 120,000 ms. A missing value (-1) also counts as a reboot. Once uptime passes the
        // saved value again, the boot time (wall time less uptime) still shows it: it is later
        // than the request.
        boolean rebooted = savedUptime > currentUptime || savedUptime == -1
                || System.currentTimeMillis() - currentUptime > requestTimestamp;

        if (!rebooted) {
            Timber.d("No reboot detected: savedUptime=" + savedUptime + ", currentUptime=" + currentUptime);
        } else {
            Timber.d("Device reboot detected after pending restart. savedUptime=" + savedUptime + ", currentUptime=" + currentUptime);
        }

        // Cleared on both outcomes, so a second call returns false.
        clearPendingRestart(context);  // Always clear after check
        return rebooted;
    }

    public static boolean isRestartPending(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.KEY_SHARED_PREF), Context.MODE_PRIVATE);
        return prefs.getBoolean("pending_restart", false);
    }

    public static void showRebootDialog(Context context) {
        // Cancel and dismissal clear the mark; Open Settings leaves it for consumeRebootDetected.
        markPendingRestart(context); // Mark before showing dialog

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.qs_setting);
        imageView.setAdjustViewBounds(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        builder.setTitle("Reboot Required");
        builder.setMessage("To complete setup and avoid device issues, please restart your device now. Do not power-off device directly.");
        builder.setView(imageView);

        builder.setPositiveButton("Open Settings", (dialog, which) ->
                SettingsOpener.openGeneralSettings(context));

        builder.setNegativeButton("Cancel", (dialog, which) ->
                clearPendingRestart(context));

        builder.setOnCancelListener(dialog ->
                clearPendingRestart(context));

        Dialog dialog = builder.create();
        dialog.show();

        // Adjust width
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 600 dp in pixels, e.g. 1200 px at density 2.0; height wraps content. Applied after
        // show().
        int width = (int) (600 * dm.density);
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public static void markPendingRestart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.KEY_SHARED_PREF), Context.MODE_PRIVATE);
        // Uptime is compared later, and request_timestamp against the boot time once uptime has
        // grown past the saved value.
        long uptime = SystemClock.elapsedRealtime();
        prefs.edit()
                .putBoolean("pending_restart", true)
                .putLong("saved_uptime", uptime)
                .putLong("request_timestamp", System.currentTimeMillis())
                .apply();
        Timber.d("Pending restart marked. uptime=%s", uptime);
    }
}
