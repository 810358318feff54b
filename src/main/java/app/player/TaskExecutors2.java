package app.player;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's two executors for tasks and data sources: a background pool, and the main (UI) thread,
 * which runs a task at once when called on it and posts it otherwise.
 */
public final class TaskExecutors2 {

    private static final Executor UI = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(@NonNull Runnable command) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                command.run();
            } else {
                handler.post(command);
            }
        }
    };

    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(r, "task-" + count.incrementAndGet());
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    });

    private TaskExecutors2() {
    }

    // ---- the main thread ----

    public static Executor uiExecutor() {
        return UI;
    }

    public static Executor getUiExecutor() {
        return UI;
    }

    public static Executor uiThread() {
        return UI;
    }

    public static Executor mainThread() {
        return UI;
    }

    public static Executor mainThreadExecutor() {
        return UI;
    }

    public static Executor getMainExecutor() {
        return UI;
    }

    public static Executor callbackExecutor() {
        return UI;
    }

    public static Executor getCallbackExecutor() {
        return UI;
    }

    public static Executor getInstance() {
        return UI;
    }

    // ---- the background pool ----

    public static ExecutorService getExecutorService() {
        return BACKGROUND;
    }

    public static Executor executor() {
        return BACKGROUND;
    }

    public static Executor getExecutor() {
        return BACKGROUND;
    }

    public static Executor defaultExecutor() {
        return BACKGROUND;
    }

    public static Executor backgroundExecutor() {
        return BACKGROUND;
    }
}
