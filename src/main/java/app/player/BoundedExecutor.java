package app.player;

import android.os.Handler;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * Runs each task on the thread of the given handler, so callbacks handed this executor stay bound
 * to that thread.
 */
public class BoundedExecutor implements Executor {
    private final Handler handler;

    public BoundedExecutor(@NonNull Handler handler) {
        this.handler = handler;
    }

    @Override
    public void execute(@NonNull Runnable command) {
        if (handler.getLooper().getThread() == Thread.currentThread()) {
            command.run();
        } else {
            handler.post(command);
        }
    }
}
