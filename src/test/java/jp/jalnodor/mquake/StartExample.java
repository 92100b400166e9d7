/*
 * Drives MainActivity under Robolectric as the Dart side would, sending calls on several of its
 * channels and printing each answer. Each call goes through print, which gives it a fresh
 * ResultSender so no earlier answer carries into the next line. The emergency alert show call is
 * followed by reading the activity it started, building EmergencyAlertActivity from that intent
 * and printing its visible text fields on one line.
 */
package jp.jalnodor.mquake;

import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ResultSender;

/**
 * The README's start: launches MainActivity under Robolectric and, as the Dart side, calls a few
 * channels and shows a drill alert, printing what comes back. Not a test; run it with
 * mvn test -Dtest=StartExample.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() {
        // setup() runs onCreate, which registers the channels, so every call below depends on this
        // line coming first.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(activity, "mquake/screen", "isScreenRound", null);
        print(activity, "mquake/path", "getApplicationSupportDirectory", null);
        print(activity, "mquake/notifications", "status", null);
        print(activity, "mquake/home_widgets", "update", "{\"latest\":\"M5.2 千叶县东方冲\"}");
        print(activity, "mquake/background_service", "start", null);
        print(activity, "mquake/emergency_alert", "show", Map.of("kind", "tsunami", "drill", true, "banner", "海啸警报",
                "headline", "海啸警报（演练）", "body", "请立即前往高处避难", "levelText", "大海啸警报", "levelColor", "#7B1FA2",
                "areas", List.of("岩手县", "宫城县")));

        // The phone is locked when the alert comes, so the screen shows over the lock screen.
        shadowOf(activity.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        Intent alertIntent = shadowOf(activity).getNextStartedActivity();
        EmergencyAlertActivity alert = Robolectric.buildActivity(EmergencyAlertActivity.class, alertIntent).setup().get();
        // Ids passed to alert.textView; the array order is the order in which their texts are
        // printed.
        int[] shown = {2131165240, 2131165246, 2131165251, 2131165241, 2131165250, 2131165248, 2131165239};
        System.out.print("alert screen:");
        for (int id : shown) {
            TextView view = alert.textView(id);
            // isShown is false if this view or any ancestor is not visible, so fields the alert
            // hid are left out.
            if (view.isShown()) {
                System.out.print(" | " + view.getText());
            }
        }

        System.out.println();
    }

    private static void print(MainActivity activity, String channel, String method, Object arguments) {
        ResultSender result = new ResultSender();
        activity.call(channel, method, arguments, result);
        // notImplemented takes precedence over an error code, and an error prints its message; a
        // call that was never answered prints null.
        String answer = result.notImplemented ? "notImplemented"
                : result.errorCode != null ? "error " + result.errorCode + ": " + result.value : String.valueOf(result.value);
        System.out.println(channel + " " + method + " -> " + answer);
    }
}
