/*
 * A self-rescheduling Runnable on the alert screen's handler that drives the once-a-second
 * countdown refresh.
 */
package unnamed;

import jp.jalnodor.mquake.EmergencyAlertActivity;

/**
 * Updates the alert screen's countdown, then again every second while the arrival lies ahead.
 */
public final class CountdownTask implements Runnable {
    public final EmergencyAlertActivity activity;

    public CountdownTask(EmergencyAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.updateCountdown();
        // Checked after updating, so the pass at or past arrival still redraws once and then stops
        // posting.
        if (this.activity.arrivalMillis > System.currentTimeMillis()) {
            this.activity.handler.postDelayed(this, 1000L);
        }
    }
}
