/*
 * Keeps the alert screen it was made for, so one click reaches both the notification service and
 * finish().
 */
package unnamed;

import android.app.NotificationManager;
import android.view.View;

import jp.jalnodor.mquake.EmergencyAlertActivity;

/**
 * The alert screen's action button: cancels the alert notification and closes the screen.
 */
public final class ClickListener implements View.OnClickListener {
    public final EmergencyAlertActivity activity;

    public ClickListener(EmergencyAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ((NotificationManager) this.activity.getSystemService("notification")).cancel(3001);
        this.activity.finish();
    }
}
