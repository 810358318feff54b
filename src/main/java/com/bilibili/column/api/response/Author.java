package com.bilibili.column.api.response;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** An article's author: the account, its avatar pendant, verification, name plate, vip and follow state. */
@Keep
public class Author implements java.io.Serializable {
    @JSONField(name = "mid")
    public long mid;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "face")
    public String face;
    @JSONField(name = "pendant")
    public Pendant pendant;
    @JSONField(name = "official_verify")
    public Column.OfficialVerify officialVerify;
    @JSONField(name = "nameplate")
    public Pendant namePlate;
    @JSONField(name = "vip")
    public Vip vip;
    @JSONField(name = "attention")
    public boolean attention;

    public String getName() {
        return name;
    }

    public Column.OfficialVerify getOfficialVerify() {
        return officialVerify;
    }

    public boolean isAttention() {
        return attention;
    }

    public void setAttention(boolean attention) {
        this.attention = attention;
    }

    public boolean isVip() {
        return vip != null && vip.status == 1;
    }

    /** An image worn on the avatar or beside the name. */
    @Keep
    public static class Pendant implements java.io.Serializable {
        @JSONField(name = "image")
        public String image;
    }

    @Keep
    public static class Vip implements java.io.Serializable {
        @JSONField(name = "status")
        public int status;
        @JSONField(name = "label")
        public Label label;
    }

    @Keep
    public static class Label implements java.io.Serializable {
        @JSONField(name = "path")
        public String path;
    }
}
