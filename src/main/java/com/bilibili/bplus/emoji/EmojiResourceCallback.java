/*
 * Acts as the update listener that EmojiLoader registers when the emoji resource has no local path
 * yet. Of all the listener events, only a ready resource does anything: it is handed to
 * EmojiLoader.onResourceReady.
 */
package com.bilibili.bplus.emoji;

import android.content.Context;

import com.bilibili.lib.mod.ModIndex;
import com.bilibili.lib.mod.ModRatio;
import com.bilibili.lib.mod.ModResource;
import com.bilibili.lib.mod.ModResourceClient;
import app.player.ModUpdateInfo;

/**
 * Passes update results to EmojiLoader with the context captured when the update was requested;
 * the update's other events change nothing here.
 */
final class EmojiResourceCallback implements ModResourceClient.ModResourceUpdateListener {
    /**
     * Kept for the listener's lifetime, because EmojiManager.getInstance needs it once the
     * resource arrives.
     */
    private final Context context;

    EmojiResourceCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onResourceReady(final ModResource resource) {
        EmojiLoader.onResourceReady(context, resource);
    }

    @Override
    public void onFail(ModUpdateInfo task, ModIndex info) {
    }

    @Override
    public void onStatus(String key, String name) {
    }

    @Override
    public void onProgress(String key, String name) {
    }

    @Override
    public void onStart(ModUpdateInfo task) {
    }

    @Override
    public void onResult(ModUpdateInfo task, ModRatio info) {
    }

    /**
     * Always answers false. A failed update is only tried again when a later resolveEmojiDir call,
     * still finding no path, issues a new request.
     */
    @Override
    public boolean shouldRetry() {
        return false;
    }

    @Override
    public void onFinish(ModUpdateInfo task) {
    }
}
