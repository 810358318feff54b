/*
 * Order preview returned by the server for the submit page. It holds BigDecimal totals, per-shop
 * order lists, and valid, invalid and seckill goods lists. It also holds candidate buyers,
 * addresses, invoices and coupons with their selected ids, plus a set of int fields named like
 * ...IsShow. Every field except requestType is bound to an explicitly named JSON key. Two of those
 * keys differ from their field names: "moneyList" and "deliver".
 */
package com.mall.domain.create.submit;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;
import com.mall.domain.buyer.BuyerItemBean;
import com.mall.domain.create.presale.CouponCode;
import com.mall.domain.create.presale.PreSaleShowContent;
import com.mall.domain.create.submit.address.AddressItemBean;

import java.math.BigDecimal;
import java.util.List;

@Keep
public class OrderInfoBean extends BaseModel {
    @JSONField(name = "benifitItemsAll")
    public String benifitItemsAll;
    @JSONField(name = "couponListIsShow")
    public int couponListIsShow;
    @JSONField(name = "discountTotalMoneyAll")
    public BigDecimal discountTotalMoneyAll;
    @JSONField(name = "shipTimeText")
    public String shipTimeText;
    @JSONField(name = "orderTitle")
    public String orderTitle;
    @JSONField(name = "overseaIsShow")
    public int overseaIsShow;
    @JSONField(name = "payTotalMoneyAll")
    public BigDecimal payTotalMoneyAll;
    @JSONField(name = "invoiceSelectedId")
    public long invoiceSelectedId;
    @JSONField(name = "couponMaxTag")
    public String couponMaxTag;
    @JSONField(name = "cartTotalMoneyAll")
    public BigDecimal cartTotalMoneyAll;
    @JSONField(name = "priceSymbol")
    public String priceSymbol;
    @JSONField(name = "benifitTotalMoneyAll")
    public BigDecimal benifitTotalMoneyAll;
    @JSONField(name = "couponDesc")
    public String couponDesc;
    @JSONField(name = "expressTotalMoneyAll")
    public BigDecimal expressTotalMoneyAll;
    @JSONField(name = "buyerImageIsShow")
    public int buyerImageIsShow;
    /**
     * The only total held as a double instead of a BigDecimal, so its arithmetic is binary
     * floating point and may not be exact in decimal.
     */
    @JSONField(name = "taxTotalMoneyAll")
    public double taxTotalMoneyAll;
    @JSONField(name = "couponShowText")
    public String couponShowText;
    @JSONField(name = "secKill")
    public int secKill;
    @JSONField(name = "cartOrderType")
    public int cartOrderType;
    @JSONField(name = "extraData")
    public String extraData;
    @JSONField(name = "deliverIsShow")
    public int deliverIsShow;
    @JSONField(name = "couponIsSelected")
    public int couponIsSelected;
    @JSONField(name = "buyerSelectedId")
    public long buyerSelectedId;
    @JSONField(name = "secKillList")
    public List<GoodslistItemBean> secKillList;
    @JSONField(name = "itemsNumAll")
    public int itemsNumAll;
    @JSONField(name = "itemsTotalMoneyAll")
    public BigDecimal itemsTotalMoneyAll;
    @JSONField(name = "orderId")
    public long orderId;
    @JSONField(name = "notifyText")
    public String notifyText;
    @JSONField(name = "activityInfo")
    public OrderActivityBean activityInfo;
    @JSONField(name = "orderList")
    public List<GoodsListBean> orderList;
    @JSONField(name = "buyerIsShow")
    public int buyerIsShow;
    @JSONField(name = "invoiceIsShow")
    public int invoiceIsShow;
    @JSONField(name = "showContent")
    public List<PreSaleShowContent> showContent;
    @JSONField(name = "expressTitle")
    public String expressTitle;
    /**
     * Read from the JSON key "moneyList", so the Java name can change freely but the key cannot.
     */
    @JSONField(name = "moneyList")
    public List<MoneyShowBean> moneyShowList;
    /**
     * Payment channels arrive as one string rather than a list.
     */
    @JSONField(name = "payChannels")
    public String payChannels;
    @JSONField(name = "defaultRealChannel")
    public String defaultRealChannel;
    /**
     * Address candidates arrive under the singular key "deliver"; if that key is missing, the list
     * stays null.
     */
    @JSONField(name = "deliver")
    public List<AddressItemBean> delivers;
    @JSONField(name = "buyer")
    public List<BuyerItemBean> buyer;
    @JSONField(name = "invoice")
    public List<InvoiceItemBean> invoice;
    @JSONField(name = "couponCodeId")
    public String couponCodeId;
    @JSONField(name = "couponCodeList")
    public List<CouponCode> couponCodeList;
    /**
     * Goods are split across validList, invalidList and secKillList; each list may be null when
     * its key is absent.
     */
    @JSONField(name = "validList")
    public List<GoodslistItemBean> validList;
    @JSONField(name = "invalidList")
    public List<GoodslistItemBean> invalidList;
    @JSONField(name = "deliverSelectedId")
    public long deliverSelectedId;

    /**
     * Not annotated, so the parser binds it by its field name; it stays 0 when the JSON has no
     * requestType key.
     */
    public int requestType;
}
