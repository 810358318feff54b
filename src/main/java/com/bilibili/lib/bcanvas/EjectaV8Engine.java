/*
 * A V8Engine whose global requestAnimationFrame, process.nextTick and cancelAnimationFrame forward
 * to a renderer held weakly. attachRenderer stores that renderer and installs a JS-thread
 * executor, which decides per task whether to run it at once, post it to the view or queue it on
 * the renderer. getJsBridge lazily builds one EjectaGlobalsInstaller once a renderer is attached.
 * Until a renderer is attached, requestAnimationFrame returns -1 and the executor drops submitted
 * tasks.
 */
package com.bilibili.lib.bcanvas;

import android.app.Application;
import android.content.Context;

import com.bilibili.lib.v8.JNIObject;
import com.bilibili.lib.v8.JNIV8Function;
import com.bilibili.lib.v8.JNIV8GenericObject;
import com.bilibili.lib.v8.V8Engine;
import com.bilibili.lib.v8.V8Exception;

import java.lang.ref.WeakReference;
import java.util.Locale;

import tv.danmaku.android.log.BLog;

/**
 * EjectaV8Engine
 * extends V8Engine
 */
public class EjectaV8Engine extends V8Engine {

    static {
        JNIObject.registerClass(EjectaV8Engine.class);
    }

    private EjectaGlobalsInstaller jsBridge;

    /**
     * Held weakly so the engine does not keep the renderer alive. It holds no renderer until
     * attachRenderer is called.
     */
    private WeakReference<EjectaRenderer> rendererRef = new WeakReference<>(null);

    private Context context;

    public EjectaV8Engine(Application context, boolean isLazy, String v8flags, boolean legacySupport, Locale locale, String appName, int version) throws Exception {
        super(context, isLazy, v8flags, legacySupport, locale, appName, version);
        this.context = context;
        // Returns the handle from renderer.postTask, or -1 when the renderer is missing or
        // collected, or when the first argument is not a function.
        JNIV8Function requestAnimationFrame = JNIV8Function.Create(this, new JNIV8Function.Handler() {
            @Override
            public Object Callback(Object receiver, final Object[] args) {
                EjectaRenderer renderer = rendererRef.get();
                if (renderer != null) {
                    if (args.length >= 1) {
                        if (JNIV8Function.class.isInstance(args[0])) {
                            return renderer.postTask(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ((JNIV8Function)args[0]).callAsV8Function();
                                    } catch (V8Exception v8Exception) {
                                        notifyV8Error(v8Exception);
                                    }
                                }
                            });
                        }
                    }
                    return -1;
                } else {
                    return -1;
                }
            }
        });
        // process.nextTick shares the requestAnimationFrame function, so its callbacks also go
        // through renderer.postTask. The cast expects the global object to already have a process
        // object.
        JNIV8GenericObject p = (JNIV8GenericObject) getGlobalObject().getV8Field("process");
        p.setV8Field(
                "nextTick",
                requestAnimationFrame
        );
        getGlobalObject().setV8Field(
                "requestAnimationFrame",
                requestAnimationFrame
        );
        getGlobalObject().setV8Field(
                "cancelAnimationFrame",
                JNIV8Function.Create(this, new JNIV8Function.Handler() {
                    @Override
                    public Object Callback(Object receiver, Object[] args) {
                EjectaRenderer renderer = rendererRef.get();
                if (renderer != null) {
                    if (args.length >= 1) {
                        if (Double.class.isInstance(args[0])) {
                            renderer.removeTask(((Double)args[0]).longValue());
                        }
                    }
                }
                return null;
            }
        }));
    }

    /**
     * Called by EjectaGLSurfaceView.
     *
     * @param renderer EjectaRenderer
     */
    void attachRenderer(EjectaRenderer renderer) {
        if (renderer != null) {
            rendererRef = new WeakReference<>(renderer);
            // Runs the task inline only when the renderer is ready and the type is neither
            // TIME_OUT nor RUN_SCRIPT. Otherwise STATUS_CHANGE_NOTIFY goes to the view and every
            // other type to the renderer queue, so RUN_SCRIPT is queued even on a ready renderer.
            // Tasks are dropped once the renderer has been collected.
            this.setJSThreadExecutor(new JSThreadExecutor() {

                @Override
                public void executeOnJSThread(Runnable delayTask, ExecuteType type) {
                    EjectaRenderer renderer = rendererRef.get();
                    if (renderer != null) {
                        if (renderer.isReady() && type != ExecuteType.TIME_OUT && type != ExecuteType.RUN_SCRIPT) {
                            delayTask.run();
                        } else {
                            if (type == ExecuteType.STATUS_CHANGE_NOTIFY) {
                                renderer.postToView(delayTask);
                            } else {
                                renderer.queueTask(delayTask);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the renderer's dispatchEvent result, or false when no renderer is attached.
     */
    public boolean setFrameRate(int fps) {
        EjectaRenderer renderer = rendererRef.get();
        if (renderer != null) {
            return renderer.dispatchEvent(fps);
        }
        return false;
    }

    /**
     * The bridge is cached only when it is built successfully, so a call made before
     * attachRenderer returns null and a later call can still build it; building it installs the
     * globals and can throw IllegalStateException.
     */
    public EjectaGlobalsInstaller getJsBridge() {
        if (jsBridge != null) {
            return jsBridge;
        }
        EjectaRenderer renderer = rendererRef.get();
        if (renderer == null) {
            BLog.w("IllegalState!!! EjectaV8Engine is not attach to EjectaGLSurfaceView");
            return null;
        }
        jsBridge = new EjectaGlobalsInstaller(context, this, renderer);
        return jsBridge;
    }

    @Override
    public void notifyV8Error(V8Exception e) {
        super.notifyV8Error(e);
    }

    /**
     * Runs in the current context, so callers must enter the intended one first, as
     * EjectaGlobalsInstaller does.
     */
    Object runScriptOnCurrentContext(String sourceName, String script) {
        return nativeRunScriptOnCurrentContext(sourceName, script);
    }

    Object requireOnCurrentContext(String path) {
        return nativeRequireOnCurrentContext(path);
    }
}
