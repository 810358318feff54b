package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient): one honour on an anchor's honour wall. */
@Keep
public class NorraRiaUpHonorWallInfo {
    @JSONField(name = "glory_info")
    public GloryInfo mGloryInfo;

    /** The honour: its picture, level, activity, when it was won and the page it opens. */
    public static class GloryInfo {
        @JSONField(name = "pic_url")
        public String mPicUrl;
        @JSONField(name = "level")
        public String mLevel;
        @JSONField(name = "activity")
        public String mActivity;
        @JSONField(name = "active_time")
        public String mActiveTime;
        @JSONField(name = "jump_url")
        public String mJumpUrl;
    }
}
