package com.bilibili.ad.dynamiclayout.v2.bean;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * An image node's picture: its url and, for a GIF, how many times it plays.
 */
@Keep
public class ImgBean {

    @JSONField(name = "src")
    @Nullable
    private String src;

    @JSONField(name = "loop_count")
    private int loopCount;

    @Nullable
    public String getSrc() {
        return src;
    }

    public void setSrc(@Nullable String src) {
        this.src = src;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }
}
