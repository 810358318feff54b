/*
 * Holds two update counts, bound from archive_up_num and bangumi_up_num.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class UpdateInfo {

    @JSONField(name = "archive_up_num")
    public int videoUpdateNum;

    @JSONField(name = "bangumi_up_num")
    public int dramaUpdateNum;

    public UpdateInfo() {

    }

    /**
     * The first argument fills videoUpdateNum and the second fills dramaUpdateNum.
     */
    public UpdateInfo(int update, int showtime) {
        videoUpdateNum = update;
        dramaUpdateNum = showtime;
    }
}
