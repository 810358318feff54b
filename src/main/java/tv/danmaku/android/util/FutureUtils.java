/*
 * Blocks on a Future and returns its value, turning interruption, failure and cancellation into a
 * null result. The timed variant still lets a TimeoutException reach the caller.
 */
package tv.danmaku.android.util;

import android.support.annotation.Nullable;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FutureUtils {
    @Nullable
    public static <T> T await(Future<T> future) {
        // A future that completes with null also yields null, so callers cannot tell that apart
        // from a failure.
        T res = null;
        try {
            res = future.get();
        } catch (InterruptedException | ExecutionException | CancellationException ignored) {
        }
        return res;
    }

    @Nullable
    public static <T> T awaitWithTimeout(Future<T> future, long timeoutMs) throws TimeoutException {
        T res = null;
        try {
            // Waits at most timeoutMs milliseconds; only a TimeoutException escapes this method.
            res = future.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | CancellationException ignored) {
        }
        return res;
    }
}
