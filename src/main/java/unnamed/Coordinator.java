/*
 * Holds two unrelated helpers: a widget refresh that sends an update broadcast to each of this
 * package's widget providers, and a coroutine step in the suspend state-machine form. The step
 * keeps its progress in a StateMachineContinuation's label, owner and result fields.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class Coordinator {
    /**
     * Sends each home-screen widget provider of this package an update for its widgets.
     */
    public static void refreshWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            // Providers of other packages are skipped, and a provider with no placed widgets still
            // gets a broadcast carrying an empty id array.
            if (info.provider.getPackageName().equals(context.getPackageName())) {
                context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                        .setComponent(info.provider)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(info.provider)));
            }
        }
    }

    /**
     * One suspend step: the first call keeps the holder, posts its own resumption with value to
     * the main looper and suspends; StateMachineContinuation then resumes it at label 1, which
     * hands the value back to the caller's continuation.
     */
    public static Object resume(StateHolder holder, Object value, Continuation continuation) {
        final StateMachineContinuation state;
        // The sign bit marks a continuation re-entering this method; clearing it leaves the plain
        // label.
        if (continuation instanceof StateMachineContinuation
                && (((StateMachineContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            state = (StateMachineContinuation) continuation;
            state.label &= Integer.MAX_VALUE;
        } else {
            state = new StateMachineContinuation(continuation);
        }

        if (state.label == 0) {
            state.owner = holder;
            state.label = 1;
            // Posting instead of resuming inline lets this call return the suspended marker before
            // the caller is resumed.
            new Handler(Looper.getMainLooper()).post(() -> state.resumeWith(value));
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        }

        // On re-entry a failure result is rethrown; otherwise the stored result is handed back.
        ResultKt.throwOnFailure(state.result);
        return state.result;
    }
}
