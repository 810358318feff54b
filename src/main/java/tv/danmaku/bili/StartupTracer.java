/*
 * Times app startup with named performance spans: startInitTrace opens two spans, and
 * traceFirstDraw adds a one-shot pre-draw listener that stops one span and finishes tracing. Both
 * check the shared static flag.
 */
package tv.danmaku.bili;

import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import app.player.PerfTracer;

public final class StartupTracer {
    private static Boolean cachedFlag = null;
    private static boolean firstDrawPending = true;

    static void startInitTrace() {
        if (firstDrawPending) {
            PerfTracer.start("MainActivityInit");
            PerfTracer.start("MainFrameworkInit");
        }
    }

    // Ends the startup trace once, on the first pre-draw of the given view.
    public static void traceFirstDraw(@NonNull final View view) {
        if (firstDrawPending) {
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removing the listener first keeps later frames from stopping the span again.
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    PerfTracer.stop("MainActivityInit");
                    PerfTracer.finish();
                    Log.e("performance", "MainActivity onPreDraw");
                    // Returning true lets this first frame draw.
                    return true;
                }
            });
            // Cleared when the listener is added, before it fires, so later calls to either method
            // do nothing.
            firstDrawPending = false;
        }
    }
}
