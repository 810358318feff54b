/*
 * One goods card in the blind box feed as fastjson parses it: ids and type codes, wish state,
 * tags, title and brief, image and jump URL lists, and the parts of a price display (prefix,
 * symbol text or image, description lines, pay type). Every member is a plain accessor over a
 * private field; the one client-side field, hasEventLog, has no JSON key and starts at 0.
 */
package com.mall.domain.blindbox.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class BlindBoxFeedsGoodsBean {
    @JSONField(name = "hasWished")
    private int hasWished;
    @JSONField(name = "itemsId")
    private int itemsId;
    @JSONField(name = "tags")
    private BlindBoxGoodsTagBean tags;
    @JSONField(name = "brief")
    private String brief;
    /**
     * jumpUrls and imageUrls are lists that stay null when their keys are absent, so check before
     * indexing.
     */
    @JSONField(name = "jumpUrls")
    private List<String> jumpUrls;
    @JSONField(name = "subStatus")
    private int subStatus;
    @JSONField(name = "imageUrls")
    private List<String> imageUrls;
    @JSONField(name = "title")
    private String title;
    /**
     * A list of strings rather than one price value; how its entries combine with pricePrefix and
     * priceSymbol is left to the caller.
     */
    @JSONField(name = "priceDesc")
    private List<String> priceDesc;
    @JSONField(name = "payType")
    private int payType;
    /**
     * Both the image and the text form of the symbol are kept; this bean does not choose between
     * them.
     */
    @JSONField(name = "priceSymbolImg")
    private String priceSymbolImg;
    @JSONField(name = "priceSymbol")
    private String priceSymbol;
    @JSONField(name = "itemType")
    private int itemType;
    @JSONField(name = "pricePrefix")
    private String pricePrefix;

    /**
     * Private and unannotated, so it changes only through setHasEventLog; a freshly built card
     * starts at 0.
     */
    private int hasEventLog = 0;

    public int getHasEventLog() {
        return hasEventLog;
    }

    public void setHasEventLog(int hasEventLog) {
        this.hasEventLog = hasEventLog;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPricePrefix() {
        return pricePrefix;
    }

    public void setPricePrefix(String pricePrefix) {
        this.pricePrefix = pricePrefix;
    }

    public int getSubStatus() {
        return subStatus;
    }

    public void setSubStatus(int subStatus) {
        this.subStatus = subStatus;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public List<String> getPriceDesc() {
        return priceDesc;
    }

    public void setPriceDesc(List<String> priceDesc) {
        this.priceDesc = priceDesc;
    }

    public String getPriceSymbolImg() {
        return priceSymbolImg;
    }

    public void setPriceSymbolImg(String priceSymbolImg) {
        this.priceSymbolImg = priceSymbolImg;
    }

    public String getPriceSymbol() {
        return priceSymbol;
    }

    public void setPriceSymbol(String priceSymbol) {
        this.priceSymbol = priceSymbol;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getHasWished() {
        return hasWished;
    }

    public void setHasWished(int hasWished) {
        this.hasWished = hasWished;
    }

    public int getItemsId() {
        return itemsId;
    }

    public void setItemsId(int itemsId) {
        this.itemsId = itemsId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public BlindBoxGoodsTagBean getTags() {
        return tags;
    }

    public void setTags(BlindBoxGoodsTagBean tags) {
        this.tags = tags;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public List<String> getJumpUrls() {
        return jumpUrls;
    }

    public void setJumpUrls(List<String> jumpUrls) {
        this.jumpUrls = jumpUrls;
    }
}
