/*
 * Holds the mod library's settings, built through the nested Builder. The builder collects a debug
 * flag, an offline flag and two optional string handlers, and the private constructor copies them.
 * When a handler was never set, the non-null field defaults stay, so getNetHandler and
 * getStoreHandler never return null.
 */
package com.bilibili.lib.mod;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.lib.mod.utils.StringSuppliers;
import com.bilibili.lib.mod.utils.StringTransformers;

public class ModConfig {
    private @NonNull
    StringSuppliers.StringSupplier netHandler = new StringSuppliers.EmptyStringSupplier();
    private @NonNull
    StringTransformers.StringTransformer storeHandler = new StringTransformers.IdentityStringTransformer();
    private boolean isDebug;
    private boolean isOffline;

    private ModConfig(Builder builder) {
        isDebug = builder.debug;
        isOffline = builder.offline;
        // Null checks keep the empty-supplier and identity-transformer defaults when the builder
        // got no handler, including when null was passed to a setter despite the annotation.
        if (builder.netHandler != null) {
            netHandler = builder.netHandler;
        }
        if (builder.storeHandler != null) {
            storeHandler = builder.storeHandler;
        }
    }

    @NonNull
    public StringSuppliers.StringSupplier getNetHandler() {
        return netHandler;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isOffline() {
        return isOffline;
    }

    @NonNull
    public StringTransformers.StringTransformer getStoreHandler() {
        return storeHandler;
    }

    public static class Builder {
        private boolean debug;
        /**
         * No builder method changes this, so every config built here reports isOffline() as false.
         */
        private boolean offline = false;
        private @Nullable
        StringSuppliers.StringSupplier netHandler;
        private @Nullable
        StringTransformers.StringTransformer storeHandler;

        /**
         * Debug is the only value required up front; the handlers are optional and are chained on
         * before build().
         */
        public Builder(boolean debug) {
            this.debug = debug;
        }

        public Builder setNetHandler(@NonNull StringSuppliers.StringSupplier netHandler) {
            this.netHandler = netHandler;
            return this;
        }

        public Builder setStoreHandler(@NonNull StringTransformers.StringTransformer storeHandler) {
            this.storeHandler = storeHandler;
            return this;
        }

        public ModConfig build() {
            return new ModConfig(this);
        }
    }
}
