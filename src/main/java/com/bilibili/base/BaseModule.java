package com.bilibili.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A named, versioned module; its bootstrap runs at {@link ModuleBootstrap#start()}.
 */
public abstract class BaseModule {
    @NonNull
    public final String name;
    public final int version;
    @Nullable
    public final ModuleBootstrap bootstrap;

    protected BaseModule(@NonNull String name, int version, @Nullable ModuleBootstrap bootstrap) {
        this.name = name;
        this.version = version;
        this.bootstrap = bootstrap;
        ModuleBootstrap.register(bootstrap);
    }
}
