/*
 * Lets a player host report play state, current page and thumb orientation, and receive episode
 * changes and event reports.
 */
package com.bilibili.bangumi.player;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode;

public interface BangumiPlayerCallback {

    boolean isPlaying();

    void onEpisodeChanged(@NonNull BangumiUniformEpisode episode, Bundle bundle);

    int getCurrentPage();

    void reportEvent(String event, Object... args);

    boolean isVerticalThumb();
}
