/*
 * Runs as a foreground service that keeps the CPU awake so earthquake data keeps refreshing in the
 * background. onCreate creates a low-importance channel if it is missing and acquires a partial
 * wake lock, which onDestroy releases. onStartCommand posts the ongoing notification and enters
 * the foreground.
 */
package jp.jalnodor.mquake;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

public final class MquakeForegroundService extends Service {
    public PowerManager.WakeLock wakeLock;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        NotificationManager manager = (NotificationManager) this.getSystemService("notification");
        if (manager.getNotificationChannel("mquake_background_monitor") == null) {
            NotificationChannel channel = new NotificationChannel("mquake_background_monitor", "后台地震监测", 2);
            channel.setDescription("锁屏和后台时保持地震数据刷新");
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(0);
            manager.createNotificationChannel(channel);
        }

        PowerManager powerManager = (PowerManager) this.getSystemService("power");
        PowerManager.WakeLock lock = powerManager.newWakeLock(1, "mquake:background-monitoring");
        // Without reference counting, the one release in onDestroy frees the lock.
        lock.setReferenceCounted(false);
        lock.acquire();
        this.wakeLock = lock;
    }

    @Override
    public final void onDestroy() {
        PowerManager.WakeLock lock = this.wakeLock;
        if (lock != null && lock.isHeld()) {
            lock.release();
        }

        this.wakeLock = null;
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
        // Tapping opens the package's launch activity, or MainActivity when there is none;
        // FLAG_UPDATE_CURRENT reuses request code 1's PendingIntent and gives it the new intent's
        // extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1,
                launchIntent == null ? new Intent(this, MainActivity.class) : launchIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(this, "mquake_background_monitor")
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle("御坂防灾正在后台监测")
                .setContentText("地震数据会继续刷新，警报可在锁屏显示")
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setCategory("service")
                .setVisibility(0)
                .build();
        // Each start command posts under the same notification id, so repeated starts replace the
        // notification rather than adding more. START_STICKY asks the system to recreate the
        // service after it is killed.
        this.startForeground(2001002, notification, 1);
        return START_STICKY;
    }
}
