/*
 * Layout values for a dynamically built view, bound by fastjson from the divide, frame and margin
 * arrays; @Keep preserves the members for reflection, and each setter returns this so calls chain.
 */
package com.bilibili.ad.dynamiclayout.v1.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ViewLayoutBean {

    @JSONField(name = "divide")
    Integer[] divide;
    @JSONField(name = "frame")
    Integer[] frame;
    @JSONField(name = "margin")
    Integer[] margin = {0,0,0,0};

    public Integer[] getDivide() {
        return divide;
    }

    public Integer[] getFrame() {
        return frame;
    }

    public Integer[] getMargin() {
        return margin;
    }

    public ViewLayoutBean setDivide(Integer[] divide) {
        this.divide = divide;
        return this;
    }

    public ViewLayoutBean setFrame(Integer[] frame) {
        this.frame = frame;
        return this;
    }

    public ViewLayoutBean setMargin(Integer[] margin) {
        this.margin = margin;
        return this;
    }
}
