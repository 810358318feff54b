/*
 * Version info read from the JSON keys "url" and "version", with the version held as a long.
 */
package com.mall.domain.create.submit;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class VersionInfoBean {
    @JSONField(name = "url")
    public String url;
    @JSONField(name = "version")
    public long version;
}
