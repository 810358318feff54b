package com.bilibili.adcommon.basic.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * An ad card's image: its url, the link a tap on it opens and its report urls.
 */
@Keep
public class ImageBean {
    @JSONField(name = "url")
    public String url;
    @JSONField(name = "jump_url")
    public String jumpUrl;
    @JSONField(name = "report_urls")
    public List<String> reportUrls;
    @JSONField(name = "loop")
    public int loopCount;
}
