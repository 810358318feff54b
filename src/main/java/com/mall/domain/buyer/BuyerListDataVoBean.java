/*
 * Buyer list details; JSONField maps the JSON key max_limit onto maxCount.
 */
package com.mall.domain.buyer;

import android.support.annotation.Keep;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;

import java.util.List;

@Keep
public class BuyerListDataVoBean extends BaseModel {

    /**
     * Entries stay as raw fastjson JSONObject values, so callers convert them themselves.
     */
    @JSONField(name = "list")
    public List<JSONObject> list;

    @JSONField(name = "isDynamic")
    public boolean isDynamic;

    @JSONField(name = "max_limit")
    public int maxCount;
}
