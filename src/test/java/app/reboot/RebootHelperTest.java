/*
 * Robolectric tests of RebootHelper's reboot dialog and of the pending-restart state it keeps in
 * shared preferences. The first test shows the dialog several times and checks its look and what
 * each button and a cancel do to the pending flag. The second seeds the stored flag and saved
 * uptime to see when a reboot is detected, and checks that detection is reported once.
 */
package app.reboot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.ImageView;

import com.voolsy.screen.R;
import com.voolsy.screen.StartApp;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class RebootHelperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() throws ReflectiveOperationException {
        StartApp.endApp();
    }

    @Test
    public void dialogMarksRestartAndEachButtonActs() {
        AlertDialog dialog = show();
        assertTrue(dialog.isShowing());
        assertTrue(RebootHelper.isRestartPending(activity));
        assertEquals("Reboot Required", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("To complete setup"));
        assertEquals(R.drawable.qs_setting,
                shadowOf(((ImageView) shadowOf(dialog).getView()).getDrawable()).getCreatedFromResId());
        // The value is 600 dp in pixels, truncated; at density 1.5 it would be 900.
        assertEquals((int) (600 * activity.getResources().getDisplayMetrics().density),
                dialog.getWindow().getAttributes().width);

        // Nothing handles Settings yet: only a log line.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Registering an activity for ACTION_SETTINGS gives the package manager a handler. The
        // positive button then starts Settings and leaves the restart pending.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "Settings";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_SETTINGS), settings);
        click(show(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(RebootHelper.isRestartPending(activity));

        click(show(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(RebootHelper.isRestartPending(activity));

        // Back cancels the dialog. The cancel is delivered through the main looper, so the looper
        // is idled before the flag reads false.
        show().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RebootHelper.isRestartPending(activity));
    }

    @Test
    public void rebootDetection() {
        SharedPreferences prefs = activity.getSharedPreferences(
                activity.getString(R.string.KEY_SHARED_PREF), Context.MODE_PRIVATE);
        // A saved uptime 60 s ahead of the current elapsedRealtime can only follow a restart of
        // that clock, which happens at boot; the second call shows the result is consumed.
        prefs.edit().putBoolean("pending_restart", true)
                .putLong("saved_uptime", SystemClock.elapsedRealtime() + 60_000).commit();
        assertTrue(RebootHelper.consumeRebootDetected(activity));
        assertFalse(RebootHelper.consumeRebootDetected(activity));

        // After markPendingRestart and 5 s more uptime, no reboot is detected, and the check
        // clears the pending flag as well.
        RebootHelper.markPendingRestart(activity);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertFalse(RebootHelper.consumeRebootDetected(activity));
        assertFalse(RebootHelper.isRestartPending(activity));

        // Setting only the flag again, with the saved uptime as the calls above left it, is
        // reported as a reboot.
        prefs.edit().putBoolean("pending_restart", true).commit();
        assertTrue(RebootHelper.consumeRebootDetected(activity));
    }

    private AlertDialog show() {
        RebootHelper.showRebootDialog(activity);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        // Dialog buttons act through a message to the main looper, so the looper is idled before
        // the caller asserts.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
