/*
 * Evaluates expressions typed into the Stetho console against one selected V8 engine and turns the
 * result into something printable. A special __switchApp("name") call selects the engine
 * registered under that task name and redirects console output to it. Otherwise the first
 * evaluation falls back to the provider's current engine.
 */
package com.bilibili.lib.v8.stetho;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.ErrorReporter2;

import com.bilibili.lib.v8.JNIV8Object;
import com.bilibili.lib.v8.V8Engine;
import com.facebook.stetho.inspector.console.RuntimeRepl;

class JsRuntimeRepl implements RuntimeRepl {
    private V8Engine currentEnv;

    @Nullable
    @Override
    public Object evaluate(@NonNull String expression) {
        try {
            if (expression.startsWith("__switchApp(")) {
                // Strips the prefix and opening quote, then the closing quote, paren and optional
                // semicolon: __switchApp("live") has length 19, so substring(13, 17) yields live.
                String task = expression.substring(13, expression.endsWith(";") ? expression.length() - 3 : expression.length() - 2);
                V8Engine env = V8EnvProvider.INSTANCE.getEnv(task);
                if (env != null) {
                    currentEnv = env;
                    JsConsole.switchApp(currentEnv);
                    return "---------------------------- switch app to " + task + " ----------------------------" + "\n" +
                            "---------------------------- switch app to " + task + " ----------------------------" + "\n" +
                            "---------------------------- switch app to " + task + " ----------------------------" + "\n" +
                            "---------------------------- switch app to " + task + " ----------------------------" + "\n" +
                            "---------------------------- switch app to " + task + " ----------------------------" + "\n";
                }
                return "can not find the app:" + task;
            }

            // The engine is chosen lazily, so engines registered after this REPL was created can
            // still be picked.
            if (currentEnv == null) {
                currentEnv = V8EnvProvider.INSTANCE.getCurrent();
                if (currentEnv != null) {
                    JsConsole.switchApp(currentEnv);
                }
            }

            if (currentEnv == null) {
                return "can not find active app";
            }

            Object result = currentEnv.runScriptSync(expression, SOURCE_NAME);
            // Stores the latest result as the global $_ so later expressions can refer to it.
            currentEnv.getGlobalObject().setV8Field("$_", result);

            if (result instanceof JNIV8Object) {
                return ((JNIV8Object) result).toJSON();
            }

            // An Exception result is printed as its message followed by one stack frame per line.
            if (result instanceof Exception) {
                Exception e = (Exception) result;
                return "\n" + e.getMessage() + "\n" +
                        TextUtils.join("\n", e.getStackTrace()) + "\n";
            }

            return result;
        } catch (Exception e) {
            ErrorReporter2.report(e);
            return e.getMessage();
        }
    }

    private static final String SOURCE_NAME = "chrome";
}
