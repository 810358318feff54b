/*
 * A label and amount pair for a display row, built only through its two constructors; the H flags
 * mark which side is emphasised.
 */
package com.mall.domain.order.detail.bean;

import android.support.annotation.Keep;

@Keep
public class KeyValueItemBean {
    public String labels;
    /**
     * A CharSequence rather than a String, so it can carry styled text as well as plain text.
     */
    public CharSequence leftLabels;
    public String belowLabels;
    public boolean labelsH;

    public String money;
    public boolean moneyH;
    public int size;

    /**
     * Short form: leftLabels and belowLabels stay null, so readers of those fields must allow for
     * null.
     */
    public KeyValueItemBean(String labels, boolean labelsH, String money, boolean moneyH, int size) {
        this.labels = labels;
        this.labelsH = labelsH;
        this.money = money;
        this.moneyH = moneyH;
        this.size = size;
    }
    /**
     * Full form, which also sets the left and below labels; the argument order differs from the
     * field order, so callers must match positions carefully.
     */
    public KeyValueItemBean(String labels, boolean labelsH, String money, boolean moneyH,CharSequence leftLabels,String belowLabels,int size) {
        this.labels = labels;
        this.labelsH = labelsH;
        this.money = money;
        this.moneyH = moneyH;
        this.leftLabels=leftLabels;
        this.belowLabels=belowLabels;
        this.size=size;
    }
}
