/*
 * Maps the origin_url, result, message and trans_url JSON keys onto public fields through
 * fastjson; @Keep holds the class through shrinking.
 */
package com.bilibili.column.web.freedata;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class FreeDataTransModel {

    @JSONField(name = "origin_url")
    public String originUrl;

    @JSONField(name = "result")
    public int resultCode;

    @JSONField(name = "message")
    public String message;

    @JSONField(name = "trans_url")
    public String transUrl;

}
