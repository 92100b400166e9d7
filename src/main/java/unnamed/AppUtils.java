/*
 * Decides whether an alert needs its own screen and, when it does, raises it two ways at once: a
 * full-screen alarm notification and a direct start of the alert screen. showOverlay reads the
 * per-kind full-screen switch, records the alert in Checks.pendingAlert and builds the intent with
 * Checks.buildIntent, whose extras also give the notification its title and text.
 */
package unnamed;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import java.util.Map;
import java.util.Objects;

import jp.jalnodor.mquake.MainActivity;

public final class AppUtils {
    /**
     * True while the app's own screen is in front and unlocked, since it shows the alert then.
     */
    public static boolean shouldSuppressOverlay(MainActivity activity) {
        // Both must hold, so with the keyguard locked the alert is raised even while the app is
        // resumed.
        return MainActivity.resumed && !((KeyguardManager) activity.getSystemService("keyguard")).isKeyguardLocked();
    }

    /**
     * Posts the alert as full-screen notification 3001 and opens the alert screen, unless the
     * alert kind's full-screen setting is off (a missing setting counts as on).
     */
    public static void showOverlay(MainActivity activity, Map alert) {
        // Only kind tsunami reads its own switch; every other kind, or a missing kind, falls under
        // the earthquake-warning switch.
        String setting = Objects.equals(alert.get("kind"), "tsunami") ? "tsunami_full_screen_enabled" : "eew_full_screen_enabled";
        if (!activity.getSharedPreferences("mquake_alert_prefs", 0).getBoolean(setting, true)) {
            return;
        }

        Checks.pendingAlert = alert;
        Intent intent = Checks.buildIntent(activity, alert)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Channels are created first because a notification posted to a channel that does not
        // exist yet is not shown.
        activity.createChannels();
        // FLAG_UPDATE_CURRENT makes a later alert replace the extras of any pending intent left
        // under request code 3001.
        PendingIntent alertIntent = PendingIntent.getActivity(activity, 3001, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(activity, "mquake_disaster_alerts")
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setContentTitle(intent.getStringExtra("headline"))
                .setContentText(intent.getStringExtra("body"))
                .setCategory("alarm")
                .setVisibility(1)
                .setFullScreenIntent(alertIntent, true)
                .setContentIntent(alertIntent)
                .build();
        ((NotificationManager) activity.getSystemService("notification")).notify(3001, notification);
        activity.startActivity(intent);
    }
}
