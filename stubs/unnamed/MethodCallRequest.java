// Stand-in for the Flutter engine's method call, which can't be had here: a method name and its
// arguments.
package unnamed;

public final class MethodCallRequest {
    public final String method;
    public final Object arguments;

    public MethodCallRequest(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
