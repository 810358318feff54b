/*
 * Parsed form of the main config JSON; fastjson maps each snake_case key to a field through
 * @JSONField.
 */
package com.bilibili.biligame.api.config;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class BiligameConfig {

    @JSONField(name = "gamecenter_config_version")
    public String version;

    @JSONField(name = "native_switch")
    public String nativeSwitch;

    /**
     * Stays true when the JSON omits this key.
     */
    @JSONField(name = "enable_not_login_native")
    public boolean notLoginSwitch = true;

    @JSONField(name = "webview_switch")
    public String webviewSwitch;
}
