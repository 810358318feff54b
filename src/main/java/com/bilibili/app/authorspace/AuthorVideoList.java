/*
 * One page of results that fastjson fills: the JSON key item becomes videoList, which may be null,
 * while page and total read 0 when absent.
 */
package com.bilibili.app.authorspace;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class AuthorVideoList {
    @JSONField(name = "page")
    public int page;

    @JSONField(name = "item")
    @Nullable
    public List<AuthorVideo> videoList;

    @JSONField(name = "total")
    public int total;

    @JSONField(name = "trackid")
    @Nullable
    public String trackid;
}
