/*
 * Shows a full-screen earthquake or tsunami alert that can appear over the lock screen and wake
 * the display. onCreate inflates the layout and records itself in Checks.activityRef. It then
 * binds any stored pending alert without vibration, followed by its own launch intent with
 * vibration. onNewIntent either finishes on the dismiss action or rebinds the new intent. bind
 * reads the alert's extras, fills and colours the views, and starts the countdown through handler
 * and countdownTask, while updateCountdown renders the text from arrivalMillis or countdownSec.
 */
package jp.jalnodor.mquake;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import unnamed.CountdownTask;
import unnamed.Checks;
import unnamed.ClickListener;
import unnamed.LayoutListener;

public final class EmergencyAlertActivity extends Activity {
    /**
     * Runs countdownTask on the main thread; bind and onDestroy remove its pending callbacks.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Seconds to arrival taken from the intent; -1 when the extra is absent, and only values above
     * zero are ever shown.
     */
    public int countdownSec = -1;
    /**
     * Expected arrival as epoch milliseconds; 0 means unknown, and when positive it takes
     * precedence over countdownSec in updateCountdown.
     */
    public long arrivalMillis = 0L;
    public final CountdownTask countdownTask = new CountdownTask(this);

    /**
     * Fills every alert view from the intent's extras, any of which may be missing: missing
     * strings become empty and then either fall back to resource texts or hide their rows. A null
     * intent leaves the screen as it is, and vibrate adds a short waveform after the views are
     * set.
     */
    public final void bind(Intent intent, boolean vibrate) {
        if (intent != null) {
            String headline = intent.getStringExtra("headline");
            String depth = "";
            if (headline == null) {
                headline = "";
            }

            String body = intent.getStringExtra("body");
            if (body == null) {
                body = "";
            }

            String kind = intent.getStringExtra("kind");
            // Only the exact kind "tsunami" selects the tsunami layout; any other or missing kind
            // is handled as an earthquake.
            boolean tsunami = (kind == null ? "" : kind).equals("tsunami");
            boolean drill = intent.getBooleanExtra("drill", false);
            TextView bannerView = this.textView(2131165240);
            String banner = intent.getStringExtra("banner");
            if (banner == null) {
                banner = "";
            }

            if (banner.length() == 0) {
                banner = this.getString(2131427328);
            }

            int reportNum = intent.getIntExtra("reportNum", 0);
            // A positive report number is appended after a middle dot inside fixed wording, for
            // example reportNum 3 adds the digit 3; 0 or a missing extra shows the banner alone.
            bannerView.setText(reportNum > 0 ? banner + " \u00b7 \u7b2c" + reportNum + "\u62a5" : banner);
            TextView headlineView = this.textView(2131165251);
            if (headline.length() == 0) {
                headline = this.getString(2131427340);
            }

            headlineView.setText(headline);
            TextView bodyView = this.textView(2131165241);
            bodyView.setText(body);
            bodyView.setVisibility(body.length() == 0 ? View.GONE : View.VISIBLE);
            this.findViewById(2131165246).setVisibility(drill ? View.VISIBLE : View.GONE);
            ((ImageView) this.findViewById(2131165252)).setImageResource(tsunami ? 2131099657 : 2131099656);

            // Falls back to the default color when the extra can't be parsed.
            int color;
            // Tsunami alerts read levelColor and earthquake alerts read shindoColor, each with its
            // own resource fallback; a missing extra becomes an empty string, which parseColor
            // rejects.
            if (tsunami) {
                String levelColor = intent.getStringExtra("levelColor");
                try {
                    color = Color.parseColor(levelColor == null ? "" : levelColor);
                } catch (Throwable e) {
                    color = this.getColor(2130968577);
                }
            } else {
                String shindoColor = intent.getStringExtra("shindoColor");
                try {
                    color = Color.parseColor(shindoColor == null ? "" : shindoColor);
                } catch (Throwable e) {
                    color = this.getColor(2130968576);
                }
            }

            // The one parsed colour themes the header, the round dot, the badge, the countdown
            // text and the action button.
            this.findViewById(2131165238).setBackgroundColor(color);
            View dot = this.findViewById(2131165253);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(1);
            circle.setColor(color);
            dot.setBackground(circle);
            View badge = this.textView(2131165248);
            GradientDrawable badgeBackground = new GradientDrawable();
            badgeBackground.setShape(0);
            badgeBackground.setColor(color);
            // Corner radii are in dp multiplied by display density, e.g. 14 dp at density 3.0
            // gives 42 px.
            badgeBackground.setCornerRadius(this.getResources().getDisplayMetrics().density * 14.0F);
            badge.setBackground(badgeBackground);
            this.textView(2131165243).setTextColor(color);
            View actionButton = this.findViewById(2131165242);
            GradientDrawable buttonBackground = new GradientDrawable();
            buttonBackground.setShape(0);
            buttonBackground.setColor(color);
            buttonBackground.setCornerRadius(this.getResources().getDisplayMetrics().density * 16.0F);
            actionButton.setBackground(buttonBackground);
            // Same view id as the badge above, so the level text sits on the coloured rounded
            // background; the view is hidden when the text is empty.
            TextView levelView = this.textView(2131165248);
            this.textView(2131165250).setText(this.getString(tsunami ? 2131427346 : 2131427339));
            String levelText;
            if (tsunami) {
                levelText = intent.getStringExtra("levelText");
                if (levelText == null) {
                    levelText = "";
                }
            } else {
                levelText = intent.getStringExtra("shindoText");
                if (levelText == null) {
                    levelText = "";
                }
            }

            if (levelText.length() == 0) {
                levelView.setVisibility(View.GONE);
            } else {
                levelView.setVisibility(View.VISIBLE);
                levelView.setText(levelText);
                // Earthquake intensity text is drawn larger (23) than tsunami level text (16).
                levelView.setTextSize(!tsunami ? 23.0F : 16.0F);
            }

            // Both timing values are kept on the activity so updateCountdown and countdownTask can
            // read them after bind returns.
            this.countdownSec = intent.getIntExtra("countdownSec", -1);
            this.arrivalMillis = intent.getLongExtra("sArrivalMillis", 0L);
            String region = intent.getStringExtra("region");
            if (region == null) {
                region = "";
            }

            String magnitude = intent.getStringExtra("magnitude");
            if (magnitude == null) {
                magnitude = "";
            }

            String depthExtra = intent.getStringExtra("depth");
            if (depthExtra != null) {
                depth = depthExtra;
            }

            Collection areasExtra = intent.getStringArrayListExtra("areas");
            Collection areas = areasExtra == null ? Collections.EMPTY_LIST : areasExtra;
            View regionRow = this.findViewById(2131165260);
            // Region, magnitude and depth rows appear only for earthquakes and only when their own
            // text is non-empty.
            regionRow.setVisibility(!tsunami && region.length() > 0 ? View.VISIBLE : View.GONE);
            this.textView(2131165255).setText(region);
            View magnitudeRow = this.findViewById(2131165259);
            magnitudeRow.setVisibility(!tsunami && magnitude.length() > 0 ? View.VISIBLE : View.GONE);
            this.textView(2131165254).setText(magnitude);
            View depthRow = this.findViewById(2131165258);
            depthRow.setVisibility(!tsunami && depth.length() > 0 ? View.VISIBLE : View.GONE);
            this.textView(2131165245).setText(depth);

            // The countdown is only shown for earthquake alerts with a known arrival.
            boolean showCountdown = !tsunami && (this.countdownSec > 0 || this.arrivalMillis > 0L);
            // Callbacks from an earlier bind are removed first so a rebind does not leave an extra
            // posting behind; the text is then updated at once before the task is posted.
            this.handler.removeCallbacks(this.countdownTask);
            if (showCountdown) {
                this.updateCountdown();
                this.handler.post(this.countdownTask);
            }

            this.findViewById(2131165244).setVisibility(showCountdown ? View.VISIBLE : View.GONE);
            View areasRow = this.findViewById(2131165257);
            // Tsunami alerts show the affected areas instead, joined with the ideographic comma.
            areasRow.setVisibility(tsunami && !areas.isEmpty() ? View.VISIBLE : View.GONE);
            this.textView(2131165239).setText(String.join("\u3001", areas));
            // The details block is hidden when none of its rows for the current kind would be
            // visible.
            boolean showDetails = (!tsunami && (region.length() > 0 || magnitude.length() > 0 || depth.length() > 0))
                    || (tsunami && !areas.isEmpty());
            this.findViewById(2131165247).setVisibility(showDetails ? View.VISIBLE : View.GONE);
            if (vibrate) {
                // Waveform in milliseconds: no delay, 700 on, 300 off, 700 on; repeat index -1
                // plays it once.
                long[] pattern = new long[]{0L, 700L, 300L, 700L};
                try {
                    // API 31 and later reach the vibrator through VibratorManager, older releases
                    // through the Vibrator service; any exception is swallowed so the alert still
                    // shows without vibration.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        ((VibratorManager) this.getSystemService("vibrator_manager")).getDefaultVibrator()
                                .vibrate(VibrationEffect.createWaveform(pattern, -1));
                    } else {
                        ((Vibrator) this.getSystemService("vibrator"))
                                .vibrate(VibrationEffect.createWaveform(pattern, -1));
                    }
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Finds a view by id and casts it; the id must name a TextView or the cast throws.
     */
    public final TextView textView(int id) {
        return (TextView) this.findViewById(id);
    }

    /**
     * With arrivalMillis set, the seconds left are rounded up and clamped at 0, e.g. 2500 ms left
     * shows 3, while -400 ms shows 0 and selects the arrival message. Without it, a positive
     * countdownSec is shown as a fixed value; otherwise the text is left unchanged.
     */
    public final void updateCountdown() {
        if (this.arrivalMillis <= 0L) {
            if (this.countdownSec > 0) {
                this.textView(2131165243).setText(this.getString(2131427333, Integer.valueOf(this.countdownSec)));
            }

            return;
        }

        long now = System.currentTimeMillis();
        int seconds = (int) Math.ceil((this.arrivalMillis - now) / 1000.0);
        if (seconds < 0) {
            seconds = 0;
        }

        this.textView(2131165243).setText(seconds <= 0
                ? this.getString(2131427332)
                : this.getString(2131427335, Integer.valueOf(seconds)));
    }

    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent event) {
        // ACTION_SCROLL from a rotary encoder; AXIS_SCROLL has its sign flipped
        // before scaling.
        if (event.getAction() == MotionEvent.ACTION_SCROLL && event.isFromSource(InputDevice.SOURCE_ROTARY_ENCODER)) {
            // The axis value times the scaled vertical scroll factor gives a pixel distance for
            // the ScrollView; a NaN result is logged and the event is reported as not handled.
            float scroll = -event.getAxisValue(MotionEvent.AXIS_SCROLL);
            float amount = ViewConfiguration.get(this).getScaledVerticalScrollFactor() * scroll;
            ScrollView scrollView = (ScrollView) this.findViewById(2131165356);
            if (!Float.isNaN(amount)) {
                scrollView.scrollBy(0, Math.round(amount));
                return true;
            }

            Log.e("mquake", "Cannot round NaN value.");
            return false;
        }

        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags together with setShowWhenLocked and setTurnScreenOn let the alert show
        // over the keyguard, wake the screen and keep it on.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        this.setShowWhenLocked(true);
        this.setTurnScreenOn(true);
        ((KeyguardManager) this.getSystemService("keyguard")).requestDismissKeyguard(this, null);
        this.setContentView(2131296256);
        this.findViewById(2131165256).addOnLayoutChangeListener(new LayoutListener(this));
        this.findViewById(2131165242).setOnClickListener(new ClickListener(this));
        // A weak reference lets other code reach the open alert without keeping a destroyed
        // activity alive.
        Checks.activityRef = new WeakReference<>(this);
        // A stored pending alert is bound first without vibration; the launch intent is bound next
        // with vibration and overwrites the same views.
        Map pending = Checks.pendingAlert;
        if (pending != null) {
            this.bind(Checks.buildIntent(this, pending), false);
        }

        this.bind(this.getIntent(), true);
    }

    @Override
    public final void onDestroy() {
        // Stops countdown callbacks so none of them touches the views of a destroyed activity.
        this.handler.removeCallbacks(this.countdownTask);
        Reference ref = Checks.activityRef;
        // Clears the shared reference only while it still points at this instance, so a newer
        // alert activity that registered itself stays registered.
        if ((ref != null ? ref.get() : null) == this) {
            Checks.activityRef = null;
        }

        super.onDestroy();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest alert.
        this.setIntent(intent);
        // The dismiss action closes the alert; any other intent replaces the content and vibrates
        // again.
        if (Objects.equals(intent.getAction(), "jp.jalnodor.mquake.DISMISS_EMERGENCY_ALERT")) {
            this.finish();
            return;
        }

        this.bind(intent, true);
    }
}
