/*
 * JSON bean pairing a source URL with its target URL. fastjson maps the sourceUrl and targetUrl
 * keys onto the fields, including the capitalized SourceUrl field.
 */
package com.mall.base.context;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class UrlMapBean {
    @JSONField(name = "sourceUrl")
    public String SourceUrl;

    @JSONField(name = "targetUrl")
    public String targetUrl;

    public String getSourceUrl() {
        return SourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        SourceUrl = sourceUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
