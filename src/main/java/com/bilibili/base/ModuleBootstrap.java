package com.bilibili.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * What a module runs when the process starts. A module hands its bootstrap to {@link BaseModule};
 * {@link #start()} then initializes every bootstrap handed in so far, once each, in the order they
 * came: {@link #onInitialize} on the calling thread and, for a {@link Stage}, the UI setup on the
 * main thread and the worker setup on a worker thread.
 */
public abstract class ModuleBootstrap {
    private static final List<ModuleBootstrap> sPending = new ArrayList<>();

    private boolean mStarted;

    static void register(@Nullable ModuleBootstrap bootstrap) {
        if (bootstrap != null) {
            synchronized (sPending) {
                if (!sPending.contains(bootstrap)) {
                    sPending.add(bootstrap);
                }
            }
        }
    }

    /** Initializes the bootstraps handed in and not yet started. */
    public static void start() {
        Context context = BiliContext.getApplication();
        if (context == null) {
            return;
        }
        String process = BiliContext.getProcessName();
        while (true) {
            List<ModuleBootstrap> batch;
            synchronized (sPending) {
                if (sPending.isEmpty()) {
                    return;
                }
                batch = new ArrayList<>(sPending);
                sPending.clear();
            }
            for (ModuleBootstrap b : batch) {
                b.dispatch(context, process);
            }
        }
    }

    /** Starts this bootstrap now, once, as {@link #start()} starts those handed in. */
    public final void start(@NonNull Context context, @Nullable String processName) {
        dispatch(context, processName);
    }

    void dispatch(@NonNull Context context, @Nullable String processName) {
        synchronized (this) {
            if (mStarted) {
                return;
            }
            mStarted = true;
        }
        onInitialize(context, processName);
    }

    public void onInitialize(@NonNull Context context, @Nullable String processName) {
    }

    /**
     * A bootstrap with UI and worker setup steps after the initialization.
     */
    public abstract static class Stage extends ModuleBootstrap {

        @Override
        void dispatch(@NonNull final Context context, @Nullable final String processName) {
            synchronized (this) {
                if (isStarted()) {
                    return;
                }
                markStarted();
            }
            init(context, processName);
            Runnable ui = new Runnable() {
                @Override
                public void run() {
                    onUiThread(context, processName);
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ui.run();
            } else {
                new Handler(Looper.getMainLooper()).post(ui);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onWorkerThread(context, processName);
                }
            }, "bootstrap-" + getClass().getSimpleName()).start();
        }

        public void onUiSetup(@NonNull Context context, @Nullable String processName) {
        }

        public void onWorkerSetup(@NonNull Context context, @Nullable String processName) {
        }

        /** The initialization step; runs {@link #onInitialize}. */
        public void init(@NonNull Context context, @Nullable String processName) {
            onInitialize(context, processName);
        }

        /** The UI step, on the main thread; runs {@link #onUiSetup}. */
        public void onUiThread(@NonNull Context context, @Nullable String processName) {
            onUiSetup(context, processName);
        }

        /** The worker step, off the main thread; runs {@link #onWorkerSetup}. */
        public void onWorkerThread(@NonNull Context context, @Nullable String processName) {
            onWorkerSetup(context, processName);
        }
    }

    boolean isStarted() {
        return mStarted;
    }

    void markStarted() {
        mStarted = true;
    }
}
