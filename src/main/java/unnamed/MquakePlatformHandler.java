/*
 * Answers platform-channel calls for MainActivity, with the fixed handlerKind picking one group of
 * methods: screen shape, files directory, alert sound, text-to-speech, notifications, alert
 * overlay and settings screens, home widgets, and, for any other kind, the foreground service.
 * Most calls are answered on the spot through the ResultHandle, but a TTS voices request made
 * before the engine is ready and a notification permission request are stored in
 * activity.voicesResult and activity.permissionResult instead of being answered here. State is
 * shared through fields of the activity (player, tts, ttsReady and those stored results) and
 * through the mquake_alert_prefs and mquake_home_widgets preferences. An unknown method name in
 * any group is answered with notImplemented.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import jp.jalnodor.mquake.EmergencyAlertActivity;
import jp.jalnodor.mquake.MainActivity;
import jp.jalnodor.mquake.MquakeForegroundService;

import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * Handles the calls of one of several platform channels; handlerKind selects which one.
 */
public final class MquakePlatformHandler implements PluginMethodHandler {
    /**
     * Set once in the constructor and never changed. Values 0 through 6 pick the screen, files,
     * sound, speech, notification, alert and widget groups. Any other value, including a negative
     * one, selects the foreground-service start and stop methods.
     */
    public final int handlerKind;
    /**
     * The activity supplies the context for every branch and holds the mutable state read and
     * written here. Several handlers built on the same activity therefore share one player, one
     * speech engine and the stored pending results.
     */
    public final MainActivity activity;

    /**
     * Both arguments are stored as given and nothing is checked, so an out-of-range kind simply
     * routes calls to the service branch.
     */
    public MquakePlatformHandler(MainActivity activity, int handlerKind) {
        this.handlerKind = handlerKind;
        this.activity = activity;
    }

    /**
     * Dispatches first on handlerKind and then on call.method, with exact, case-sensitive name
     * matching. Arguments are read defensively: a value of the wrong type is treated as absent,
     * and a non-map argument is replaced by an empty map, so a bad call gets a default answer
     * rather than a ClassCastException.
     */
    @Override
    public final void onMethodCall(MethodCallRequest call, ResultHandle result) {
        switch (handlerKind) {
            case 0:
                // Read from the activity's current Configuration on every call, not cached, and
                // answered as a Boolean.
                if (call.method.equals("isScreenRound")) {
                    result.success(Boolean.valueOf(activity.getResources().getConfiguration().isScreenRound()));
                    break;
                }
                result.notImplemented();
                break;
            case 1:
                // Answers the absolute path of the activity's internal files directory as a
                // String.
                if (call.method.equals("getApplicationSupportDirectory")) {
                    result.success(activity.getFilesDir().getAbsolutePath());
                    break;
                }
                result.notImplemented();
                break;
            case 2:
                if (call.method.equals("play")) {
                    Object playArgument = call.arguments;
                    // Only a non-empty String argument is used as the data source path. Null, a
                    // map or "" answers false, and the current player is left untouched.
                    String filePath = playArgument instanceof String ? (String) playArgument : null;
                    if (filePath != null && filePath.length() != 0) {
                        MediaPlayer player = null;
                        try {
                            // The previous player is released before the new one is built. As a
                            // result, the old sound stops even when the new file then fails to
                            // play.
                            MediaPlayer previousPlayer = activity.player;
                            if (previousPlayer != null) {
                                previousPlayer.release();
                            }
                            player = new MediaPlayer();
                            // Marks the sound as a notification event of the sonification type
                            // rather than as media playback.
                            player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                            player.setDataSource(filePath);
                            // prepare() runs synchronously on the calling thread. An unreadable
                            // path or an unsupported file throws here and is answered as
                            // audio_error, with the exception message as details.
                            player.prepare();
                            player.start();
                            // The new player is stored only after start succeeds. On failure it is
                            // released and the field is cleared instead.
                            activity.player = player;
                            result.success(Boolean.TRUE);
                        } catch (Exception e) {
                            // player is non-null only once the constructor has run. A failure in
                            // setAudioAttributes, setDataSource, prepare or start therefore
                            // releases the half-built player. A failure while releasing the
                            // previous one leaves nothing to release.
                            if (player != null) {
                                player.release();
                            }
                            activity.player = null;
                            result.error("audio_error", "无法播放提示音", e.getMessage());
                        }
                        break;
                    } else {
                        result.success(Boolean.FALSE);
                        break;
                    }
                }
                result.notImplemented();
                break;
            case 3:
                switch (call.method) {
                    case "voices":
                        // The engine is created lazily, with the activity passed as its init
                        // listener. If the constructor throws, tts stays null, and the request is
                        // then answered with tts_unavailable.
                        if (activity.tts == null) {
                            try {
                                activity.tts = new TextToSpeech(activity, activity);
                            } catch (Exception unused) {
                                activity.tts = null;
                            }
                        }
                        // There are three outcomes. A ready engine answers voiceList() at once, an
                        // engine still initializing keeps the result, and a missing engine answers
                        // with an error. ttsReady is not set anywhere in this handler.
                        TextToSpeech tts = activity.tts;
                        if (activity.ttsReady) {
                            result.success(activity.voiceList());
                        } else if (tts != null) {
                            // Only the latest request waits for initialization; an older one gets an empty answer.
                            ResultHandle previousRequest = activity.voicesResult;
                            if (previousRequest != null) {
                                previousRequest.success(Collections.EMPTY_LIST);
                            }
                            // The result is held in voicesResult rather than answered now.
                            activity.voicesResult = result;
                        } else {
                            result.error("tts_unavailable", "系统文字转语音初始化失败", null);
                        }
                        break;
                    case "stop":
                        // stop answers true even when no engine was ever created. It halts current
                        // speech and clears the engine's queue.
                        TextToSpeech stoppingTts = activity.tts;
                        if (stoppingTts != null) {
                            stoppingTts.stop();
                        }
                        result.success(Boolean.TRUE);
                        break;
                    case "isSpeaking":
                        // The answer is false when no engine exists; otherwise it is the engine's
                        // own isSpeaking state.
                        TextToSpeech textToSpeech = activity.tts;
                        result.success(Boolean.valueOf(textToSpeech != null && textToSpeech.isSpeaking()));
                        break;
                    case "speak":
                        // Speaking requires ttsReady. Before initialization completes, the call
                        // answers false rather than queueing the text for later.
                        if (!activity.ttsReady) {
                            result.success(Boolean.FALSE);
                            break;
                        } else {
                            Object speakArguments = call.arguments;
                            // A non-map argument acts like an empty map, which leaves the text
                            // empty so the call answers false below.
                            Map map = speakArguments instanceof Map ? (Map) speakArguments : null;
                            if (map == null) {
                                map = Collections.EMPTY_MAP;
                            }
                            Object textValue = map.get("text");
                            if (!(textValue instanceof String)) {
                                textValue = null;
                            }
                            if (textValue == null) {
                                textValue = "";
                            }
                            String text = (String) textValue;
                            // Blank text is not spoken. Missing or non-string text becomes ""
                            // before the check.
                            if (StringsKt.isBlank(text)) {
                                result.success(Boolean.FALSE);
                                break;
                            } else {
                                // A non-empty voice name takes precedence over language, which is
                                // read only when voice is empty. A voice name that matches no
                                // installed voice changes nothing, and language is still skipped,
                                // so the engine keeps the voice it had before.
                                Object voiceValue = map.get("voice");
                                if (!(voiceValue instanceof String)) {
                                    voiceValue = null;
                                }
                                if (voiceValue == null) {
                                    voiceValue = "";
                                }
                                String voiceName = (String) voiceValue;
                                if (voiceName.length() > 0) {
                                    TextToSpeech voiceTts = activity.tts;
                                    if (voiceTts != null) {
                                        Set<Voice> voices = voiceTts.getVoices();
                                        Voice selectedVoice = null;
                                        if (voices != null) {
                                            // Linear search for the first voice whose getName()
                                            // equals the requested name exactly. getVoices() may
                                            // return null, which counts as no match.
                                            Iterator<Voice> voiceIterator = voices.iterator();
                                            while (true) {
                                                if (!voiceIterator.hasNext()) {
                                                    break;
                                                }
                                                Voice candidate = voiceIterator.next();
                                                if (Objects.equals(candidate.getName(), voiceName)) {
                                                    selectedVoice = candidate;
                                                    break;
                                                }
                                            }
                                        }
                                        if (selectedVoice != null) {
                                            TextToSpeech targetTts = activity.tts;
                                            if (targetTts != null) {
                                                targetTts.setVoice(selectedVoice);
                                            }
                                        }
                                    }
                                } else {
                                    Object languageValue = map.get("language");
                                    if (!(languageValue instanceof String)) {
                                        languageValue = null;
                                    }
                                    if (languageValue == null) {
                                        languageValue = "";
                                    }
                                    String language = (String) languageValue;
                                    // The tag goes through Locale.forLanguageTag, so "ja-JP"
                                    // becomes Japanese as spoken in Japan. An empty language
                                    // leaves the engine's language unchanged, and the setLanguage
                                    // result code is not checked.
                                    if (language.length() > 0) {
                                        TextToSpeech languageTts = activity.tts;
                                        if (languageTts != null) {
                                            languageTts.setLanguage(Locale.forLanguageTag(language));
                                        }
                                    }
                                }
                                // Rate and pitch accept any Number, whether Integer or Double.
                                // Each defaults to 1.0 when it is missing or not numeric, and both
                                // pass through SpeechRates.normalize before reaching the engine.
                                // Example: {text: "Hi", rate: 2} gives rate 2.0 and pitch 1.0
                                // before normalization.
                                Object rateValue = map.get("rate");
                                if (!(rateValue instanceof Number)) {
                                    rateValue = null;
                                }
                                Number rateNumber = (Number) rateValue;
                                float rate = rateNumber != null ? rateNumber.floatValue() : 1.0f;
                                Object pitchValue = map.get("pitch");
                                if (!(pitchValue instanceof Number)) {
                                    pitchValue = null;
                                }
                                Number pitchNumber = (Number) pitchValue;
                                float pitch = pitchNumber != null ? pitchNumber.floatValue() : 1.0f;
                                // urgent counts only when it is a Boolean true. Any other value,
                                // including the string "true", means false and so an appended
                                // utterance.
                                Object urgentValue = map.get("urgent");
                                if (!(urgentValue instanceof Boolean)) {
                                    urgentValue = null;
                                }
                                Boolean urgentFlag = (Boolean) urgentValue;
                                boolean urgent = urgentFlag != null ? urgentFlag.booleanValue() : false;
                                // Rate and pitch are set on the shared engine rather than per
                                // utterance, so they remain in effect for later speak calls until
                                // changed again.
                                TextToSpeech rateTts = activity.tts;
                                if (rateTts != null) {
                                    rateTts.setSpeechRate(SpeechRates.normalize(rate));
                                }
                                TextToSpeech pitchTts = activity.tts;
                                if (pitchTts != null) {
                                    pitchTts.setPitch(SpeechRates.normalize(pitch));
                                }
                                // Urgent speech flushes the queue; other speech is appended.
                                int queueMode = urgent ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD;
                                TextToSpeech speakTts = activity.tts;
                                // speak returns TextToSpeech.ERROR (-1) when the utterance cannot
                                // be queued, and a missing engine is treated the same way. Any
                                // other return answers true. The random UUID gives each utterance
                                // a distinct id. Example: {text: "Hello", urgent: true} flushes
                                // the queue and answers true if queued.
                                result.success(Boolean.valueOf((speakTts != null ? speakTts.speak(text, queueMode, null, "mquake-" + UUID.randomUUID()) : -1) != -1));
                                break;
                            }
                        }
                    // Any other speech method name gets notImplemented.
                    default:
                        result.notImplemented();
                        return;
                }
                break;
            case 4:
                String notificationMethod = call.method;
                switch (notificationMethod) {
                    // Answers the activity's permission string as is. "granted" is the only value
                    // the other branches compare against.
                    case "status":
                        result.success(activity.notificationPermission());
                        break;
                    case "requestPermission":
                        // A runtime request is made only on Android 13 or later, and only while
                        // permission is not yet granted. Otherwise the current status is answered
                        // at once. Only one request may be outstanding: while permissionResult is
                        // non-null, a second call gets permission_request_busy.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !activity.notificationPermission().equals("granted")) {
                            if (activity.permissionResult != null) {
                                result.error("permission_request_busy", "通知权限请求已在进行中", null);
                                break;
                            }
                            // The result is stored in permissionResult instead of being answered
                            // here. 49032 is the request code given to requestPermissions.
                            activity.permissionResult = result;
                            activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 49032);
                            break;
                        }
                        result.success(activity.notificationPermission());
                        break;
                    case "show":
                        // Nothing is shown, and the call answers false, unless permission is
                        // "granted" and the trimmed title is non-empty. The body may be empty.
                        // Example: {title: "   "} trims to "" and answers false.
                        Object showArguments = call.arguments;
                        Map notificationArgs = showArguments instanceof Map ? (Map) showArguments : null;
                        if (notificationArgs == null) {
                            notificationArgs = Collections.EMPTY_MAP;
                        }
                        boolean shown = false;
                        if (activity.notificationPermission().equals("granted")) {
                            Object titleValue = notificationArgs.get("title");
                            if (!(titleValue instanceof String)) {
                                titleValue = null;
                            }
                            // Title and body are trimmed, and a non-string or missing value
                            // becomes "".
                            String title = titleValue != null ? StringsKt.trim((String) titleValue).toString() : null;
                            if (title == null) {
                                title = "";
                            }
                            Object bodyValue = notificationArgs.get("body");
                            if (!(bodyValue instanceof String)) {
                                bodyValue = null;
                            }
                            String body = bodyValue != null ? StringsKt.trim((String) bodyValue).toString() : null;
                            if (body == null) {
                                body = "";
                            }
                            if (title.length() != 0) {
                                // The channels are created first, before the builder refers to one
                                // of them by id.
                                activity.createChannels();
                                // A tap opens the package's launch activity, or MainActivity when
                                // the package manager returns no launch intent.
                                Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                                if (launchIntent == null) {
                                    launchIntent = new Intent(activity, MainActivity.class);
                                }
                                // FLAG_ACTIVITY_SINGLE_TOP, so a tap reuses the activity if it is already on top.
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                // Request code 0 with FLAG_UPDATE_CURRENT makes every notification
                                // posted here share one PendingIntent, whose intent is refreshed
                                // on each show. FLAG_IMMUTABLE stops receivers from filling in or
                                // altering it.
                                PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                Object silentValue = notificationArgs.get("silent");
                                if (!(silentValue instanceof Boolean)) {
                                    silentValue = null;
                                }
                                Boolean silent = (Boolean) silentValue;
                                // Only a Boolean true for silent selects the silent channel.
                                // False, a missing value or a non-boolean uses the normal alert
                                // channel.
                                String channelId = Objects.equals(silent, Boolean.TRUE) ? "mquake_disaster_alerts_silent" : "mquake_disaster_alerts";
                                Notification.Builder builder = new Notification.Builder(activity, channelId);
                                builder.setSmallIcon(android.R.drawable.stat_notify_error).setContentTitle(title).setContentText(body).setStyle(new Notification.BigTextStyle().bigText(body)).setContentIntent(contentIntent).setAutoCancel(true);
                                Object onlyAlertOnceValue = notificationArgs.get("onlyAlertOnce");
                                if (!(onlyAlertOnceValue instanceof Boolean)) {
                                    onlyAlertOnceValue = null;
                                }
                                Boolean onlyAlertOnce = (Boolean) onlyAlertOnceValue;
                                // onlyAlertOnce is applied only when it is exactly true. The
                                // category is always alarm.
                                builder.setOnlyAlertOnce(Objects.equals(onlyAlertOnce, Boolean.TRUE)).setCategory("alarm").setVisibility(1);
                                Object liveUpdateValue = notificationArgs.get("liveUpdate");
                                if (!(liveUpdateValue instanceof Boolean)) {
                                    liveUpdateValue = null;
                                }
                                // liveUpdate makes the notification ongoing and undoes the
                                // auto-cancel set above, so a tap no longer removes it.
                                if (Objects.equals(liveUpdateValue, Boolean.TRUE)) {
                                    builder.setOngoing(true).setAutoCancel(false);
                                    if (Build.VERSION.SDK_INT >= 36) {
                                        // Promoted live-update setters are looked up reflectively; any failure is ignored.
                                        try {
                                            Method setShortCriticalText = builder.getClass().getMethod("setShortCriticalText", String.class);
                                            Object shortTextValue = notificationArgs.get("shortCriticalText");
                                            // shortCriticalText falls back to the title when it is
                                            // absent or not a String. If either reflective lookup
                                            // or call throws, the notification is still built and
                                            // posted; a setter that already ran keeps its effect.
                                            setShortCriticalText.invoke(builder, shortTextValue instanceof String ? (String) shortTextValue : title);
                                            builder.getClass().getMethod("setRequestPromotedOngoing", Boolean.TYPE).invoke(builder, Boolean.TRUE);
                                        } catch (Throwable ignored) {
                                        }
                                    }
                                }
                                Object urgentNotificationValue = notificationArgs.get("urgent");
                                if (!(urgentNotificationValue instanceof Boolean)) {
                                    urgentNotificationValue = null;
                                }
                                if (Objects.equals(urgentNotificationValue, Boolean.TRUE)) {
                                    // urgent set to true raises the priority to high; otherwise
                                    // the builder's default priority stays.
                                    builder.setPriority(Notification.PRIORITY_HIGH);
                                }
                                Object idValue = notificationArgs.get("id");
                                if (!(idValue instanceof Number)) {
                                    idValue = null;
                                }
                                Number id = (Number) idValue;
                                // A numeric id is narrowed with intValue. Without one, the title's
                                // hashCode becomes the id, so two shows with the same title and no
                                // id replace each other instead of stacking.
                                int notificationId = id != null ? id.intValue() : title.hashCode();
                                ((NotificationManager) activity.getSystemService("notification")).notify(notificationId, builder.build());
                                // shown turns true only after notify has returned, and it is the
                                // value this call answers.
                                shown = true;
                            }
                        }
                        result.success(Boolean.valueOf(shown));
                        break;
                    case "openSettings":
                        // Opens this app's page in the system notification settings, with the
                        // package named in the APP_PACKAGE extra, and answers null.
                        Intent settingsIntent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
                        activity.startActivity(settingsIntent);
                        result.success(null);
                        break;
                    case "cancel":
                        Object cancelArguments = call.arguments;
                        Map cancelArgs = cancelArguments instanceof Map ? (Map) cancelArguments : null;
                        if (cancelArgs == null) {
                            cancelArgs = Collections.EMPTY_MAP;
                        }
                        // A missing or non-numeric id cancels nothing. Either way, the call
                        // answers null.
                        Object cancelIdValue = cancelArgs.get("id");
                        Number cancelId = cancelIdValue instanceof Number ? (Number) cancelIdValue : null;
                        if (cancelId != null) {
                            ((NotificationManager) activity.getSystemService("notification")).cancel(cancelId.intValue());
                            result.success(null);
                            break;
                        } else {
                            result.success(null);
                            break;
                        }
                    default:
                        result.notImplemented();
                        return;
                }
                break;
            case 5:
                String alertMethod = call.method;
                // Dispatches on the hashCode of the method name. Each case confirms the exact name
                // with equals, so a different name that shares the hash still gets notImplemented.
                switch (alertMethod.hashCode()) {
                    case -161220423:
                        if (alertMethod.equals("canUseOverlay")) {
                            // Answers whether the app may currently draw over other apps.
                            result.success(Boolean.valueOf(Settings.canDrawOverlays(activity)));
                            break;
                        }
                        result.notImplemented();
                        break;
                    case 3529469:
                        if (alertMethod.equals("show")) {
                            Object overlayArguments = call.arguments;
                            Map overlayArgs = overlayArguments instanceof Map ? (Map) overlayArguments : null;
                            if (overlayArgs == null) {
                                overlayArgs = Collections.EMPTY_MAP;
                            }
                            // drill set to true skips the suppression check. Otherwise
                            // AppUtils.shouldSuppressOverlay can veto the overlay, and the call
                            // answers false. Once past the check, the answer is true even when
                            // showOverlay throws, because its failures are swallowed.
                            if (!Objects.equals(overlayArgs.get("drill"), Boolean.TRUE) && AppUtils.shouldSuppressOverlay(activity)) {
                                result.success(Boolean.FALSE);
                                break;
                            } else {
                                try {
                                    AppUtils.showOverlay(activity, overlayArgs);
                                } catch (Throwable ignored) {
                                }
                                result.success(Boolean.TRUE);
                                break;
                            }
                        } else {
                            result.notImplemented();
                            break;
                        }
                    case 405276905:
                        if (alertMethod.equals("openOverlaySettings")) {
                            // The overlay-permission settings screen is opened for this package
                            // only, named through a package: URI.
                            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + activity.getPackageName()));
                            try {
                                // If the settings screen cannot start, the failure is ignored and
                                // the call still answers null.
                                activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            } catch (Throwable ignored) {
                            }
                            result.success(null);
                            break;
                        } else {
                            result.notImplemented();
                            break;
                        }
                    case 773840908:
                        if (alertMethod.equals("openAutoStartSettings")) {
                            // Vendor auto-start screens are tried first; the first one that opens wins.
                            Iterable candidates = Arrays.asList(new Intent[]{new Intent("miui.intent.action.OP_AUTO_START").putExtra("package_name", activity.getPackageName()), new Intent("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", activity.getPackageName()), new Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.parse("package:" + activity.getPackageName()))});
                            // The standard app-details page comes last, as the generic fallback.
                            // If every candidate throws, nothing opens and the call still answers
                            // null.
                            Iterator candidateIterator = candidates.iterator();
                            while (true) {
                                if (!candidateIterator.hasNext()) {
                                    break;
                                }
                                Intent candidateIntent = (Intent) candidateIterator.next();
                                boolean started;
                                try {
                                    activity.startActivity(candidateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    started = true;
                                } catch (Throwable ignored) {
                                    started = false;
                                }
                                if (started) {
                                    break;
                                }
                            }
                            result.success(null);
                            break;
                        } else {
                            result.notImplemented();
                            break;
                        }
                    case 1530929416:
                        if (alertMethod.equals("openFullScreenSettings")) {
                            // On Android 14 or later this opens the full-screen-intent permission
                            // page for this package; older versions open the app's notification
                            // settings instead. A failure to start is ignored, and the call
                            // answers null.
                            Intent fullScreenIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ? new Intent("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT").setData(Uri.parse("package:" + activity.getPackageName())) : new Intent("android.settings.APP_NOTIFICATION_SETTINGS").putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
                            try {
                                activity.startActivity(fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            } catch (Throwable ignored) {
                            }
                            result.success(null);
                            break;
                        } else {
                            result.notImplemented();
                            break;
                        }
                    case 1640294845:
                        if (alertMethod.equals("syncConfig")) {
                            Object configArguments = call.arguments;
                            Map configArgs = configArguments instanceof Map ? (Map) configArguments : null;
                            if (configArgs == null) {
                                configArgs = Collections.EMPTY_MAP;
                            }
                            // Each flag is stored as true unless its argument is exactly
                            // Boolean.FALSE, so a missing key or a non-boolean keeps the feature
                            // on. Example: {autoStartEnabled: false} stores auto_start_enabled as
                            // false, while both full-screen flags become true. apply() writes
                            // asynchronously, so the answer can come before the disk write.
                            activity.getSharedPreferences("mquake_alert_prefs", 0).edit().putBoolean("auto_start_enabled", !Objects.equals(configArgs.get("autoStartEnabled"), Boolean.FALSE)).apply();
                            activity.getSharedPreferences("mquake_alert_prefs", 0).edit().putBoolean("eew_full_screen_enabled", !Objects.equals(configArgs.get("eewFullScreenEnabled"), Boolean.FALSE)).putBoolean("tsunami_full_screen_enabled", !Objects.equals(configArgs.get("tsunamiFullScreenEnabled"), Boolean.FALSE)).apply();
                            result.success(null);
                            break;
                        } else {
                            result.notImplemented();
                            break;
                        }
                    case 1671672458:
                        // Cancels the notification with id 3001, then sends a dismiss-action
                        // intent to EmergencyAlertActivity under request code 3002. CLEAR_TOP
                        // reaches an existing instance in the task instead of stacking another on
                        // top of it.
                        if (alertMethod.equals("dismiss")) {
                            ((NotificationManager) activity.getSystemService("notification")).cancel(3001);
                            Intent dismissIntent = new Intent(activity, EmergencyAlertActivity.class).setAction("jp.jalnodor.mquake.DISMISS_EMERGENCY_ALERT").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            try {
                                // A failed send is ignored, and the call still answers null.
                                PendingIntent.getActivity(activity, 3002, dismissIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT).send();
                            } catch (Throwable ignored) {
                            }
                            result.success(null);
                            break;
                        } else {
                            result.notImplemented();
                            break;
                        }
                    case 1745240011:
                        if (alertMethod.equals("canFullScreen")) {
                            // Before Android 14 the answer is always true. From 14 on, it is the
                            // NotificationManager's canUseFullScreenIntent result.
                            result.success(Boolean.valueOf(Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || ((NotificationManager) activity.getSystemService("notification")).canUseFullScreenIntent()));
                            break;
                        } else {
                            result.notImplemented();
                            break;
                        }
                    default:
                        result.notImplemented();
                        return;
                }
                break;
            case 6:
                String widgetMethod = call.method;
                // The payload must be a non-empty String that parses as a JSON object. Only then
                // is it stored under payload and the widgets refreshed. Anything else answers
                // false and leaves the stored payload unchanged. Example: "[1]" is valid JSON but
                // not an object, so JSONObject throws and the call answers false.
                if (widgetMethod.equals("update")) {
                    Object arguments = call.arguments;
                    String json = arguments instanceof String ? (String) arguments : null;
                    if (json == null || json.length() == 0) {
                        result.success(Boolean.FALSE);
                        break;
                    } else {
                        boolean valid;
                        try {
                            new JSONObject(json);
                            valid = true;
                        } catch (Throwable th) {
                            valid = false;
                        }
                        if (valid) {
                            activity.getSharedPreferences("mquake_home_widgets", 0).edit().putString("payload", json).apply();
                        }
                        if (valid) {
                            Coordinator.refreshWidgets(activity);
                        }
                        result.success(Boolean.valueOf(valid));
                        break;
                    }
                } else if (widgetMethod.equals("consumeLaunchTarget")) {
                    // launch_target is a read-once value: it is answered and then removed, so a
                    // second call answers null until a new target is stored.
                    SharedPreferences sharedPreferences = activity.getSharedPreferences("mquake_home_widgets", 0);
                    String launchTarget = sharedPreferences.getString("launch_target", null);
                    if (launchTarget != null) {
                        sharedPreferences.edit().remove("launch_target").apply();
                    }
                    result.success(launchTarget);
                    break;
                } else {
                    result.notImplemented();
                    return;
                }
            default:
                // Any handlerKind outside 0 to 6 lands here. start answers
                // background_start_failed, with the exception message, when startForegroundService
                // throws. stop answers true whether or not the service was running.
                String serviceMethod = call.method;
                if (serviceMethod.equals("start")) {
                    try {
                        activity.startForegroundService(new Intent(activity, MquakeForegroundService.class));
                        result.success(Boolean.TRUE);
                    } catch (Exception e) {
                        result.error("background_start_failed", "无法启动后台监测", e.getMessage());
                    }
                    break;
                } else if (serviceMethod.equals("stop")) {
                    activity.stopService(new Intent(activity, MquakeForegroundService.class));
                    result.success(Boolean.TRUE);
                    break;
                } else {
                    result.notImplemented();
                    return;
                }
        }
    }
}
