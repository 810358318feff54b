/*
 * Holds the end-of-video mask data that fastjson fills from the JSON keys named in each JSONField
 * annotation. It has an avatar block with image, name and link, a follow button block, and a from
 * value that PegasusEndController passes into the follow call. The nested types are static, so
 * they can be created without an outer instance.
 */
package com.bilibili.norraria.listplayer.video.model;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 视频结束蒙版数据
 */
@Keep
public class PegasusEndMask {
    @Keep
    public static class Button {
        //按钮
        @JSONField(name = "text")
        @Nullable
        public String text;
        @JSONField(name = "event")
        @Nullable
        public String event;
        @JSONField(name = "event_v2")
        @Nullable
        public String eventV2;// extra string 附加数据
        /**
         * Passed unchanged as the first argument of followButton.follow in PegasusEndController.
         */
        @JSONField(name = "param")
        public long param;
        @JSONField(name = "type")
        public int type;
        /**
         * The follow callbacks in PegasusEndController also rewrite this value: 1 when a follow
         * starts or an unfollow fails, 0 when an unfollow starts or a follow fails.
         */
        @JSONField(name = "selected")
        public int selected;// 1：已经关注 0：未关注

    }

    @Keep
    public static class Avatar {
        /**
         * Opened through the uri-resolver route when the avatar or name is clicked; a null or
         * empty value makes that click do nothing.
         */
        @JSONField(name = "uri")
        @Nullable
        public String uri;
        // 头像
        @JSONField(name = "cover")
        @Nullable
        public String cover;
        // 用户名称
        @JSONField(name = "text")
        @Nullable
        public String text;

        @JSONField(name = "event")
        @Nullable
        public String event;
        @JSONField(name = "event_v2")
        @Nullable
        public String eventV2;// extra string 附加数据
    }

    @JSONField(name = "avatar")
    @Nullable
    public Avatar avatar;
    //button
    @JSONField(name = "button")
    @Nullable
    public Button button;
    @JSONField(name = "from")
    public int from;

}
