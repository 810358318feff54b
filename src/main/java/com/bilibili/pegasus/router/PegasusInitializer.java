/*
 * Bootstraps the module when it initializes. It registers the feed manager, installs a
 * LaunchStateTracker as the ActivityBridge delegate, and sets an anonymous StateObserver that
 * overrides nothing, leaving every callback at its default behavior.
 */
package com.bilibili.pegasus.router;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.ActivityBridge;
import app.player.LaunchStateTracker;
import app.player.ObserverHolder;
import app.player.StateObserver;

import com.bilibili.base.ModuleBootstrap;
import com.bilibili.pegasus.api.PegasusFeedManager;

public class PegasusInitializer extends ModuleBootstrap {

    @Override
    public void onInitialize(@NonNull Context context, @Nullable String processName) {
        PegasusFeedManager.getInstance().register();

        ActivityBridge.setDelegate(new LaunchStateTracker());

        ObserverHolder.setObserver(new StateObserver() {});
    }
}
