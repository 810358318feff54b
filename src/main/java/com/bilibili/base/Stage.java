package com.bilibili.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A {@link ModuleBootstrap.Stage} whose initialization is {@link #onProcessStart}.
 */
public abstract class Stage extends ModuleBootstrap.Stage {

    public void onProcessStart(@NonNull Context context, @Nullable String processName) {
    }

    @Override
    public void onInitialize(@NonNull Context context, @Nullable String processName) {
        onProcessStart(context, processName);
    }
}
