/*
 * Describes a payment dialog: a title, left and right buttons each with a label and a jump target,
 * the order id, and the items that are no longer valid. Every class here implements Serializable,
 * so the whole object graph, including the nested lists, can pass through Java serialization.
 */
package com.mall.domain.order.pay;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

@Keep
public class OrderPayParamShowVoBean implements Serializable {
    @JSONField(name = "title")
    public String title;

    /**
     * The JSON key "leftButton" is mapped to the field buttonLeft. The same swap applies to
     * "rightButton" below.
     */
    @JSONField(name = "leftButton")
    public ButtonBean buttonLeft;

    @JSONField(name = "rightButton")
    public ButtonBean buttonRight;

    @JSONField(name = "orderId")
    public long orderId;

    /**
     * This list is null when the key is missing, so readers must check it before iterating.
     */
    @JSONField(name = "inValidList")
    public List<InValidListBean> inValidList;

    /**
     * The nested class must also be Serializable, or serializing the outer object fails.
     */
    @Keep
    public static class ButtonBean implements Serializable {
        @JSONField(name = "text")
        public String text;

        @JSONField(name = "jumpUrl")
        public String jumpUrl;
    }

    /**
     * Holds one invalid item's shop, product, SKU, price, stock and cart state.
     */
    @Keep
    public static class InValidListBean implements Serializable {
        @JSONField(name = "shopId")
        public long shopId;                       // int64    店铺ID

        @JSONField(name = "shopName")
        public String shopName;                   // string   店铺名

        @JSONField(name = "itemsId")
        public long itemsId;                      // int64    商品ID

        @JSONField(name = "skuId")
        public long skuId;                        // int64    sku ID

        @JSONField(name = "skuNum")
        public int skuNum;                        // int      购买数量

        @JSONField(name = "skuSpec")
        public String skuSpec;  // 商品规格类目

        @JSONField(name = "itemsThumbImg")
        public String itemsThumbImg; // string   缩略图

        @JSONField(name = "itemsImg")
        public String itemsImg; // string   商品详情页大图

        /**
         * The price fields use different types: price and frontPrice are double, marketPrice is an
         * int, and preDepositPrice is a BigDecimal.
         */
        @JSONField(name = "price")
        public double price; // 商家原价

        @JSONField(name = "marketPrice")
        public int marketPrice; // int      市场价

        @JSONField(name = "frontPrice")
        public double frontPrice; // 前台价

        /**
         * itemsType":[
         * 17,
         * 20
         * ],
         */
        @JSONField(name = "itemsType")
        public List<Integer> itemsType; // 商品类型，17原拍
        /**
         * 销售类型：0-正常销售（在售），1-预售中（期货），2-已抢光（售完即止、限量发售、定时上架、定量上架、周期性销售），3-平台促销
         */
        @JSONField(name = "saleType")
        public int saleType;

        /**
         * The JSON key "sn" is kept as a String even though it identifies the product.
         */
        @JSONField(name = "sn")
        public String sn; // string   商家货号
        @JSONField(name = "itemsName")
        public String itemsName;

        /**
         * 1-前台可见删除；2-前台完全删除
         */
        @JSONField(name = "itemsState")
        public int itemsState;
        /**
         * sku对应库存数
         */
        @JSONField(name = "storage")
        public long storage;
        /**
         * sku版本号
         */
        @JSONField(name = "itemsVersion")
        public int itemsVersion;

        /**
         * The category id is an int, while shopId, itemsId and skuId are long.
         */
        @JSONField(name = "cateId")
        public int cateId;
        @JSONField(name = "cartId")
        public long cartId;       // 购物车id （非游客模式可能为0，游客模式不可能为0）

        @JSONField(name = "orderId")
        public long orderId;            // 订单id(调实时服务接口时可以为0)

        @JSONField(name = "cartIsCheck")
        public int cartIsCheck;          // 1 购物车已勾选状态
        @JSONField(name = "cartIsDelete")
        public int cartIsDelete;          // 1 购物车已删除状态

        @JSONField(name = "spuLimitNum")
        public int spuLimitNum; // 个人单品限购

        /**
         * This is a primitive boolean, so it defaults to false when the key is absent.
         */
        @JSONField(name = "asyncSku")
        public boolean asyncSku;

        /**
         * This is an int, so it defaults to 0 when the key is absent.
         */
        @JSONField(name = "storageAlert")
        public int storageAlert;

        /**
         * 购买币 (低于100显示元, 高于100显示万元. 100000点显示10万元)
         */
        @JSONField(name = "cyberMoney")
        public String cyberMoney;

        /**
         * 付尾款需用 货币符号
         */
        @JSONField(name = "priceSymbol")
        public String priceSymbol;

        /**
         * 付尾款需用
         * 金额货币类型 1-人民币 2-购物币 3-定金券
         */
        @JSONField(name = "moneyType")
        public String moneyType;

        /**
         * 免税价
         */
        @JSONField(name = "taxPrice")
        public double taxPrice;

        /**
         * 闪购状态
         */
        @JSONField(name = "spikeStatus")
        public int spikeStatus;

        /**
         * 预售支付定金
         */
        @JSONField(name = "preDepositPrice")
        public BigDecimal preDepositPrice;

        /**
         * 预约预购标签 1表示预约预购
         */
        @JSONField(name = "itemsIsPresale")
        public int itemsIsPresale;

        /**
         * 是否是跨国购
         */
        @JSONField(name = "itemsIsOversea")
        public int itemsIsOversea;

    }
}
