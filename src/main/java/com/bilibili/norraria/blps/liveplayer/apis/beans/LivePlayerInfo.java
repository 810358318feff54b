package com.bilibili.norraria.blps.liveplayer.apis.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A live room's play URL answer: the stream's lines (each a URL), the quality it is served at and
 * the qualities the room offers, with their names. The lists go into the player params' Bundle,
 * so they are Serializable.
 */
@Keep
public class LivePlayerInfo {

    @JSONField(name = "current_quality")
    public int mCurrentQuality;

    @JSONField(name = "current_qn")
    public int mCurrentQN;

    @JSONField(name = "accept_quality")
    public ArrayList<Integer> mAcceptQualityList;

    @JSONField(name = "quality_description")
    public ArrayList<QualityDescription> mQualityDescription;

    @JSONField(name = "durl")
    public ArrayList<DurlInfo> mDurlList;

    @Keep
    public static class DurlInfo implements Serializable {
        @JSONField(name = "url")
        public String mPlayUrl;

        /** Bit 2 marks an HEVC stream. */
        @JSONField(name = "stream_type")
        public int streamType;
    }

    @Keep
    public static class QualityDescription implements Serializable {
        @JSONField(name = "qn")
        public int mQuality;

        @JSONField(name = "desc")
        public String mDesc;
    }
}
