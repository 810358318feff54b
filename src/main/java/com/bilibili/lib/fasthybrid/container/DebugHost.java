package com.bilibili.lib.fasthybrid.container;

import android.support.annotation.Nullable;
import android.widget.FrameLayout;

import com.bilibili.lib.fasthybrid.uimodule.widget.ToolbarManager;

/** A page that shows the developer tools: their container and the app's toolbar. */
public interface DebugHost {
    @Nullable
    FrameLayout getDevContainerView();

    @Nullable
    ToolbarManager getToolbarHost();

    /** The client id of the app shown. */
    String getClientID();
}
