package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** A live API answer (see LiveApiClient.getSortFilterConfig): the "my attention" page's sort and filter rules. */
@Keep
public class NorraRiaAttentionConfig {
    @JSONField(name = "sort")
    public List<Config> sortConfigs;
    @JSONField(name = "filter")
    public List<Config> filterConfigs;

    /** One rule: the id the list is asked for with, and its title. */
    @Keep
    public static class Config {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "title")
        public String title;
    }
}
