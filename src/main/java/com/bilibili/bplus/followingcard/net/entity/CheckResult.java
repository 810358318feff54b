/*
 * Holds the outcome of a check call parsed by fastjson: a result code, an error message, a user
 * profile, several right flags, an upload size limit, a clip time threshold and a nested prejudge
 * object. The prejudge JSON arrives as a string, and setPreJudge parses it into PreJudge so
 * callers read lott and openGoods as objects.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.UserProfile;

@Keep()
public class CheckResult {
    //接受投票
    public static final int RIGHT_VISIBLE = 1;

    //不接受投票
    public static final int RIGHT_GONE = 0;


    @Nullable
    @JSONField(name = "errmsg")
    public String mErrMsg;

    @JSONField(name = "result")
    public int mResult;

    @Nullable
    @JSONField(name = "user_profile")
    public UserProfile userProfile;

    /**
     * A response without vote_right keeps the vote right at RIGHT_VISIBLE.
     */
    @JSONField(name = "vote_right")
    public int voteRight = RIGHT_VISIBLE;
    @JSONField(name = "lottery_right")
    public int lotteryRight;

    @JSONField(name = "upload_size")
    public int gifLimit;

    /**
     * clipTime stays 30 when the payload omits clip_time_threshold.
     */
    @JSONField(name = "clip_time_threshold")
    public int clipTime = 30;

    @JSONField(name = "prejudge_json")
    @Nullable
    public PreJudge preJudge;

    public void setPreJudge(@Nullable String preJudge) {
        // A parse failure is swallowed, and preJudge keeps whatever value it had before.
        try {
            this.preJudge = JSONObject.parseObject(preJudge, PreJudge.class);
        } catch (Exception e) {

        }
    }

    @Keep()
    public static class Lott {
        @JSONField(name = "lottery_right")
        public int lotteryRight;
    }

    @Keep()
    public static class OpenGoods {
        /**
         * status stays 1 when open_goods carries no status key.
         */
        @JSONField(name = "status")
        public int status = 1;
    }

    @Keep()
    public static class PreJudge {
        @JSONField(name = "lott")
        @Nullable
        public Lott lott;
        @JSONField(name = "open_goods")
        @Nullable
        public OpenGoods openGoods;
    }
}
