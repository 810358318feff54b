/*
 * Holds the lists of show and click tracking URLs from the JSON keys show_urls and click_urls.
 */
package com.bilibili.adcommon.commercial;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
class AdExtra {
    @JSONField(name = "show_urls")
    public List<String> showUrls;
    @JSONField(name = "click_urls")
    public List<String> clickUrls;
}
