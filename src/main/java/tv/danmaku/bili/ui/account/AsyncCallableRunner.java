/*
 * Runs a Callable on a Bolts background thread and hands its outcome to a VerifyCallback on the UI
 * thread: a faulted task goes to onError, any other to onSuccess.
 */
package tv.danmaku.bili.ui.account;

import bolts.Continuation;
import bolts.Task;

import java.util.concurrent.Callable;

public class AsyncCallableRunner {

    public static <T> void runWithCallback(Callable<T> callable, final BaseAccountVerifyActivity.VerifyCallback<T> callback) {
        Task.callInBackground(callable).continueWith(new Continuation<T, Void>() {
            @Override
            public Void then(Task<T> task) throws Exception {
                // Checked on the UI thread after the work ends, so a callback that was cancelled
                // meanwhile, or is null, receives nothing.
                if (callback != null && !callback.isCancelled()) {
                    if (task.isFaulted()) {
                        callback.onError(task.getError());
                    } else {
                        callback.onSuccess(task.getResult());
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
