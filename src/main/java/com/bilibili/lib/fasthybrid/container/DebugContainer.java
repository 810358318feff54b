package com.bilibili.lib.fasthybrid.container;

import android.support.annotation.Nullable;
import android.widget.FrameLayout;

/** A page that holds views over its content (the developer tools, a game's buttons). */
public interface DebugContainer {
    @Nullable
    FrameLayout getDevUIContainer();
}
