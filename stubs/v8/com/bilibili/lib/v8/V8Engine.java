package com.bilibili.lib.v8;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the V8 JavaScript engine binding (libblv8), a native engine that can't load here.
 * An engine holds a global object whose fields the app sets; it runs no script: each script or
 * require hands its callback a {@link V8Exception} saying that there is no engine.
 */
public class V8Engine {

    public interface ValueCallback {
        void onReceiveValue(Object value);
    }

    public interface V8EngineStatusListener {
        void onReady();

        void onShutdown();

        void onUncaughtV8Exception(V8Exception exception);
    }

    /** The kinds of work that the engine hands to its JS thread's executor. */
    public enum ExecuteType {
        RUN_SCRIPT, TIME_OUT, STATUS_CHANGE_NOTIFY, OTHER
    }

    /** Runs the engine's work on the thread that the owner chooses. */
    public interface JSThreadExecutor {
        void executeOnJSThread(Runnable task, ExecuteType type);
    }

    public interface OOMHandler {
        void onOOM(String message, boolean fatal);
    }

    private static OOMHandler oomHandler;

    private final List<V8EngineStatusListener> listeners = new ArrayList<>();
    private final JNIV8GenericObject globalObject;
    private boolean shutdown;
    private boolean paused;
    private JSThreadExecutor jsThreadExecutor;

    public V8Engine(Application context, boolean isLazy, String v8flags, boolean legacySupport, Locale locale,
                    String appName, int version) {
        globalObject = new JNIV8GenericObject(this, 0, null);
    }

    public static void registerOOMHandler(OOMHandler handler) {
        oomHandler = handler;
    }

    public JNIV8GenericObject getGlobalObject() {
        return globalObject;
    }

    public void addStatusListener(V8EngineStatusListener listener) {
        listeners.add(listener);
    }

    public void removeStatusListener(V8EngineStatusListener listener) {
        listeners.remove(listener);
    }

    public void setNeedInspector(String name, boolean need) {
    }

    public void debug(boolean debug) {
    }

    public void pause() {
        paused = true;
    }

    public void unpause() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setJSThreadExecutor(JSThreadExecutor executor) {
        jsThreadExecutor = executor;
    }

    /** Hands the task to the owner's executor, or runs it at once without one. */
    public void runOnJSThread(Runnable task, ExecuteType type) {
        if (jsThreadExecutor != null) {
            jsThreadExecutor.executeOnJSThread(task, type == null ? ExecuteType.OTHER : type);
        } else {
            task.run();
        }
    }

    protected Object nativeRunScriptOnCurrentContext(String sourceName, String script) {
        throw new V8Exception("no V8 engine here: " + sourceName);
    }

    protected Object nativeRequireOnCurrentContext(String path) {
        throw new V8Exception("no V8 engine here: " + path);
    }

    public void runScript(String script, String name, ValueCallback callback) {
        if (callback != null) {
            callback.onReceiveValue(new V8Exception("no V8 engine here: " + name));
        }
    }

    public void require(String path, ValueCallback callback) {
        if (callback != null) {
            callback.onReceiveValue(new V8Exception("no V8 engine here: " + path));
        }
    }

    public void notifyV8Error(V8Exception e) {
        for (V8EngineStatusListener l : new ArrayList<>(listeners)) {
            l.onUncaughtV8Exception(e);
        }
    }

    public void shutdown() {
        if (shutdown) return;
        shutdown = true;
        for (V8EngineStatusListener l : new ArrayList<>(listeners)) {
            l.onShutdown();
        }
    }
}
