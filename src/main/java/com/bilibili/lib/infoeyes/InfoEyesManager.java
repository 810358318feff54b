/*
 * Public entry point of the library. initialize wires the delegate into InfoEyesCore and records
 * the application context and whether the channel is "test". report and reportPairs wrap their
 * arguments in InfoEyesEventV2 objects and pass them to a lazily created EventDispatcher.
 * initialize must come before any reporting, because the dispatcher is built from the stored
 * context and core access throws until then.
 */
package com.bilibili.lib.infoeyes;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.bilibili.lib.infoeyes.v2.InfoEyesEventV2;

import java.util.ArrayList;

public class InfoEyesManager {
    @Nullable
    private static volatile InfoEyesManager instance;
    @Nullable
    private volatile EventDispatcher processor;

    private Context context;
    private boolean testMode;

    public static InfoEyesManager getInstance() {
        // The fast path reads the volatile field without locking, and the lock is taken only while
        // the instance is missing.
        if (instance != null) {
            return instance;
        }

        synchronized (InfoEyesManager.class) {
            if (instance == null) {
                instance = new InfoEyesManager();
            }
        }

        return instance;
    }

    /**
     * 请在Application的onCreate中调用此方法
     */
    public static void initialize(@NonNull Context context, @NonNull InfoEyesCore.InfoEyesDelegate delegate) {
        InfoEyesCore.initialize(delegate);
        InfoEyesManager manager = InfoEyesManager.getInstance();
        manager.context = context.getApplicationContext();
        // testMode is true only for a channel id of exactly "test"; it makes every event realtime
        // and changes the batch builder and the send mode.
        manager.testMode = "test".equals(delegate.getChannelId());
    }

    private InfoEyesManager() {
    }

    public final boolean isTestMode() {
        return testMode;
    }

    @Deprecated
    public void reportDeprecated(boolean async, String eventName, String... args) {
        // Never sends anything; it only logs the dropped event name when the config is realtime.
        if (InfoEyesCore.getInstance().getConfig().realtime) {
            Log.e("InfoEyesManager", "Use report2() instead! Event '" + eventName + "' is dropped.");
        }
    }

    @Deprecated
    public static void reportDeprecatedStatic(String eventName, String... args) {
    }

    /**
     * 数据上报
     *
     * @param realtime  是否立即发送
     * @param eventName 事件名字
     * @param args      事件参数
     */
    public void report(boolean realtime, String eventName, String... args) {
        // A null or empty name throws before any event is built.
        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("TaskId can't be empty");
        }
        dispatch(new InfoEyesEventV2(realtime, eventName, args));
    }

    public void reportPairs(boolean realtime, String eventName, Pair<String, String[]>[] data) {
        if (TextUtils.isEmpty(eventName)) {
            throw new IllegalArgumentException("TaskId can't be empty");
        }
        // An empty array returns without dispatching. Each pair becomes one event that shares the
        // name and the realtime flag, with pair.first and pair.second as its data.
        if (data.length == 0) return;

        ArrayList<InfoEyesEvent> events = new ArrayList<>();
        for (Pair<String, String[]> pair : data) {
            events.add(new InfoEyesEventV2(realtime, eventName, pair.first, pair.second));
        }
        dispatchAll(events);
    }

    private EventDispatcher getProcessor() {
        if (processor != null) {
            return processor;
        }

        // Locks on the class, the same monitor getInstance uses.
        synchronized (InfoEyesManager.class) {
            if (processor == null) {
                // Uses whatever context initialize stored, which is null if initialize never ran.
                processor = new EventDispatcher(context);
            }
        }
        return processor;
    }

    private void dispatch(InfoEyesEvent event) {
        EventDispatcher processor = getProcessor();
        processor.enqueueEvent(event);
    }

    private void dispatchAll(ArrayList<InfoEyesEvent> batch) {
        EventDispatcher processor = getProcessor();
        processor.enqueueBatch(batch);
    }
}
