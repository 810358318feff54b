/*
 * Dialog text for a payment result: title, body, a follow flag, and two buttons whose labels and
 * links come from the left_ and right_ keys.
 */
package com.bilibili.app.vip.module;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class VipPayResultDialogContentInfo {
    public String title;
    public String content;
    public boolean follow;
    @JSONField(name = "left_button")
    public String leftButtonText;
    @JSONField(name = "right_button")
    public String rightButtonText;
    @JSONField(name = "left_link")
    public String leftButtonLink;
    @JSONField(name = "right_link")
    public String rightButtonLink;
}
