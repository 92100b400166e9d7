// Stand-in for the Flutter engine's reply to Dart, which can't be had here: it keeps the last
// answer and counts the answers for the Dart side to read.
package unnamed;

public class ResultSender implements ResultHandle {
    public int answers;
    public Object value;
    public String errorCode;
    public boolean notImplemented;

    @Override
    public void success(Object result) {
        this.answers++;
        this.value = result;
    }

    @Override
    public void error(String code, String message, Object details) {
        this.answers++;
        this.errorCode = code;
        // details is dropped here, whereas Flutter passes it to Dart in PlatformException.
        this.value = message;
    }

    @Override
    public void notImplemented() {
        this.answers++;
        this.notImplemented = true;
    }
}
