/*
 * Restarts background monitoring after the device finishes a normal or locked boot, or after the
 * app itself is replaced. For those three broadcast actions only, and only while the auto-start
 * preference is on, it starts the foreground monitoring service and then opens the main screen as
 * a new task. The preference counts as on when it was never set.
 */
package jp.jalnodor.mquake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class BootReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "android.intent.action.LOCKED_BOOT_COMPLETED":
                case "android.intent.action.BOOT_COMPLETED":
                case "android.intent.action.MY_PACKAGE_REPLACED":
                    break;
                default:
                    return;
            }

            if (context.getSharedPreferences("mquake_alert_prefs", 0).getBoolean("auto_start_enabled", true)) {
                // Start failures are ignored.
                try {
                    context.startForegroundService(new Intent(context, MquakeForegroundService.class));
                } catch (Throwable ignored) {
                }

                // The activity launch is tried on its own, so it still happens when starting the
                // service threw.
                try {
                    Intent launch = new Intent(context, MainActivity.class);
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launch);
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
