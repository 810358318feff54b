/*
 * Maps the followed-drama response: an optional result with a list of followed shows and a
 * view-all link, each show with cover, title, season id and newest episode. Most fields are
 * snake_case so they bind to identical JSON keys.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 对应关注页--追番信息
 */
@Keep
public class FollowingDramaResponse {
    @Nullable
    public FollowingDramaResult result;

    @Keep
    public static class FollowingDramaResult {
        public @Nullable
        List<FollowingDrama> follow_list;
        public @Nullable
        String view_all_link;
    }

    @Keep
    public static class FollowingDrama {
        public @Nullable
        String cover;
        public @Nullable
        String title;
        public long season_id;
        /**
         * The annotation names the same key as the field, so binding would match without it.
         */
        @JSONField(name = "new_ep")
        public @Nullable
        NewEp new_ep;
    }

    @Keep
    public static class NewEp {
        public @Nullable
        String index_show;
        public @Nullable
        String cover;
        public long id;
    }
}
