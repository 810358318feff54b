/*
 * Holds the suggestion list from the JSON key vo. Unlike the hot list, it does not extend
 * BaseModel.
 */
package com.mall.domain.search.sug;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class SearchSugListBean {
    @JSONField(name = "vo")
    public List<SearchSugBean> sugList;
}
