// Stand-in for the Flutter engine's method-call result type, which can't be had here.
package unnamed;

public interface ResultHandle {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
