package com.bilibili.lib.router;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.bilibili.base.ModuleBootstrap;

/**
 * Deprecated bootstrap base. Legacy handlers are adapted to ModuleBootstrap stages through
 * toCallback.
 */
@Deprecated
public abstract class LegacyRouteHandler extends ModuleBootstrap {
    /**
     * Handler that receives the module callbacks with a {@link Context}.
     */
    @Deprecated
    public static abstract class LegacyContextHandler extends LegacyRouteHandler {

        // Forwards the stage callbacks to this handler.
        ModuleBootstrap.Stage toCallback() {
            // Each call builds a new Stage. It maps init to onInitialize, onUiThread to onUiRoute
            // and onWorkerThread to onWorkerRoute, passing the context and module name through
            // unchanged.
            return new ModuleBootstrap.Stage() {
                @Override
                public void init(@NonNull Context context, @Nullable String module) {
                    LegacyContextHandler.this.onInitialize(context, module);
                }

                @Override
                public void onUiThread(@NonNull Context context, @Nullable String module) {
                    LegacyContextHandler.this.onUiRoute(context, module);
                }

                @Override
                public void onWorkerThread(@NonNull Context context, @Nullable String module) {
                    LegacyContextHandler.this.onWorkerRoute(context, module);
                }
            };
        }

        /**
         * Called on the UI thread.
         *
         * @param context the context.
         * @param module the module name.
         */
        @UiThread
        public abstract void onUiRoute(@NonNull Context context, @Nullable String module);

        /**
         * Called on a worker thread.
         *
         * @param context the context.
         * @param module the module name.
         */
        @WorkerThread
        public abstract void onWorkerRoute(@NonNull Context context, @Nullable String module);
    }

}
