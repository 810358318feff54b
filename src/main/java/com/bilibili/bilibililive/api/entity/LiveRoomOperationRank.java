package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** The room's rank of one operation type (LiveStreamApi.fetchOperationRank): the users and their scores. */
@Keep
public class LiveRoomOperationRank {
    @JSONField(name = "list")
    public List<NorraRiaOperation> mList;

    @Keep
    public static class NorraRiaOperation {
        @JSONField(name = "uname")
        public String mUname;
        @JSONField(name = "score")
        public long mScore;
        @JSONField(name = "img_2")
        public Image mImg2;
    }

    @Keep
    public static class Image {
        @JSONField(name = "src")
        public String mSrc;
    }
}
