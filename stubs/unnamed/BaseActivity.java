// Stand-in for the Flutter engine's activity, which can't be had here: it keeps the channels that
// the app registers by name and lets the Dart side call one. It runs no Dart and draws nothing.
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends Activity {
    public final Map<String, PluginMethodHandler> channels = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.configureChannels();
    }

    /**
     * Called once from onCreate, where the app registers its channels.
     */
    protected abstract void configureChannels();

    public final void register(String channel, PluginMethodHandler handler) {
        this.channels.put(channel, handler);
    }

    /**
     * What the Dart side does: calls a method on a registered channel.
     */
    public final void call(String channel, String method, Object arguments, ResultHandle result) {
        // An unregistered channel throws NullPointerException here, whereas in Flutter the Dart
        // caller gets a MissingPluginException.
        this.channels.get(channel).onMethodCall(new MethodCallRequest(method, arguments), result);
    }
}
