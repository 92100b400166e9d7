// Stand-in for the Flutter engine's method-call handler type, which can't be had here.
package unnamed;

public interface PluginMethodHandler {
    void onMethodCall(MethodCallRequest call, ResultHandle result);
}
