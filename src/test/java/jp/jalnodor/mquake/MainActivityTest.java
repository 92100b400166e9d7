/*
 * Robolectric tests of MainActivity's host channels, driven through activity.call with a
 * ResultSender that records the answer, error code, not-implemented flag and how many answers were
 * given. They cover screen and path queries, alert sound playback, text to speech, notification
 * permission and posting, widget launch targets, the background service and rotary input. An
 * answer count of zero shows that a reply is deferred until a later callback such as onInit or
 * onRequestPermissionsResult.
 */
package jp.jalnodor.mquake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import unnamed.MethodCallRequest;
import unnamed.ResultSender;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private ResultSender call(String channel, String method, Object arguments) {
        ResultSender result = new ResultSender();
        activity.call(channel, method, arguments, result);
        return result;
    }

    private NotificationManager notifications() {
        return activity.getSystemService(NotificationManager.class);
    }

    @Test
    public void answersScreenShapeAndSupportDirectory() {
        // The default Robolectric screen is not round; the support directory is the app's files
        // directory.
        assertEquals(Boolean.FALSE, call("mquake/screen", "isScreenRound", null).value);
        assertEquals(activity.getFilesDir().getAbsolutePath(), call("mquake/path", "getApplicationSupportDirectory", null).value);
    }

    @Test
    public void playsAlertSound() {
        // Registering media info lets the shadow player prepare this path, with a duration of 3000
        // ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/alerts/eew.ogg"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        assertEquals(Boolean.TRUE, call("mquake/alert_sound", "play", "/alerts/eew.ogg").value);
        assertTrue(activity.player.isPlaying());
    }

    @Test
    public void playWithoutPathOrWithBadFileFails() {
        List<ShadowMediaPlayer> created = new ArrayList<>();
        // The listener collects every shadow player created, so the test can see that the one for
        // the missing file ended after the failure.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(shadow));
        // A null path answers false; a path that fails to load answers error audio_error and
        // leaves no player behind.
        assertEquals(Boolean.FALSE, call("mquake/alert_sound", "play", null).value);
        assertEquals("audio_error", call("mquake/alert_sound", "play", "/alerts/missing.ogg").errorCode);
        assertNull(activity.player);
        assertEquals(ShadowMediaPlayer.State.END, created.get(0).getState());
    }

    @Test
    public void speaksOnceEngineIsReady() {
        // The voices request is left open until the engine reports success, then answers with each
        // id and its locale as a language tag, e.g. Locale.CHINA as zh-CN.
        ShadowTextToSpeech.addVoice(new Voice("zh-cn-x-standard", Locale.CHINA, 400, 200, false, null));
        ResultSender voices = call("mquake/tts", "voices", null);
        assertEquals(0, voices.answers);
        activity.onInit(TextToSpeech.SUCCESS);
        Map voice = (Map) ((List) voices.value).get(0);
        assertEquals("zh-cn-x-standard", voice.get("id"));
        assertEquals("zh-CN", voice.get("locale"));

        // Text is spoken as given, spaces included, and urgent speech flushes the queue instead of
        // adding to it.
        assertEquals(Boolean.TRUE, call("mquake/tts", "speak", Map.of("text", " 请注意摇晃 ", "urgent", true)).value);
        ShadowTextToSpeech engine = shadowOf(activity.tts);
        assertEquals(" 请注意摇晃 ", engine.getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_FLUSH, engine.getQueueMode());
        assertEquals(Boolean.FALSE, call("mquake/tts", "isSpeaking", null).value);
        assertEquals(Boolean.TRUE, call("mquake/tts", "stop", null).value);
        assertTrue(engine.isStopped());
    }

    @Test
    public void speakBeforeEngineIsReadyAnswersFalse() {
        call("mquake/tts", "voices", null);
        // Before onInit there is no ready engine, so speak answers false instead of waiting.
        assertEquals(Boolean.FALSE, call("mquake/tts", "speak", Map.of("text", "地震")).value);
    }

    @Test
    public void requestsNotificationPermissionOnce() {
        // Without the permission, status answers denied; the request stays unanswered and uses
        // code 49032.
        assertEquals("denied", call("mquake/notifications", "status", null).value);
        ResultSender request = call("mquake/notifications", "requestPermission", null);
        assertEquals(0, request.answers);
        assertEquals(49032, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A second request while the first is pending is refused with permission_request_busy.
        assertEquals("permission_request_busy", call("mquake/notifications", "requestPermission", null).errorCode);

        shadowOf(activity.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // The matching result answers the first request with granted, exactly once.
        activity.onRequestPermissionsResult(49032, new String[]{"android.permission.POST_NOTIFICATIONS"}, new int[]{0});
        assertEquals("granted", request.value);
        assertEquals(1, request.answers);
    }

    @Test
    public void showsAndCancelsAlertNotification() {
        shadowOf(activity.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // The title is trimmed; silent picks the silent channel, liveUpdate makes the notification
        // ongoing, urgent gives high priority and 7 becomes the notification id.
        Map<String, Object> args = Map.of("title", " 震度5弱 ", "body", "千叶县", "silent", true, "liveUpdate", true,
                "urgent", true, "id", 7);
        assertEquals(Boolean.TRUE, call("mquake/notifications", "show", args).value);
        Notification posted = shadowOf(notifications()).getNotification(7);
        assertEquals("mquake_disaster_alerts_silent", posted.getChannelId());
        assertEquals("震度5弱", posted.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(Notification.PRIORITY_HIGH, posted.priority);
        // The main disaster channel is created as well, even though this notification used the
        // silent one.
        assertNotNull(notifications().getNotificationChannel("mquake_disaster_alerts"));

        call("mquake/notifications", "cancel", Map.of("id", 7));
        assertNull(shadowOf(notifications()).getNotification(7));
        call("mquake/notifications", "openSettings", null);
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void blankTitlePostsNothing() {
        shadowOf(activity.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // A title of spaces and an ideographic space U+3000 counts as blank, so show answers false
        // and posts nothing.
        assertEquals(Boolean.FALSE, call("mquake/notifications", "show", Map.of("title", " \u3000 ")).value);
        assertEquals(0, shadowOf(notifications()).size());
    }

    @Test
    public void widgetLaunchTargetReachesDartAndIsConsumedOnce() {
        // A widget launch target is pushed to the launch event channel and also kept for one
        // consumeLaunchTarget call, which returns null afterwards.
        activity.onNewIntent(new Intent(activity, MainActivity.class).putExtra("mquake_widget_target", "map"));
        MethodCallRequest sent = activity.launchEvents.sent.get(0);
        assertEquals("launchTarget", sent.method);
        assertEquals("map", sent.arguments);
        assertEquals("map", call("mquake/home_widgets", "consumeLaunchTarget", null).value);
        assertNull(call("mquake/home_widgets", "consumeLaunchTarget", null).value);
    }

    @Test
    public void startsAndStopsBackgroundService() {
        // Both calls answer true and are checked by the service component they start and stop.
        assertEquals(Boolean.TRUE, call("mquake/background_service", "start", null).value);
        assertEquals(MquakeForegroundService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(Boolean.TRUE, call("mquake/background_service", "stop", null).value);
        assertEquals(MquakeForegroundService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void rotaryInputSendsDp() {
        // The scroll axis becomes dp: the scaled factor times the step over density, sign flipped,
        // e.g. factor 64 and density 2 give 64 for -2.
        assertTrue(activity.dispatchGenericMotionEvent(rotary(-2.0F)));
        float density = activity.getResources().getDisplayMetrics().density;
        double expected = ViewConfiguration.get(activity).getScaledVerticalScrollFactor() * 2.0F / density;
        MethodCallRequest sent = activity.rotateEvents.sent.get(0);
        assertEquals("rotate", sent.method);
        assertEquals(expected, (Double) sent.arguments, 1e-6);
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // Unknown methods answer notImplemented on both a plain channel and the alert channel,
        // whatever the arguments.
        assertTrue(call("mquake/path", "getTemporaryDirectory", null).notImplemented);
        assertTrue(call("mquake/emergency_alert", "showAll", Collections.emptyMap()).notImplemented);
    }

    /**
     * Builds a one-pointer ACTION_SCROLL event from a rotary encoder source carrying only
     * AXIS_SCROLL; EmergencyAlertTest uses it as well.
     */
    static MotionEvent rotary(float axisScroll) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_SCROLL, axisScroll);
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1,
                new MotionEvent.PointerProperties[]{properties}, new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_ROTARY_ENCODER, 0);
        return event;
    }
}
