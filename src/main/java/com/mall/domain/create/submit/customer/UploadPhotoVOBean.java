/*
 * Describes an uploaded image: a url mapped from JSON, plus an int imgType without a JSONField
 * name.
 */
package com.mall.domain.create.submit.customer;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class UploadPhotoVOBean {

    @JSONField(name = "url")
    public String url;

    public int imgType;
}
