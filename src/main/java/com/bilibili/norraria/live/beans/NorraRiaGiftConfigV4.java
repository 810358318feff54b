/*
 * Holds the gift configuration that fastjson fills from JSON keys: a list of gift configs, plus
 * lists of combo and guard resources. Each nested resource type binds its own keys to fields.
 * These types are inner, non-static classes, so each instance is tied to an enclosing
 * NorraRiaGiftConfigV4 object.
 */
package com.bilibili.norraria.live.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class NorraRiaGiftConfigV4 {
    @JSONField(name = "list")
    public List<NorraRiaGiftConfig> configList;
    @JSONField(name = "combo_resources")
    public List<NorraRiaComboResource> comboResourcesList;
    @JSONField(name = "guard_resources")
    public List<GuardResource> guardResourcesList;

    @Keep
    public class NorraRiaComboResource {
        @JSONField(name = "combo_resources_id")
        public long comboResourcesId;
        @JSONField(name = "color_one")
        public String startColor;
        @JSONField(name = "color_two")
        public String endColor;
        @JSONField(name = "img_one")
        public String imgShortUrl;
        @JSONField(name = "img_two")
        public String imgLongUrl;
    }

    @Keep
    public class GuardResource {
        @JSONField(name = "level")
        public long level;
        @JSONField(name = "img")
        public String img;
    }
}
