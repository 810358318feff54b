package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * A live API answer (see LiveApiClient): the viewer's own live standing (vip, level, worn medal
 * and title), which the room stores in LiveSettingsUtils.
 */
@Keep
public class NorraRiaUserSeed {
    @JSONField(name = "month_vip")
    public int mMonthVip;
    @JSONField(name = "year_vip")
    public int mYearVip;
    /** 1 when the viewer's vip entry notices show. */
    @JSONField(name = "vip_msg_view_status")
    public int mVipMsgViewStatus;
    @JSONField(name = "medal")
    public Medal mMedal;
    @JSONField(name = "user_level")
    public int mUserLevel;
    @JSONField(name = "level_color")
    public int mLevelColor;
    @JSONField(name = "title")
    public Title mTitle;

    /** A month or a year vip. */
    public boolean isVip() {
        return mMonthVip == 1 || mYearVip == 1;
    }

    /** A worn fan medal; stored as its JSON form. */
    @Keep
    public static class Medal implements java.io.Serializable {
        @JSONField(name = "medal_name")
        public String mMedalName;
        @JSONField(name = "level")
        public int mMedalLevel;
        @JSONField(name = "color")
        public int mMedalColor;
        @JSONField(name = "up_uid")
        public long mUpUid;

        public Medal() {
        }

        public Medal(String name, int level, int color, long upUid) {
            mMedalName = name;
            mMedalLevel = level;
            mMedalColor = color;
            mUpUid = upUid;
        }

        @Override
        public String toString() {
            return JSON.toJSONString(this);
        }
    }

    /** A worn title; stored as its JSON form. */
    @Keep
    public static class Title {
        @JSONField(name = "title")
        public String mTitleId;
        @JSONField(name = "activity")
        public String mActivity;

        @Override
        public String toString() {
            return JSON.toJSONString(this);
        }
    }
}
