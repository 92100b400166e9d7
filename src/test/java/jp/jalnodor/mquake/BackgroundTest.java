/*
 * Robolectric tests of the app's background entry points: boot handling, the foreground service,
 * widget updates through the host channel and the coroutine step in Coordinator. Each test reads
 * back what the shadows recorded, so started services, started activities and sent broadcasts are
 * asserted in the order they were queued.
 */
package jp.jalnodor.mquake;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.PowerManager;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import unnamed.Coordinator;
import unnamed.ResultSender;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootStartsServiceAndMainScreen() {
        // Each of the three actions must start the service and the main screen; getNextStarted
        // consumes the recorded start, so each pass checks only its own.
        for (String action : new String[]{"android.intent.action.LOCKED_BOOT_COMPLETED",
                "android.intent.action.BOOT_COMPLETED", "android.intent.action.MY_PACKAGE_REPLACED"}) {
            new BootReceiver().onReceive(app, new Intent(action));
            assertEquals(MquakeForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            Intent launch = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
            // Starting an activity from a non-activity context needs NEW_TASK.
            assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }

    @Test
    public void otherActionOrAutoStartOffStartsNothing() {
        // An unrelated action starts nothing, and with auto_start_enabled false even
        // BOOT_COMPLETED starts nothing, so both queues stay empty.
        new BootReceiver().onReceive(app, new Intent("android.intent.action.TIME_SET"));
        app.getSharedPreferences("mquake_alert_prefs", 0).edit().putBoolean("auto_start_enabled", false).apply();
        new BootReceiver().onReceive(app, new Intent("android.intent.action.BOOT_COMPLETED"));
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void serviceHoldsWakeLockWithOngoingNotification() {
        ServiceController<MquakeForegroundService> controller =
                Robolectric.buildService(MquakeForegroundService.class).create().startCommand(0, 1);
        MquakeForegroundService service = controller.get();
        // The service goes to the foreground under id 2001002 on a low-importance channel, so its
        // ongoing notification stays quiet.
        assertEquals(2001002, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("mquake_background_monitor", shadowOf(service).getLastForegroundNotification().getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_LOW,
                app.getSystemService(NotificationManager.class).getNotificationChannel("mquake_background_monitor").getImportance());
        // The most recent wake lock is taken as the service's; it must be held while running and
        // released by destroy().
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        controller.destroy();
        assertFalse(lock.isHeld());
    }

    @Test
    public void widgetUpdateStoresPayloadAndRefreshesOwnWidgets() {
        // One provider in the app's own package and one foreign one, to show the refresh reaches
        // only its own.
        AppWidgetProviderInfo own = new AppWidgetProviderInfo();
        own.provider = new ComponentName(app, "jp.jalnodor.mquake.QuakeWidget");
        AppWidgetProviderInfo other = new AppWidgetProviderInfo();
        other.provider = new ComponentName("com.example.other", "com.example.other.Widget");
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(own);
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(other);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ResultSender update = new ResultSender();
        // A JSON object payload answers true; the single broadcast goes to the own provider, with
        // an empty id array since no widget instances exist here.
        activity.call("mquake/home_widgets", "update", "{\"latest\":\"M6.8\"}", update);
        assertEquals(Boolean.TRUE, update.value);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, sent.get(0).getAction());
        assertEquals(own.provider, sent.get(0).getComponent());
        assertArrayEquals(new int[0], sent.get(0).getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));

        ResultSender bad = new ResultSender();
        // A JSON array is rejected with false; the stored payload still holds the earlier object
        // and no second broadcast is sent.
        activity.call("mquake/home_widgets", "update", "[1]", bad);
        assertEquals(Boolean.FALSE, bad.value);
        assertEquals("{\"latest\":\"M6.8\"}", app.getSharedPreferences("mquake_home_widgets", 0).getString("payload", null));
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void coroutineStepResumesCallerOnMainLooper() {
        // A one-slot array lets the anonymous continuation record what it is resumed with.
        Object[] received = new Object[1];
        Continuation<Object> caller = new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                received[0] = result;
            }
        };
        // The first pass must return the suspended marker; a null holder is accepted because it is
        // only stored.
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), Coordinator.resume(null, "震度4", caller));
        // Nothing arrives until the main looper runs the posted resumption, after which the value
        // passes through unchanged.
        assertNull(received[0]);
        ShadowLooper.idleMainLooper();
        assertEquals("震度4", received[0]);
    }
}
