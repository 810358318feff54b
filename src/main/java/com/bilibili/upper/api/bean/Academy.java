/*
 * Holds one academy banner entry bound from JSON: an image, a uri, a title and the nested object
 * read from the biz_attrs key.
 */
package com.bilibili.upper.api.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class Academy {
    public String image;
    public String uri;
    public String title;
    @JSONField(name = "biz_attrs")
    public BizAttrsBean bizAttrsBean;
}
