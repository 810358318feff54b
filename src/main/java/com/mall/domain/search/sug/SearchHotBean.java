/*
 * Holds one hot-search entry as fastjson fills it: its type, a highlight flag, the query text and
 * a jump link.
 */
package com.mall.domain.search.sug;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class SearchHotBean {
    @JSONField(name = "type")
    public int type;

    @JSONField(name = "highlight")
    public boolean hightLight;

    @JSONField(name = "query")
    public String query;

    @JSONField(name = "jumpUrl")
    public String jumpUrl;
}
