/*
 * Holds the comment list found under the result key inside the home response's replies object.
 */
package com.bilibili.upper.api.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class Replies {
    @JSONField(name = "result")
    public List<UpperComment> result;
}
