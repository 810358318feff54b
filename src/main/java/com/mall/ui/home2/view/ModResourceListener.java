/*
 * A shared, stateless listener for mod resource updates that relays each update callback to a
 * static hook in ResourceHooks or UpdateHooks, passing itself along with the callback's arguments.
 * The private constructor leaves INSTANCE as the only object. A ready resource goes to
 * HomeFragmentV2.ignoreResource instead of a hook.
 */
package com.mall.ui.home2.view;

import app.player.ModUpdateInfo;

import com.bilibili.lib.mod.ModResource;
import com.bilibili.lib.mod.ModResourceClient;
import com.bilibili.lib.mod.ResourceHooks;
import com.bilibili.lib.mod.UpdateHooks;
import com.bilibili.lib.mod.ModIndex;
import com.bilibili.lib.mod.ModRatio;

final class ModResourceListener implements ModResourceClient.ModResourceUpdateListener {

    static final ModResourceClient.ModResourceUpdateListener INSTANCE = new ModResourceListener();

    private ModResourceListener() {
    }

    @Override
    public void onFail(ModUpdateInfo modUpdateInfo, ModIndex modIndex) {
        // A failure is relayed as onQueryComplete, carrying both the update info and the index.
        ResourceHooks.onQueryComplete(this, modUpdateInfo, modIndex);
    }

    @Override
    public void onFinish(ModUpdateInfo modUpdateInfo) {
        UpdateHooks.onUpdateCancel(this, modUpdateInfo);
    }

    @Override
    public void onProgress(String first, String second) {
        ResourceHooks.onResourceRemoved(this, first, second);
    }

    @Override
    public void onResourceReady(ModResource resource) {
        HomeFragmentV2.ignoreResource(resource);
    }

    @Override
    public void onStart(ModUpdateInfo updateInfo) {
        UpdateHooks.onUpdateStart(this, updateInfo);
    }

    @Override
    public void onResult(ModUpdateInfo modUpdateInfo, ModRatio modRatio) {
        UpdateHooks.onUpdateError(this, modUpdateInfo, modRatio);
    }

    @Override
    public void onStatus(String first, String second) {
        ResourceHooks.onResourceAdded(this, first, second);
    }

    @Override
    public boolean shouldRetry() {
        // The retry decision is whatever UpdateHooks.isUpdateEnabled reports for this listener.
        return UpdateHooks.isUpdateEnabled(this);
    }

}
