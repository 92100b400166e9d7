/*
 * Hosts the main screen and connects it to platform code over named channels. configureChannels
 * registers one MquakePlatformHandler per entry of CHANNELS, passing the entry's index as its
 * kind, and opens event sinks for widget launch targets and rotary input. The activity also holds
 * the text-to-speech engine, a media player and pending replies for voice and permission requests.
 * onInit and onRequestPermissionsResult answer those replies, while onDestroy answers any still
 * waiting and releases the engine and player. The static resumed flag follows onResume and
 * onPause.
 */
package jp.jalnodor.mquake;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import unnamed.BaseActivity;
import unnamed.EventSink;
import unnamed.MquakePlatformHandler;
import unnamed.ResultHandle;

public final class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener {
    /**
     * True between onResume and onPause; it is static, so it holds whatever the last instance to
     * resume or pause set.
     */
    public static boolean resumed = false;
    public TextToSpeech tts;
    public boolean ttsReady;
    /**
     * Reply waiting for TTS initialisation; onInit or onDestroy answers it and clears the field.
     */
    public ResultHandle voicesResult;
    /**
     * Reply waiting for a notification permission result; it is cleared before being answered so
     * it gets one answer.
     */
    public ResultHandle permissionResult;
    public MediaPlayer player;
    public EventSink launchEvents;
    public EventSink rotateEvents;

    /**
     * The channel of each handler kind, in kind order.
     */
    private static final String[] CHANNELS = {"mquake/screen", "mquake/path", "mquake/alert_sound", "mquake/tts",
            "mquake/notifications", "mquake/emergency_alert", "mquake/home_widgets", "mquake/background_service"};

    @Override
    protected final void configureChannels() {
        // The array index is the handler kind, so reordering CHANNELS changes which kind serves
        // each channel.
        for (int kind = 0; kind < CHANNELS.length; kind++) {
            this.register(CHANNELS[kind], new MquakePlatformHandler(this, kind));
        }

        this.launchEvents = new EventSink("mquake/launch_target");
        this.rotateEvents = new EventSink("mquake/rotary");
    }

    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent event) {
        EventSink rotateEvents = this.rotateEvents;
        if (rotateEvents != null && event.getAction() == MotionEvent.ACTION_SCROLL
                && event.isFromSource(InputDevice.SOURCE_ROTARY_ENCODER)) {
            // The pixel amount is divided by density so the sink gets a density-independent
            // distance, e.g. 48 px at density 3.0 sends 16.0; a zero amount or a missing sink
            // falls through to normal dispatch.
            float scroll = -event.getAxisValue(MotionEvent.AXIS_SCROLL);
            float amount = ViewConfiguration.get(this).getScaledVerticalScrollFactor() * scroll;
            if (amount != 0.0F) {
                rotateEvents.send("rotate", (double) (amount / this.getResources().getDisplayMetrics().density), null);
                return true;
            }
        }

        return super.dispatchGenericMotionEvent(event);
    }

    /**
     * Creates the two alert channels only if they are absent, both at high importance, vibrating
     * and public on the lock screen. The second has no sound, so notifications posted during
     * tsunami signal playback pop up silently.
     */
    public final void createChannels() {
        NotificationManager manager = (NotificationManager) this.getSystemService("notification");
        if (manager.getNotificationChannel("mquake_disaster_alerts") == null) {
            NotificationChannel channel = new NotificationChannel("mquake_disaster_alerts", "地震与海啸警报", 4);
            channel.setDescription("紧急地震速报、地震信息与海啸信息");
            channel.enableVibration(true);
            channel.setLockscreenVisibility(1);
            manager.createNotificationChannel(channel);
        }

        if (manager.getNotificationChannel("mquake_disaster_alerts_silent") == null) {
            NotificationChannel channel = new NotificationChannel("mquake_disaster_alerts_silent", "地震与海啸警报（海啸警报音播放中，不出声）", 4);
            channel.setDescription("海啸警报信号播放期间的同类通知，只弹出不发声");
            channel.setSound(null, null);
            channel.enableVibration(true);
            channel.setLockscreenVisibility(1);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Before API 33 notifications need no runtime permission, so the answer is "granted"; from
     * then on it reflects POST_NOTIFICATIONS.
     */
    public final String notificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return "granted";
        }

        if (this.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
            return "granted";
        }

        return "denied";
    }

    /**
     * Returns one map per TTS voice with keys id, name, locale, lcid and gender. id and name both
     * hold the voice name, locale and lcid both hold the language tag, and gender is empty. No
     * engine or a null voice set gives an empty list.
     */
    public final List voiceList() {
        TextToSpeech tts = this.tts;
        if (tts != null) {
            Iterable<Voice> voices = tts.getVoices();
            if (voices != null) {
                // The size hint falls back to 10 when the voices are not a Collection.
                ArrayList<Map<Object, Object>> list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(voices, 10));
                Iterator<Voice> iterator = voices.iterator();
                while (iterator.hasNext()) {
                    Pair[] entries = new Pair[5];
                    Voice voice = iterator.next();
                    entries[0] = new Pair("id", voice.getName());
                    entries[1] = new Pair("name", voice.getName());
                    entries[2] = new Pair("locale", voice.getLocale().toLanguageTag());
                    entries[3] = new Pair("lcid", voice.getLocale().toLanguageTag());
                    entries[4] = new Pair("gender", "");
                    Map<Object, Object> map = new LinkedHashMap<>(MapsKt.mapCapacity(5));
                    for (int i = 0; i < 5; i++) {
                        Pair entry = entries[i];
                        map.put(entry.getFirst(), entry.getSecond());
                    }

                    list.add(map);
                }

                return list;
            }
        }

        return Collections.EMPTY_LIST;
    }

    @Override
    public final void onDestroy() {
        // Pending replies are answered before teardown, voices with an empty list and permission
        // with "denied", so callers are not left waiting.
        ResultHandle voicesResult = this.voicesResult;
        if (voicesResult != null) {
            voicesResult.success(Collections.EMPTY_LIST);
        }

        this.voicesResult = null;
        ResultHandle permissionResult = this.permissionResult;
        if (permissionResult != null) {
            permissionResult.success("denied");
        }

        this.permissionResult = null;
        TextToSpeech tts = this.tts;
        if (tts != null) {
            tts.shutdown();
        }

        this.tts = null;
        MediaPlayer player = this.player;
        if (player != null) {
            player.release();
        }

        this.player = null;
        super.onDestroy();
    }

    @Override
    public final void onInit(int status) {
        // The pending request is cleared before replying, so it
        // is answered only once.
        boolean ready = status == TextToSpeech.SUCCESS;
        // ttsReady keeps the outcome for later requests; a waiting voices request gets the list on
        // success or a tts_unavailable error otherwise.
        this.ttsReady = ready;
        ResultHandle pending = this.voicesResult;
        this.voicesResult = null;
        if (pending != null) {
            if (ready) {
                pending.success(this.voiceList());
                return;
            }

            pending.error("tts_unavailable", "系统文字转语音不可用", null);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String target = intent.getStringExtra("mquake_widget_target");
        if (target != null) {
            // The widget target is saved to preferences and also sent as a launchTarget event when
            // the sink exists.
            this.getSharedPreferences("mquake_home_widgets", 0).edit().putString("launch_target", target).apply();
            EventSink launchEvents = this.launchEvents;
            if (launchEvents != null) {
                launchEvents.send("launchTarget", target, null);
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this request code is handled, and the reply reports the current permission state
        // rather than grantResults.
        if (requestCode == 49032) {
            ResultHandle pending = this.permissionResult;
            this.permissionResult = null;
            if (pending != null) {
                pending.success(this.notificationPermission());
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
    }
}
