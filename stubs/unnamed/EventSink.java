// Stand-in for a Flutter method channel on which the app calls Dart, which can't be had here: it
// keeps each call sent for the Dart side to read. No Dart answers, so the callback is not called.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class EventSink {
    public final String name;
    public final List<MethodCallRequest> sent = new ArrayList<>();

    public EventSink(String name) {
        this.name = name;
    }

    public void send(String method, Object arguments, ResultHandle callback) {
        this.sent.add(new MethodCallRequest(method, arguments));
    }
}
