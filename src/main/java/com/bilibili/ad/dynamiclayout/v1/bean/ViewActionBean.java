/*
 * Holds the click action of a JSON view action under the key click; @Keep preserves it for
 * fastjson reflection, and the setter returns this for chaining.
 */
package com.bilibili.ad.dynamiclayout.v1.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ViewActionBean {
    @JSONField(name = "click")
    ActionClickBean click;

    public ActionClickBean getClick() {
        return click;
    }

    public ViewActionBean setClick(ActionClickBean click) {
        this.click = click;
        return this;
    }
}
