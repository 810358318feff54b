/*
 * Holds the uri of a JSON action object, bound by fastjson under the key uri; @Keep preserves it
 * for reflection and the setter returns this.
 */
package com.bilibili.ad.dynamiclayout.v1.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ActionShowBean {
    @JSONField(name = "uri")
    String uri;


    public String getUri() {
        return uri;
    }

    public ActionShowBean setUri(String uri) {
        this.uri = uri;
        return this;
    }
}
