/*
 * One presale product shown on a calendar day, with display text, image and link, money and price
 * amounts, price description lines and the time its presale order window ends.
 */
package com.mall.domain.calendar;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;

import java.io.Serializable;
import java.util.List;

@Keep
public class CalendarPresaleItem extends BaseModel implements Serializable {

    public String displayFrontTitle;

    public double frontMoney;

    public String img;

    public String itemUrl;

    public long itemsId;

    public String name;

    public String preSaleTagName;

    public long presaleEndOrderTime;

    public double price;

    /**
     * Filled from the JSON key priceDesc.
     */
    @JSONField(name = "priceDesc")
    public List<String>  priceDescs;

    public String pricePrefix;

    public String priceSymbol;

}
