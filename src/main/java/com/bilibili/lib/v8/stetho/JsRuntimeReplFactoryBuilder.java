/*
 * Produces a Stetho REPL factory whose newInstance creates a new JsRuntimeRepl on every call, so
 * each REPL tracks its own selected engine, starting from none.
 */
package com.bilibili.lib.v8.stetho;

import android.content.Context;
import android.support.annotation.NonNull;

import com.facebook.stetho.inspector.console.RuntimeRepl;
import com.facebook.stetho.inspector.console.RuntimeReplFactory;

public class JsRuntimeReplFactoryBuilder {
    private final Context mContext;

    public JsRuntimeReplFactoryBuilder(@NonNull Context context) {
        mContext = context;
    }

    public RuntimeReplFactory build() {
        return new RuntimeReplFactory() {
            @Override
            public RuntimeRepl newInstance() {
                return new JsRuntimeRepl();
            }
        };
    }

    private static final String SOURCE_NAME = "chrome";
}
