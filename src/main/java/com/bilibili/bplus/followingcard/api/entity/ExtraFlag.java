/*
 * Holds two integer flags read from the "great_dynamic" and "unlogin_dynamics" JSON keys.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ExtraFlag {
    @JSONField(name = "great_dynamic")
    public int greatDynamic;
    @JSONField(name = "unlogin_dynamics")
    public int unloginDynamics;
}
