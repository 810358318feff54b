/*
 * Push settings parsed by fastjson. The JSON field "archive" maps to manuscript, and @Keep
 * preserves the class for reflection.
 */
package com.bilibili.app.preferences.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PreferencePushSettingInfo {
    @JSONField(name = "live")
    public int live;

    @JSONField(name = "archive")
    public int manuscript;
}
