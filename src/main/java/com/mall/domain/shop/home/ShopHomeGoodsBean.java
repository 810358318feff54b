/*
 * One product card on the shop home page, bound by fastjson: id, cover, title and price, int flags
 * for sale state and self-sold, several tag-name lists, a like count and a type string.
 */
package com.mall.domain.shop.home;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

@Keep
public class ShopHomeGoodsBean implements Serializable {
    @JSONField(name = "id")
    public long id;
    //封面
    @JSONField(name = "cover")
    public String cover;
    //标题
    @JSONField(name = "title")
    public String title;
    //价格
    @JSONField(name = "price")
    public double price;
    //是否下架
    @JSONField(name = "saleOut")
    public int saleOut;
    //预售标签
    @JSONField(name = "preSaleTagName")
    public String preSaleTagName;
    //是否自营
    @JSONField(name = "self_sold")
    public int selfSold;
    /**
     * url reads the camelCase jumpUrl key, whereas the discovery beans read jump_url.
     */
    @JSONField(name = "jumpUrl")
    public String url;
    //简介
    @JSONField(name = "brief")
    public String brief;
    //标记
    @JSONField(name = "itemTagNames")
    public List<String> itemTagNames;
    /**
     * The tag lists are separate JSON arrays, and any of them stays null when its key is missing.
     */
    @JSONField(name = "marketingTagNames")
    public List<String> marketingTagNames;
    @JSONField(name = "recommendTagNames")
    public List<String> recommendTagNames;
    //大促价格标签
    @JSONField(name = "priceDesc")
    public List<String> priceDesc;
    /**
     * pricePrefix and priceSymbol arrive as strings beside the numeric price; nothing here derives
     * them from price.
     */
    @JSONField(name = "pricePrefix")
    public String pricePrefix;
    @JSONField(name = "priceSymbol")
    public String priceSymbol;

    //点赞（收藏）数量
    @JSONField(name = "like")
    public long like;
    //商品类型
    @JSONField(name = "type")
    public String type;
}
