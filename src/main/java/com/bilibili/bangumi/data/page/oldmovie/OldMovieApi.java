package com.bilibili.bangumi.data.page.oldmovie;

import app.player.ServiceLocator;

import com.bilibili.api.BiliConfig;
import com.bilibili.bangumi.data.page.entrance.BangumiRegionApi;
import com.bilibili.okretro.ApiCallback;

import java.util.List;

/** The movie channel's calls that its pages make without a repository. */
public final class OldMovieApi {
    private static final int PAGE_SIZE = 20;

    private OldMovieApi() {
    }

    /** Page {@code page} (from 1) of the region {@code tid}'s newest videos. */
    public static void loadUgcVideos(int tid, int page, ApiCallback<List<BangumiUgcVideo>> callback) {
        ServiceLocator.getService(BangumiRegionApi.class).getDynamicVideo(tid, page, PAGE_SIZE, BiliConfig.getChannel()).enqueue(callback);
    }
}
