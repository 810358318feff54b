/*
 * Stores the list as JSON under a key suffixed with the account id, newest first and capped at ten
 * entries; saving reads, edits and rewrites the whole string.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.bilibili.base.BiliPreferences;
import com.bilibili.bplus.followingcard.net.entity.AttentionInfo;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * 按账号缓存最近关注的用户
 */
public class RecentAttentionCache {

    private static final String CACHE_KEY = "following_recent_attention";
    private static final int MAX_COUNT = 10;

    public static void saveRecentAttention(Context context, long spaceId, AttentionInfo attention) {
        // Marks the caller's own object, which is then stored.
        attention.group = 1;
        List<AttentionInfo> recentAttentions = getRecentAttention(context, spaceId);
        if (recentAttentions == null) {
            recentAttentions = new ArrayList<>(MAX_COUNT);
        } else {
            // An entry with the same uid is moved to the front instead of duplicated; for a new
            // uid on a full list the last entry, index 9, is dropped, so the size stays at 10.
            int index = indexOfAttention(recentAttentions, attention);
            if (index != -1) {
                recentAttentions.remove(index);
            } else {
                if (recentAttentions.size() >= MAX_COUNT) {
                    recentAttentions.remove(MAX_COUNT - 1);
                }
            }
        }

        recentAttentions.add(0, attention);
        BiliPreferences.getInstance(context)
                .putString(CACHE_KEY + spaceId, JSON.toJSONString(recentAttentions));
    }

    @Nullable
    public static ArrayList<AttentionInfo> getRecentAttention(Context context, long spaceId) {
        // Any read problem, no items or a parse error, comes back as null, never as an empty list.
        String json = BiliPreferences.getInstance(context)
                .getString(CACHE_KEY + spaceId, "");
        ArrayList<AttentionInfo> infos;
        try {
            infos = (ArrayList<AttentionInfo>) JSON.parseArray(json, AttentionInfo.class);
            if (infos == null || infos.isEmpty()) {
                infos = null;
            }
        } catch (JSONException e) {
            infos = null;
            BLog.printStackTrace(e);
        }
        return infos;
    }

    private static int indexOfAttention(List<AttentionInfo> attentions, AttentionInfo info) {
        if (attentions != null) {
            for (int i = 0; i < attentions.size(); i++) {
                // First match by uid only; -1 when absent.
                if (info.uid == attentions.get(i).uid) {
                    return i;
                }
            }
        }
        return -1;
    }
}
