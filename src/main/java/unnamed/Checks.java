/*
 * Turns an alert map of loosely typed values into the extras the alert screen reads, and holds
 * alert state shared between the app's static entry points. Only values of the expected runtime
 * type become extras, so a malformed field is dropped and the rest of the intent is still built.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import jp.jalnodor.mquake.EmergencyAlertActivity;

public final class Checks {
    /**
     * The live alert screen, if any.
     */
    public static Reference<EmergencyAlertActivity> activityRef;
    /**
     * The last alert shown.
     */
    public static Map pendingAlert;

    private static final String[] TEXT_KEYS = {"kind", "banner", "headline", "body", "levelColor", "shindoColor",
            "levelText", "shindoText", "region", "magnitude", "depth"};

    /**
     * An intent for the alert screen with each extra that EmergencyAlertActivity.bind reads, typed
     * as it reads it; a missing key puts no extra.
     */
    public static Intent buildIntent(Context context, Map alert) {
        Intent intent = new Intent(context, EmergencyAlertActivity.class);
        // Text keys take any non-null value in its string form, so magnitude given as the number
        // 6.8 becomes "6.8".
        for (String key : TEXT_KEYS) {
            Object value = alert.get(key);
            if (value != null) {
                intent.putExtra(key, String.valueOf(value));
            }
        }

        // Only a real Boolean counts; the string "true" puts no drill extra.
        if (alert.get("drill") instanceof Boolean) {
            intent.putExtra("drill", (boolean) (Boolean) alert.get("drill"));
        }

        if (alert.get("reportNum") instanceof Number) {
            // intValue truncates a fractional number, so 3.9 becomes report 3.
            intent.putExtra("reportNum", ((Number) alert.get("reportNum")).intValue());
        }

        if (alert.get("countdownSec") instanceof Number) {
            intent.putExtra("countdownSec", ((Number) alert.get("countdownSec")).intValue());
        }

        if (alert.get("sArrivalMillis") instanceof Number) {
            // longValue is used because epoch milliseconds exceed the int range.
            intent.putExtra("sArrivalMillis", ((Number) alert.get("sArrivalMillis")).longValue());
        }

        if (alert.get("areas") instanceof Collection) {
            ArrayList<String> areas = new ArrayList<>();
            for (Object area : (Collection) alert.get("areas")) {
                // Each element is stringified, so a null element becomes the text null.
                areas.add(String.valueOf(area));
            }

            intent.putStringArrayListExtra("areas", areas);
        }

        return intent;
    }
}
