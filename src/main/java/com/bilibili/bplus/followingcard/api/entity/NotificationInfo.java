/*
 * Builds notice entries of three kinds: plain notices from JSON, video and drama update counts,
 * and new-follower counts. The count constructor and the factory fill content, type and
 * updateCount themselves. Null() gives a placeholder marked TYPE_NULL.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Locale;

@Keep
public class NotificationInfo {
    public static final int TYPE_NULL = -1;
    public static final int TYPE_NOTIFICATION = 0;
    public static final int TYPE_VIDEO_UPDATE = 1;
    public static final int TYPE_NEW_FOLLOWERS = 2;


    private static final String UPDATE = "更新了";
    private static final String UPDATE_VIDEO = "%d个视频";
    private static final String UPDATE_DRAMA = "%d集追番";

    @Nullable
    public String begin;
    @Nullable
    public String compare;
    @Nullable
    public String end;
    public long id;
    public int type = TYPE_NOTIFICATION;
    @Nullable
    public String url;
    public int updateCount;
    @JSONField(name = "build_version")
    @Nullable

    public String buildVersion;
    @Nullable
    public String content;

    public static NotificationInfo Null() {
        NotificationInfo info = new NotificationInfo();
        info.type = TYPE_NULL;
        return info;
    }

    public NotificationInfo() {
    }

    /**
     * Joins the parts after the update prefix. For example, 3 videos and 2 dramas give
     * 更新了3个视频，2集追番, 0 and 2 give 更新了2集追番, and 0 and 0 leave content null while type is still
     * TYPE_VIDEO_UPDATE.
     */
    public NotificationInfo(int videoCount, int dramaCount) {
        type = NotificationInfo.TYPE_VIDEO_UPDATE;
        updateCount = videoCount + dramaCount;
        if (videoCount > 0 || dramaCount > 0) {
            String updateText = UPDATE;
            if (videoCount > 0) {
                updateText += String.format(Locale.getDefault(), UPDATE_VIDEO, videoCount);
            }
            if (dramaCount > 0) {
                // The text equals the bare prefix only when no video part was added, and that
                // decides whether a comma separator is needed.
                if (updateText.equals(UPDATE)) {
                    updateText += String.format(Locale.getDefault(), UPDATE_DRAMA, dramaCount);
                } else {
                    updateText += "，" + String.format(Locale.getDefault(), UPDATE_DRAMA, dramaCount);
                }
            }
            content = updateText;
        }
    }

    public static class NewFollowersFactory {

        /**
         * followers must not be null. Content, type and updateCount all come from its count, so 5
         * gives 你新增了5个粉丝.
         */
        public static NotificationInfo create(NotificationNewFollowers followers) {
            NotificationInfo result = new NotificationInfo();
            result.content = String.format(Locale.getDefault(), "你新增了%d个粉丝", followers.newFollowersCount);
            result.type = NotificationInfo.TYPE_NEW_FOLLOWERS;
            result.updateCount = followers.newFollowersCount;
            return result;
        }

    }
}
