package com.bilibili.lib.fasthybrid.container;

import android.arch.lifecycle.LifecycleOwner;
import android.support.annotation.Nullable;

import com.bilibili.lib.fasthybrid.JumpParam;
import com.bilibili.lib.fasthybrid.packages.AppInfo;

/** An activity that shows a small app's pages: the app, the page on top and its context. */
public interface PageContainer extends LifecycleOwner {
    AppInfo getAppInfo();

    /** The page on top (its jump parameters), if any. */
    @Nullable
    JumpParam getCurrentPage();

    /** The context of the page on top, if any. */
    @Nullable
    HybridContext getHybridContext();

    /** Whether the container is between its creation and its destruction. */
    boolean isLifecycleValid();
}
