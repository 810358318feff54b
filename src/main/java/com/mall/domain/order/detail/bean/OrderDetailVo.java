/*
 * The root of the order detail payload, which fastjson fills from the vo object of
 * OrderDetailDataBean. It gathers buyer, delivery, invoice, basic data, item list, refund,
 * buttons, pre-sale content, express, entries, money breakdown, share and coupon data into one
 * object. Each nested object is null when its key is absent, and each flag is false or 0.
 */
package com.mall.domain.order.detail.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.domain.create.presale.PreSaleExtData;
import com.mall.domain.create.presale.PreSaleShowContent;
import com.mall.domain.order.OrderShareBean;
import com.mall.domain.order.bean.OrderExpressDetailVO;
import com.mall.domain.order.list.bean.NoticeBean;

import java.util.List;

@Keep
public class OrderDetailVo {

    @JSONField(name = "buyer")
    public OrderDetailBuyer buyer;
    /**
     * Binds the key OrderDeliver, spelled with a capital O, unlike the other keys.
     */
    @JSONField(name = "OrderDeliver")
    public OrderDetailDeliver orderDeliver;
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "invoice")
    public OrderDetailInvoice invoice;
    @JSONField(name = "orderBasic")
    public OrderDetailBasic orderBasic;
    @JSONField(name = "skuList")
    public List<OrderDetailSku> orderSkuList;
    @JSONField(name = "notice")
    public NoticeBean noticeBean;
    @JSONField(name = "refund")
    public OrderRefundStatus refundStatus;
    /**
     * The JSON key op_json binds to detailButtonList.
     */
    @JSONField(name = "op_json")
    public List<DetailButtonBean> detailButtonList;
    @JSONField(name = "showContent")
    public List<PreSaleShowContent> showContent;//上面预售详细能文案显示
    @JSONField(name = "extData")
    public PreSaleExtData extData;//扩张数据
    @JSONField(name = "shipTimeText")
    public String shipTimeText;
    @JSONField(name = "orderExpress")
    public OrderExpressDetailVO orderExpress;
    /**
     * A byte flag, so an absent key reads as 0.
     */
    @JSONField(name = "showNotifyPhoneModifyBtn")
    public byte showNotifyPhoneModifyBtn;
    @JSONField(name = "notifyPhoneOrigin")
    public String notifyPhoneOrigin;
    /**
     * Entry buttons; null rather than empty when the key is missing.
     */
    @JSONField(name = "entryList")
    public List<EntryButtonVO> entryButtonVOList;
    /**
     * The money breakdown, covering the item rows and the total row.
     */
    @JSONField(name = "moneyDetail")
    public DetailMoneyBean detailMoneyBean;
    @JSONField(name = "share")
    public OrderShareBean orderDetailShare;
    /**
     * A true boolean, unlike the byte flag above.
     */
    @JSONField(name = "showAddrModifyBtn")
    public boolean showAddrModifyBtn;
    @JSONField(name = "couponRule")
    public OrderDetailCouponRuleBean orderDetailCouponRule;
    @JSONField(name = "buyerComment")
    public String buyerComment;//buyer reason



}
