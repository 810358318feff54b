package com.bilibili.lib.fasthybrid.container;

import com.bilibili.lib.fasthybrid.uimodule.widget.ToolbarManager;

/** An activity with the app's toolbar. */
public interface ToolbarHost {
    ToolbarManager getToolbarManager();
}
