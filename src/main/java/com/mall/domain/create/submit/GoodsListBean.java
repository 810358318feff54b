/*
 * Per-shop block of an order preview: shop identity and links, its goods list, and money totals.
 * Each field is bound to an explicitly named JSON key, so renaming a Java field leaves the wire
 * format unchanged.
 */
package com.mall.domain.create.submit;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;

import java.util.List;

@Keep
public class GoodsListBean extends BaseModel {
    @JSONField(name = "shopIsNotice")
    public int shopIsNotice;
    @JSONField(name = "shopId")
    public long shopId;
    @JSONField(name = "showTitle")
    public String showTitle;
    /**
     * Held as an int while the other totals are doubles, so it can carry whole numbers only.
     */
    @JSONField(name = "payTotalMoney")
    public int payTotalMoney;
    @JSONField(name = "mid")
    public long mid;
    @JSONField(name = "priceSymbol")
    public String priceSymbol;
    @JSONField(name = "isSelf")
    public int isSelf;
    @JSONField(name = "shopName")
    public String shopName;
    @JSONField(name = "shopText")
    public String shopText;
    @JSONField(name = "shopLink")
    public String shopLink;
    @JSONField(name = "shopLogo")
    public String shopLogo;
    @JSONField(name = "benifitTotalMoney")
    public double benifitTotalMoney;
    @JSONField(name = "buyerComment")
    public String buyerComment;
    @JSONField(name = "benifitItems")
    public String benifitItems;
    @JSONField(name = "itemsNum")
    public int itemsNum;
    @JSONField(name = "expressTotalMoney")
    public double expressTotalMoney;
    /**
     * Each entry describes one line item of this shop; if the key is missing from the JSON, the
     * list stays null.
     */
    @JSONField(name = "itemsList")
    public List<GoodslistItemBean> itemsList;
    @JSONField(name = "itemsTotalMoney")
    public double itemsTotalMoney;
    @JSONField(name = "itemsText")
    public String itemsText;
}
