/*
 * Sets up a separate open-data JavaScript context inside the renderer and fills its global object.
 * requestAnimationFrame and cancelAnimationFrame run on the renderer's task queue, and bl_ext
 * offers a network check and an uptime clock. runScript and requireScript run on the JS thread,
 * enter that context first, report V8 errors to the engine, and pass the result or the exception
 * to an optional callback. The constructor installs the globals, so construction throws
 * IllegalStateException when the context has no global object.
 */
package com.bilibili.lib.bcanvas;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.bilibili.lib.v8.JNIV8Function;
import com.bilibili.lib.v8.JNIV8GenericObject;
import com.bilibili.lib.v8.V8Engine;
import com.bilibili.lib.v8.V8Exception;

/**
 * Installs globals into the open data context.
 */

public class EjectaGlobalsInstaller {

    private EjectaV8Engine engine;

    private EjectaRenderer renderer;

    private Context context;

    public EjectaGlobalsInstaller(Context context, EjectaV8Engine engine, EjectaRenderer renderer) {
        this.engine = engine;
        this.renderer = renderer;
        this.context = context;

        installGlobals();
    }

    /**
     * The open-data context is entered on every call, because the engine runs the script in
     * whatever context is current. The callback receives either the script result or the
     * V8Exception object, and may be null.
     */
    public void runScript(final String name, final String script, final V8Engine.ValueCallback callback) {
        this.engine.runOnJSThread(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    renderer.enterOpenDataContext();
                    result = EjectaGlobalsInstaller.this.engine.runScriptOnCurrentContext(name, script);
                } catch (V8Exception e) {
                    result = e;
                    engine.notifyV8Error(e);
                }
                if (callback != null) {
                    callback.onReceiveValue(result);
                }
            }
        }, null);
    }

    /**
     * Same flow as runScript, but it loads a module by path within the open-data context.
     */
    public void requireScript(final String path, final V8Engine.ValueCallback callback) {
        this.engine.runOnJSThread(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                try {
                    renderer.enterOpenDataContext();
                    result = EjectaGlobalsInstaller.this.engine.requireOnCurrentContext(path);
                } catch (V8Exception e) {
                    result = e;
                    engine.notifyV8Error(e);
                }
                if (callback != null) {
                    callback.onReceiveValue(result);
                }
            }
        }, null);
    }

    public JNIV8GenericObject getDataContext() {
        return this.renderer.getOpenDataGlobalObject();
    }

    /**
     * The context must be initialized and entered before its global object is read; a null global
     * means setup failed, and nothing is installed.
     */
    public void installGlobals() {
        this.renderer.initOpenDataContext();
        this.renderer.enterOpenDataContext();
        JNIV8GenericObject global = this.renderer.getOpenDataGlobalObject();
        if (global == null) {
            throw new IllegalStateException("open data context init failed");
        } else {

            // Returns the handle from renderer.postTask, or -1 when there is no renderer or the
            // first argument is not a function; errors thrown by the callback are passed to the
            // engine.
            global.setV8Field("requestAnimationFrame", JNIV8Function.Create(this.engine, new JNIV8Function.Handler() {
                @Override
                public Object Callback(Object receiver, final Object[] args) {
                    if (renderer != null) {
                        if (args.length >= 1) {
                            if (JNIV8Function.class.isInstance(args[0])) {
                                return renderer.postTask(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            ((JNIV8Function) args[0]).callAsV8Function();
                                        } catch (V8Exception v8Exception) {
                                            engine.notifyV8Error(v8Exception);
                                        }
                                    }
                                });
                            }
                        }
                    }
                    return -1;
                }
            }));

            global.setV8Field("cancelAnimationFrame", JNIV8Function.Create(this.engine, new JNIV8Function.Handler() {
                @Override
                public Object Callback(Object receiver, final Object[] args) {
                    if (renderer != null) {
                        if (args.length >= 1) {
                            // Only a handle that arrives as a Double is honoured; it is truncated
                            // with longValue, and any other argument is ignored.
                            if (Double.class.isInstance(args[0])) {
                                renderer.removeTask(((Double)args[0]).longValue());
                            }
                        }
                    }
                    return null;
                }
            }));



            JNIV8GenericObject bl = JNIV8GenericObject.Create(this.engine);
            bl.setV8Field("isOnline", JNIV8Function.Create(this.engine, new JNIV8Function.Handler() {
                @Override
                public Object Callback(Object receiver, final Object[] args) {
                    // Returns false when there is no connectivity service, no active network, or
                    // the active network is not available.
                    ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (manager == null) {
                        return false;
                    } else {
                        NetworkInfo info = manager.getActiveNetworkInfo();
                        if (info == null || !info.isAvailable()) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                }
            }));

            bl.setV8Field("performanceNow", JNIV8Function.Create(this.engine, new JNIV8Function.Handler() {
                @Override
                public Object Callback(Object receiver, final Object[] args) {
                    // Whole milliseconds since boot, not counting deep sleep, so values are
                    // integers rather than fractional times.
                    return SystemClock.uptimeMillis();
                }
            }));

            global.setV8Field("bl_ext", bl);
        }
    }
}
