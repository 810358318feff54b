/*
 * Builds a JS console object whose methods all pass their arguments to one shared logging routine,
 * then installs it as the engine's global console. Each method maps to a Stetho console message
 * level and returns null to JS; info, assert and trace all use the LOG level. A static active
 * engine, set through switchApp, filters the output. Only the engine selected there produces
 * messages, so with several engines registered the inspector shows one app at a time. The
 * formatted text goes to the Stetho console when a peer is connected, and to the debug log
 * otherwise.
 */
package com.bilibili.lib.v8.stetho;

import com.bilibili.lib.v8.JNIV8Function;
import com.bilibili.lib.v8.JNIV8GenericObject;
import com.bilibili.lib.v8.V8Engine;
import com.facebook.stetho.common.LogRedirector;
import com.facebook.stetho.inspector.console.CLog;
import com.facebook.stetho.inspector.console.ConsolePeerManager;
import com.facebook.stetho.inspector.protocol.module.Console;

public class JsConsole {
    /**
     * The engine whose console output is shown; switchApp writes it and log reads it to drop
     * messages from every other engine.
     */
    static V8Engine env;

    public static void injectJsConsole(final V8Engine engine) {
        JNIV8GenericObject console = JNIV8GenericObject.Create(engine);
        console.setV8Field("log", JNIV8Function.Create(engine, new JNIV8Function.Handler() {
            @Override
            public Object Callback(Object thisObject, Object[] args) {
                // The engine is the captured one, so a detached call with any receiver still logs.
                log(engine, Console.MessageLevel.LOG, args);
                return null;
            }
        }));
        console.setV8Field("debug", JNIV8Function.Create(engine, new JNIV8Function.Handler() {
            @Override
            public Object Callback(Object receiver, Object[] args) {
                log(engine, Console.MessageLevel.DEBUG, args);
                return null;
            }
        }));
        console.setV8Field("info", JNIV8Function.Create(engine, new JNIV8Function.Handler() {
            @Override
            public Object Callback(Object receiver, Object[] args) {
                log(engine, Console.MessageLevel.LOG, args);
                return null;
            }
        }));
        console.setV8Field("error", JNIV8Function.Create(engine, new JNIV8Function.Handler() {
            @Override
            public Object Callback(Object receiver, Object[] args) {
                log(engine, Console.MessageLevel.ERROR, args);
                return null;
            }
        }));
        console.setV8Field("warn", JNIV8Function.Create(engine, new JNIV8Function.Handler() {
            @Override
            public Object Callback(Object receiver, Object[] args) {
                log(engine, Console.MessageLevel.WARNING, args);
                return null;
            }
        }));
        console.setV8Field("assert", JNIV8Function.Create(engine, new JNIV8Function.Handler() {
            @Override
            public Object Callback(Object receiver, Object[] args) {
                log(engine, Console.MessageLevel.LOG, args);
                return null;
            }
        }));
        console.setV8Field("trace", JNIV8Function.Create(engine, new JNIV8Function.Handler() {
            @Override
            public Object Callback(Object receiver, Object[] args) {
                log(engine, Console.MessageLevel.LOG, args);
                return null;
            }
        }));
        // The console is published only after all seven methods are attached.
        engine.getGlobalObject().setV8Field("console", console);
    }

    static synchronized void switchApp(V8Engine env) {
        JsConsole.env = env;
    }

    /**
     * Messages are dropped until switchApp selects this engine; for example, with engines A and B
     * registered and env set to B, console.log in A prints nothing.
     */
    private static void log(V8Engine engine, Console.MessageLevel level, Object[] argList) {
        if (engine != env) {
            return;
        }
        String message = JsFormat.parse(argList);
        // When no Stetho console peer is connected, the text falls back to the debug log under the
        // tag CLog.
        if (ConsolePeerManager.getInstanceOrNull() == null) {
            LogRedirector.d("CLog", message);
        } else {
            CLog.writeToConsole(level, Console.MessageSource.JAVASCRIPT, message);
        }
    }
}
