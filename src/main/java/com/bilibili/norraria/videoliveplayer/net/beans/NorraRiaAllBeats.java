package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A live API answer (see LiveApiClient): the gift storm's beats (the lines sent with a storm): the
 * public ones, the viewer's own (for svip viewers, status 2 approved), whether the viewer is svip,
 * and the send button's text.
 */
@Keep
public class NorraRiaAllBeats {
    @JSONField(name = "public")
    public List<BeatsPublic> mPublicBeats;
    @JSONField(name = "private")
    public List<BeatsPrivate> mPrivateBeats;
    @JSONField(name = "info")
    public BeatsInfo mBeatsInfo;
    @JSONField(name = "config")
    public BeatsConfig mBeatsConfig;

    @Keep
    public static class BeatsPublic {
        @JSONField(name = "id")
        public String mId;
        @JSONField(name = "content")
        public String mContent;
    }

    @Keep
    public static class BeatsPrivate {
        @JSONField(name = "id")
        public String mId;
        @JSONField(name = "content")
        public String mContent;
        @JSONField(name = "status")
        public int mStatus;
    }

    @Keep
    public static class BeatsInfo {
        @JSONField(name = "svip")
        public boolean mSvip;
    }

    @Keep
    public static class BeatsConfig {
        @JSONField(name = "action")
        public String mAction;
    }
}
