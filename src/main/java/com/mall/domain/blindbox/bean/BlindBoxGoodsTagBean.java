/*
 * Tag names for one feed goods card, reached through BlindBoxFeedsGoodsBean.tags: four lists of
 * tag names grouped by source (marketing, item, recommend, hide type) and one combined
 * type-and-limit tag string. Each field is bound to its same-named JSON key and exposed through
 * plain getters and setters.
 */
package com.mall.domain.blindbox.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class BlindBoxGoodsTagBean {
    @JSONField(name = "marketingTagNames")
    private List<String> marketingTagNames;

    @JSONField(name = "itemTagNames")
    private List<String> itemTagNames;

    @JSONField(name = "recommendTagNames")
    private List<String> recommendTagNames;

    @JSONField(name = "blindBoxHideTypeNames")
    private List<String> blindBoxHideTypeNames;

    /**
     * Unlike the other members this is one String, not a list, so callers read it as a single
     * label, and a missing key leaves it null.
     */
    @JSONField(name = "typeAndLimitTagName")
    private String typeAndLimitTagName;

    public String getTypeAndLimitTagName() {
        return typeAndLimitTagName;
    }

    public void setTypeAndLimitTagName(String typeAndLimitTagName) {
        this.typeAndLimitTagName = typeAndLimitTagName;
    }

    public List<String> getMarketingTagNames() {
        return marketingTagNames;
    }

    public void setMarketingTagNames(List<String> marketingTagNames) {
        this.marketingTagNames = marketingTagNames;
    }

    public List<String> getItemTagNames() {
        return itemTagNames;
    }

    public void setItemTagNames(List<String> itemTagNames) {
        this.itemTagNames = itemTagNames;
    }

    public List<String> getRecommendTagNames() {
        return recommendTagNames;
    }

    public void setRecommendTagNames(List<String> recommendTagNames) {
        this.recommendTagNames = recommendTagNames;
    }

    public List<String> getBlindBoxHideTypeNames() {
        return blindBoxHideTypeNames;
    }

    public void setBlindBoxHideTypeNames(List<String> blindBoxHideTypeNames) {
        this.blindBoxHideTypeNames = blindBoxHideTypeNames;
    }
}
