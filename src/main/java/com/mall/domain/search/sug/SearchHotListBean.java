/*
 * Wraps the hot-search entries, read from the JSON key vo, in a BaseModel response.
 */
package com.mall.domain.search.sug;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;

import java.util.List;

@Keep
public class SearchHotListBean extends BaseModel {
    @JSONField(name = "vo")
    public List<SearchHotBean> hotBeanList;
}
