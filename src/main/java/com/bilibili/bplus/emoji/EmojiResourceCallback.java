package com.bilibili.bplus.emoji;

import android.content.Context;

import com.bilibili.lib.mod.ModResource;
import com.bilibili.lib.mod.ModResourceClient;

/**
 * Passes update results to EmojiLoader with the context captured when the update was requested.
 */
final class EmojiResourceCallback implements ModResourceClient.ModResourceUpdateListener {
    private final Context context;

    EmojiResourceCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onResourceReady(final ModResource resource) {
        EmojiLoader.onResourceReady(context, resource);
    }
}
