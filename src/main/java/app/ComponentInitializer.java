package app;

import android.content.Context;

import com.bilibili.base.ipc.ActivityStateManager;

import tv.danmaku.bili.utils.CrashReporter;

/**
 * The main process's cross-process component: the activity counts that ActivityStateManager keeps
 * for the processes (the web process does the same in its start). An error of one of its listeners
 * goes to the crash reporter, and the counting goes on.
 */
public final class ComponentInitializer {

    private ComponentInitializer() {
    }

    public static void init(Context context) {
        ActivityStateManager.getInstance().init2(context, CrashReporter::reportError);
    }
}
