/*
 * Robolectric tests of the emergency alert flow: the mquake/emergency_alert host channel on
 * MainActivity, the notification and intent that AppUtils.showOverlay produces, and how
 * EmergencyAlertActivity binds, scrolls, counts down and closes. Alerts reach the screen either
 * through the intent a show call started or through Checks.buildIntent directly, and open() builds
 * the screen with the keyguard locked. Views are looked up by raw resource ids and checked for
 * text, visibility and colour.
 */
package jp.jalnodor.mquake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystem;

import unnamed.Checks;
import unnamed.ResultSender;

@RunWith(RobolectricTestRunner.class)
public class EmergencyAlertTest {
    /**
     * A complete earthquake alert; reportNum is an Integer, so buildIntent passes it on as an int
     * extra.
     */
    private static final Map<String, Object> QUAKE = Map.of("kind", "earthquake", "headline", "强烈摇晃", "body", "请立即避险",
            "shindoText", "6弱", "shindoColor", "#FF5722", "region", "千叶县东方冲", "magnitude", "M6.8", "reportNum", 3);

    private ActivityController<MainActivity> main;
    private MainActivity activity;

    @Before
    public void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
    }

    private ResultSender call(String method, Object arguments) {
        ResultSender result = new ResultSender();
        activity.call("mquake/emergency_alert", method, arguments, result);
        return result;
    }

    private Notification alertNotification() {
        // 3001 is the id showOverlay posts under; the shadow returns null once it is cancelled or
        // if it was never posted.
        return shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(3001);
    }

    /**
     * Opens the alert screen as over the lock screen: Robolectric's keyguard fails an unlocked
     * dismiss request with no callback, where Android takes none.
     */
    private EmergencyAlertActivity open(Intent intent) {
        shadowOf(activity.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        return Robolectric.buildActivity(EmergencyAlertActivity.class, intent).setup().get();
    }

    private static String text(EmergencyAlertActivity alert, int id) {
        return alert.textView(id).getText().toString();
    }

    private static boolean shown(EmergencyAlertActivity alert, int id) {
        return alert.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showOpensAlertScreenWhileAppIsInBackground() {
        // Pausing takes the main screen out of the front, so show is not suppressed and answers
        // true.
        main.pause();
        assertEquals(Boolean.TRUE, call("show", QUAKE).value);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmergencyAlertActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("强烈摇晃", alertNotification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("mquake_disaster_alerts", alertNotification().getChannelId());
        // The posted alert uses the disaster channel and carries a full-screen intent besides the
        // directly started activity.
        assertNotNull(alertNotification().fullScreenIntent);

        EmergencyAlertActivity alert = open(started);
        assertEquals("强烈摇晃", text(alert, 2131165251));
        // The banner text carries report number 3 taken from reportNum.
        assertEquals("紧急警报 · 第3报", text(alert, 2131165240));

        // dismiss cancels notification 3001 and starts the alert screen with the dismiss action;
        // delivering that intent to the open screen finishes it.
        call("dismiss", null);
        assertNull(alertNotification());
        Intent dismiss = shadowOf(activity).getNextStartedActivity();
        assertEquals("jp.jalnodor.mquake.DISMISS_EMERGENCY_ALERT", dismiss.getAction());
        alert.onNewIntent(dismiss);
        assertTrue(alert.isFinishing());
    }

    @Test
    public void showIsSuppressedInFrontExceptForDrill() {
        // With the main screen resumed and the keyguard unlocked, show answers false and starts
        // nothing; a drill alert is raised anyway.
        assertEquals(Boolean.FALSE, call("show", QUAKE).value);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Boolean.TRUE, call("show", Map.of("kind", "earthquake", "drill", true)).value);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("drill", false));
        // The drill flag arrives as a boolean extra and makes view 2131165246 visible, which the
        // plain earthquake alert keeps hidden.
        assertTrue(shown(open(started), 2131165246));
    }

    @Test
    public void syncedSettingsAreReadBack() {
        // syncConfig writes switches read elsewhere: with the earthquake full-screen switch off,
        // show still answers true but posts and starts nothing, while a tsunami alert, governed by
        // its own switch, is still posted.
        call("syncConfig", Map.of("autoStartEnabled", false, "eewFullScreenEnabled", false));
        main.pause();
        assertEquals(Boolean.TRUE, call("show", QUAKE).value);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(alertNotification());
        call("show", Map.of("kind", "tsunami", "headline", "海啸警报"));
        assertEquals("海啸警报", alertNotification().extras.getString(Notification.EXTRA_TITLE));

        Application app = activity.getApplication();
        // autoStartEnabled false also reaches BootReceiver, which then starts no service.
        new BootReceiver().onReceive(app, new Intent("android.intent.action.BOOT_COMPLETED"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void answersHostStateAndOpensSettings() {
        // canUseOverlay follows the overlay permission both ways; canFullScreen mirrors the
        // notification manager's answer.
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(Boolean.TRUE, call("canUseOverlay", null).value);
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals(Boolean.FALSE, call("canUseOverlay", null).value);
        assertEquals(activity.getSystemService(NotificationManager.class).canUseFullScreenIntent(), call("canFullScreen", null).value);

        // Each open call starts exactly one settings screen, checked by its intent action.
        call("openOverlaySettings", null);
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", shadowOf(activity).getNextStartedActivity().getAction());
        call("openAutoStartSettings", null);
        assertEquals("miui.intent.action.OP_AUTO_START", shadowOf(activity).getNextStartedActivity().getAction());
        call("openFullScreenSettings", null);
        assertEquals("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void rotaryScrollsAlertAndRebindReturnsToTop() {
        // Eighty lines make the content taller than the scroll view, so a rotary step can scroll
        // it; a negative axis value scrolls downwards.
        EmergencyAlertActivity alert = open(Checks.buildIntent(activity, Map.of("body", "请立即避险\n".repeat(80))));
        ScrollView scroll = alert.findViewById(2131165356);
        assertTrue(alert.dispatchGenericMotionEvent(MainActivityTest.rotary(-3.0F)));
        assertTrue(scroll.getScrollY() > 0);

        // Sixty lines change the content height; idling the looper lets layout run so
        // LayoutListener resets the scroll to 0.
        alert.onNewIntent(Checks.buildIntent(activity, Map.of("body", "请立即避险\n".repeat(60))));
        ShadowLooper.idleMainLooper();
        assertEquals(0, scroll.getScrollY());
    }

    @Test
    public void bindsEarthquakeAlert() {
        EmergencyAlertActivity alert = open(Checks.buildIntent(activity, QUAKE));
        assertEquals("6弱", text(alert, 2131165248));
        assertEquals("预估最大震度", text(alert, 2131165250));
        assertEquals("M6.8", text(alert, 2131165254));
        assertTrue(shown(alert, 2131165260));
        assertFalse(shown(alert, 2131165258));
        assertFalse(shown(alert, 2131165257));
        assertFalse(shown(alert, 2131165246));
        // shindoColor #FF5722 has no alpha part, so it is parsed as opaque 0xFFFF5722.
        assertEquals(0xFFFF5722, ((ColorDrawable) alert.findViewById(2131165238).getBackground()).getColor());
        assertEquals(2131099656, shadowOf(((ImageView) alert.findViewById(2131165252)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void bindsTsunamiAlertWithFallbackColour() {
        // levelColor purple-ish cannot be parsed, so the countdown text falls back to the colour
        // resource; the two areas are joined with 、.
        EmergencyAlertActivity alert = open(Checks.buildIntent(activity, Map.of("kind", "tsunami", "levelText", "大海啸警报",
                "levelColor", "purple-ish", "region", "千叶县", "areas", List.of("千叶县九十九里", "茨城县"))));
        assertEquals("海啸警报等级", text(alert, 2131165250));
        assertEquals("千叶县九十九里、茨城县", text(alert, 2131165239));
        assertTrue(shown(alert, 2131165257));
        assertFalse(shown(alert, 2131165260));
        assertFalse(shown(alert, 2131165244));
        assertFalse(shown(alert, 2131165241));
        assertEquals(alert.getColor(2130968577), alert.textView(2131165243).getCurrentTextColor());
        assertEquals(2131099657, shadowOf(((ImageView) alert.findViewById(2131165252)).getDrawable()).getCreatedFromResId());
    }

    @Test
    @Config(instrumentedPackages = {"jp.jalnodor.mquake", "unnamed"}) // so that they read Robolectric's clock
    public void countsDownToArrival() {
        // Arrival 3000 ms ahead: 3 seconds show at once, 2 after one second, and three more
        // seconds pass arrival, so the arrived text and view 2131165244 appear.
        EmergencyAlertActivity alert = open(Checks.buildIntent(activity,
                Map.of("kind", "earthquake", "sArrivalMillis", ShadowSystem.currentTimeMillis() + 3000L)));
        assertEquals("剩余 3 秒", text(alert, 2131165243));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("剩余 2 秒", text(alert, 2131165243));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("地震波已到达", text(alert, 2131165243));
        assertTrue(shown(alert, 2131165244));
    }

    @Test
    public void actionButtonClosesAlert() {
        main.pause();
        call("show", QUAKE);
        EmergencyAlertActivity alert = open(shadowOf(activity).getNextStartedActivity());
        // Clicking the action button both removes notification 3001 and finishes the screen.
        alert.findViewById(2131165242).performClick();
        assertNull(alertNotification());
        assertTrue(alert.isFinishing());
    }
}
