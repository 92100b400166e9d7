package unnamed;

import android.util.Log;

public final class Logger {
    /**
     * Logs the failure and returns; the caller answers false.
     */
    public static void fail(String message) {
        Log.e("mquake", message);
    }
}
