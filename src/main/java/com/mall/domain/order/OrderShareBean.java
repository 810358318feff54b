/*
 * Fastjson bean for an order's share data, which also carries the black-house state through a
 * flag, a link with its display name, and a nested OrderBlackHouseVO record.
 */
package com.mall.domain.order;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class OrderShareBean {

    @JSONField(name = "shareNum")
    public int shareNum;
    @JSONField(name = "text")
    public String text;
    @JSONField(name = "url")
    public String url;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "firstShareText")
    public String firstShareText;
    @JSONField(name = "imageUrl")
    public String imageUrl;

    @JSONField(name = "inBlackHouse")
    public boolean inBlackHouse;

    /**
     * The Java field names differ from their JSON keys, so renaming a field is safe but the
     * annotation name must stay as it is.
     */
    @JSONField(name="blackHouseNaUrl")
    public String naUrl;

    @JSONField(name="blackHouseNaUrlName")
    public String naUrlName;

    @JSONField(name="blackHouseVO")
    public OrderBlackHouseVO blackHouseVO;
}
