package com.bilibili.adcommon.basic.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * An ad card's button: its text, its type (2 opens, 3 downloads) and where it goes.
 */
@Keep
public class ButtonBean {
    @JSONField(name = "type")
    public int type;
    @JSONField(name = "text")
    public String text;
    @JSONField(name = "jump_url")
    public String jumpUrl;
    @JSONField(name = "report_urls")
    public List<String> reportUrls;
    @JSONField(name = "dlsuc_callup_url")
    public String dlsucCallupUrl;
}
