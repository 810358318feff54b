/*
 * Keeps a registry of V8 engines, by task name or unnamed, for the Stetho REPL and console to
 * choose from. Classes, variables and functions collected through the builder-style methods are
 * applied to each engine when it is registered, along with the JS console. They therefore reach
 * only engines registered after they were added. Named engines keep their registration order,
 * which decides which one getCurrent returns.
 */
package com.bilibili.lib.v8.stetho;

import android.support.annotation.NonNull;
import android.util.Log;

import com.bilibili.lib.v8.JNIV8Function;
import com.bilibili.lib.v8.JNIV8Object;
import com.bilibili.lib.v8.V8Engine;
import com.facebook.stetho.common.LogUtil;
import com.facebook.stetho.inspector.console.CLog;
import com.facebook.stetho.inspector.protocol.module.Console;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class V8EnvProvider {
    /**
     * Shared instance the REPL uses to look engines up.
     */
    public static final V8EnvProvider INSTANCE = new V8EnvProvider();

    private final Set<Class<? extends JNIV8Object>> mClasses = new HashSet<>();
    private final Map<String, Object> mVariables = new HashMap<>();
    private final Map<String, JNIV8Function> mFunctions = new HashMap<>();
    /**
     * Maps task name to engine in first-insertion order; registering a name again replaces the
     * engine but keeps its position.
     */
    private LinkedHashMap<String, V8Engine> map = new LinkedHashMap<>();
    /**
     * Engines registered without a task name, used by getCurrent only when no named engine is
     * found.
     */
    private ArrayList<V8Engine> unbound = new ArrayList<>();

    /**
     * Scope setup runs before the engine is stored, and a setup failure is logged rather than
     * thrown, so it does not stop registration. Naming an engine in a later call also removes it
     * from the unnamed list.
     */
    public void registerEnv(V8Engine engine, String taskName) {
        initJsScope(engine);
        if (taskName == null) {
            unbound.add(engine);
        } else {
            map.put(taskName, engine);
            unbound.remove(engine);
        }
    }

    public void unRegisterEnv(String taskName) {
        V8Engine engine = map.remove(taskName);
        if (engine != null)
            unbound.remove(engine);
    }

    public V8Engine getEnv(String taskName) {
        return map.get(taskName);
    }

    /**
     * Returns the first non-null engine in registration order, else the oldest unnamed engine,
     * else null when nothing is registered.
     */
    public V8Engine getCurrent() {
        for (String key : map.keySet()) {
            V8Engine env = map.get(key);
            if (env != null) return env;
        }
        return unbound.size() > 0 ? unbound.get(0) : null;
    }

    /**
     * Import a JNIV8Object class to be registered in engines set up later.
     *
     * @param clazz JNIV8Object class to register
     */
    @NonNull
    public V8EnvProvider importClass(@NonNull Class<? extends JNIV8Object> clazz) {
        mClasses.add(clazz);
        return this;
    }

    /**
     * Add variable which enable it to be used when inspect js scope
     *
     * @param key   Variable name
     * @param value The object can be accessed in javascript
     */
    public V8EnvProvider addVariable(@NonNull String key, Object value) {
        mVariables.put(key, value);
        return this;
    }

    /**
     * Add function which enable it to be used when inspect js scope
     *
     * @param name Function name
     * @param v8f  JNIV8Function exposed to javascript
     */
    @NonNull
    public V8EnvProvider addFunction(@NonNull String name, @NonNull JNIV8Function v8f) {
        mFunctions.put(name, v8f);
        return this;
    }

    /**
     * The steps run in a fixed order, and the first failure skips the rest, including choosing the
     * active console engine; the error goes to the log and to the Stetho console. When no engine
     * is active yet, the first one set up successfully becomes active.
     */
    private void initJsScope(V8Engine engine) {
        try {
            importClasses(engine);
            importConsole(engine);
            importVariables(engine);
            importFunctions(engine);
            // active app
            if (JsConsole.env == null)
                JsConsole.switchApp(engine);
        } catch (StethoJsException e) {
            final String message = String.format("%s\n%s", e.getMessage(), Log.getStackTraceString(e));
            LogUtil.e(e, message);
            CLog.writeToConsole(Console.MessageLevel.ERROR, Console.MessageSource.JAVASCRIPT, message);
        }
    }

    /**
     * Stops at the first class that fails to register and names it in the wrapped error.
     */
    private void importClasses(V8Engine engine) throws StethoJsException {
        for (Class<? extends JNIV8Object> clazz : mClasses) {
            String name = clazz.getName();
            try {
                engine.registerV8Class(clazz);
            } catch (Exception e) {
                throw new StethoJsException(e, "Failed to import class: %s", name);
            }
        }
    }

    private void importConsole(V8Engine engine) throws StethoJsException {
        try {
            JsConsole.injectJsConsole(engine);
        } catch (Exception e) {
            throw new StethoJsException(e, "Failed to setup javascript console");
        }
    }

    /**
     * All variables are set in one call, so a failure reports the whole map.
     */
    private void importVariables(V8Engine engine) throws StethoJsException {
        try {
            engine.getGlobalObject().setV8Fields(mVariables);
        } catch (Exception e) {
            throw new StethoJsException(e, "Failed to setup variable: %s", mVariables);
        }
    }

    private void importFunctions(V8Engine engine) throws StethoJsException {
        for (Map.Entry<String, JNIV8Function> entry : mFunctions.entrySet()) {
            String key = entry.getKey(); JNIV8Function v8f = entry.getValue();
            try {
                engine.getGlobalObject().setV8Field(key, v8f);
            } catch (Exception e) {
                throw new StethoJsException(e, "Failed to setup function: %s", key);
            }
        }
    }

    /**
     * String.format runs only when arguments are given, so a fixed message containing a percent
     * sign is kept as written.
     */
    private static class StethoJsException extends Exception {
        StethoJsException(Throwable cause, String message, Object... args) {
            super(args.length != 0 ? String.format(message, args) : message, cause);
        }
    }
}
