/*
 * Abstract contract to run work on a background thread, post work to the main thread, and check
 * the current thread.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class TaskExecutor {

    public abstract void executeOnBackground(@NonNull Runnable runnable);

    public abstract void postToMainThread(@NonNull Runnable runnable);

    public abstract boolean isMainThread();
}
