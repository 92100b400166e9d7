/*
 * Watches the alert content's layout so that new content always starts at its top.
 */
package unnamed;

import android.view.View;

import jp.jalnodor.mquake.EmergencyAlertActivity;

/**
 * When the alert content changes height, as after a rebind, scrolls back to its top.
 */
public final class LayoutListener implements View.OnLayoutChangeListener {
    public final EmergencyAlertActivity activity;

    public LayoutListener(EmergencyAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        // Only a height change resets; a pure move keeps the scroll. E.g. top 0, bottom 900 after
        // 0 and 1200 resets.
        if (bottom - top != oldBottom - oldTop) {
            this.activity.findViewById(2131165356).scrollTo(0, 0);
        }
    }
}
