/*
 * fastjson model carrying a background image URL and the user explanation texts, one of them for
 * TV.
 */
package com.bilibili.app.vip.module;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class VipUserInfo {

    @JSONField(name = "background_url")
    public String backgroundUrl;
    @JSONField(name = "user_explain")
    public String userExplain;
    @JSONField(name = "tv_user_explain")
    public String tvUserExplain;

}
