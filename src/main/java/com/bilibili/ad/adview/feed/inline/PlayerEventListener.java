/*
 * Callback through which a player reports numbered events with its fragment and optional data.
 */
package com.bilibili.ad.adview.feed.inline;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public interface PlayerEventListener {
    void onReceivedPlayerEvent(@Nullable Fragment fragment, int event, @Nullable Object[] data);
}
