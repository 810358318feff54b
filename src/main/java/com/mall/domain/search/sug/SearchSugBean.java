package com.mall.domain.search.sug;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One search suggestion (an entry of SearchSugListBean's "vo"), also kept as a search history
 * entry: the text, its type (2, 3 and 4 as the suggestion rows tell them apart) and where it
 * leads.
 */
@Keep
public class SearchSugBean {
    @JSONField(name = "name")
    public String name;

    @JSONField(name = "type")
    public int type;

    @JSONField(name = "url")
    public String url;
}
