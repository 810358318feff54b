/*
 * Parsed form of the hot config JSON, mapped by fastjson through @JSONField names. It holds maps,
 * numbers, a downloader config and switches, with no logic of its own.
 */
package com.bilibili.biligame.api.config;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.game.service.bean.DownloaderConfig;

import java.util.Map;

@Keep
public class BiligameHotConfig {

    public static final String IMAGE_BANNER_HOME = "banner_home";

    public static final String IMAGE_CARD_HOME = "card_home";
    /**
     * 图标
     */
    public static final String IMAGE_ICON = "icon";
    /**
     * 其它
     */
    public static final String IMAGE_OTHER = "other";

    @JSONField(name = "image_map")
    public Map<String, Float> imageMap;

    @JSONField(name = "page_map")
    public Map<String, Integer> pageMap;

    @JSONField(name = "recovery_duration")
    public int recoveryDuration;

    @JSONField(name = "downloader")
    public DownloaderConfig downloader;

    @JSONField(name = "downloader_config_version")
    public int downloaderConfigVersion;

    @JSONField(name = "switch_webview_gamedetail")
    public String gameDetailSwitch;

    /**
     * Fields with initializers keep them when the JSON lacks the key, so this stays false and
     * minSpaceLeft stays 0.
     */
    @JSONField(name = "switch_webview_gamedetail_enable_not_login")
    public boolean gameDetailEnableNotLogin = false;

    @JSONField(name = "min_space_left")
    public int minSpaceLeft = 0;

    /**
     * The field name differs from its JSON key, web_view_config.
     */
    @JSONField(name = "web_view_config")
    public String webViewGrayRange = "";

    @JSONField(name = "online_params")
    public Map<String,String> onlineParams;
}
