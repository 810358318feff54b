/*
 * Holds one feed card as fastjson fills it. Fields for several card kinds (goods, comments,
 * special sessions, topics and shows) share this one flat class, grouped by the Chinese comments
 * above each run. Search results reuse it for both their hit list and their recommendation list.
 */
package com.mall.domain.shop;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.adv.AdvSourceInfo;
import com.mall.domain.home2.bean.HomeUgc;

import java.util.List;

@Keep
public class FeedsItem {
    @JSONField(name = "actualCount")
    public int actualCount;

    @JSONField(name = "id")
    public String id;
    /**
     * The type as text; itemType below holds the numeric form, so code that branches on kind must
     * know which of the two a card sets.
     */
    @JSONField(name = "type")
    public String type;
    /** The card type as a number (a shop goods card carries its type as text). */
    @JSONField(name = "itemType")
    public int itemType;
    //图片地址
    @JSONField(name = "itemImg")
    public String itemImg;
    //商品标题
    @JSONField(name = "summary")
    public String summary;
    //商品简述
    @JSONField(name = "brief")
    public String brief;
    //商品展示、预售信息
    @JSONField(name = "displayMessage")
    public String displayMessage;
    //商品价格
    @JSONField(name = "pricePrefix")
    public String pricePrefix;
    /**
     * The symbol and amount stay strings, so they show the server's own formatting and need no
     * number parsing.
     */
    @JSONField(name = "priceSymbol")
    public String priceSymbol;
    @JSONField(name = "itemPrice")
    public String itemPrice;
    //评论
    @JSONField(name = "face")
    public String face;
    @JSONField(name = "uname")
    public String uname;
    /**
     * The JSON key like maps to likeCount. It is a long, so counts beyond the int range still
     * parse.
     */
    @JSONField(name = "like")
    public long likeCount;
    @JSONField(name = "ugcList")
    public List<HomeUgc> ugcList;
    @JSONField(name = "commentImg")
    public String commentImg;
    //专场
    @JSONField(name = "sourceInfoList")
    public List<AdvSourceInfo> sourceInfoList;
    @JSONField(name = "subjectName")
    public String subjectName;
    //专题、演出
    @JSONField(name = "startTime")
    public long startTime;
    @JSONField(name = "endTime")
    public long endTime;
    @JSONField(name = "upvote")
    public int upvote;
    //单品的活动
    @JSONField(name = "preSaleTagName")
    public String preSaleTagName;
    @JSONField(name = "marketingTagNames")
    public List<String> marketingTagNames;
    /**
     * An int rather than a boolean, so callers compare it against numbers.
     */
    @JSONField(name = "saleOut")
    public int saleOut;
    //演出
    @JSONField(name = "venueName")
    public String venueName;
    @JSONField(name = "provinceName")
    public String provinceName;
    @JSONField(name = "templateId")
    public int templateId;

    @JSONField(name = "itemTagNames")
    public List<String> itemTagNames;
    //演出
    @JSONField(name = "priceDesc")
    public List<String> priceDesc;
    //专题
    @JSONField(name = "tagName")
    public String tagName;
    //商品推荐理由
    @JSONField(name = "recommendTagNames")
    public List<String> recommendTagNames;
    //演出
    @JSONField(name = "title")
    public String title;
    /**
     * A list of Double values, kept apart from the text itemPrice and priceDesc, so one card can
     * carry several prices.
     */
    @JSONField(name = "price")
    public List<Double> price;
    //评论
    @JSONField(name = "imageUrls")
    public List<String> imageUrls;

    /**
     * The card's link. ugcJumpUrlForNa below is a second link, so the card and its ugc content can
     * open different targets.
     */
    @JSONField(name = "jumpUrlForNa")
    public String jumpUrlForNa;

    @JSONField(name = "ugcJumpUrlForNa")
    public String ugcJumpUrlForNa;

    //自定义属性使用
    public int hasEventLog = 0;
}
