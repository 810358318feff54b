/*
 * Holds one feed card as a flat set of strings, numbers, lists and nested beans, each behind a
 * getter and setter with no logic. A few fields take a JSON key that differs from the Java name.
 * Keys missing from the JSON keep Java defaults: strings, lists and nested beans stay null,
 * numbers 0 and isLike false. The exception is colorNum, which starts at -1. Nothing here enforces
 * which of the other fields a card fills for a given templateId or itemType.
 */
package com.mall.domain.home2.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class HomeFeedsListBean {
    private String itemsId;
    private String provinceName;
    private String subJectId;
    private String mid;
    private String pricePrefix;
    private String jumpUrlForNa;
    /**
     * itemType is an int while templateId is a string, and neither is validated against
     * HomeFeedTemplateIdEnum here.
     */
    private int itemType;
    /**
     * Kept as a string; HomeFeedTemplateIdEnum.getHomeFeedEnum takes an int, so a lookup must
     * parse it first, e.g. "9" parsed to 9 gives PICTURE_THREE.
     */
    private String templateId;
    private String title;
    private String displayMessage;
    private HomeFeedsListStatsBean stats;
    private String id;
    private String subjectName;
    private String brief;
    private String summary;
    /**
     * imgs is a single string, unlike the imageUrls list, and is not split here.
     */
    private String imgs;
    private int ugcSize;
    /**
     * Bound from the JSON key logData, not extraData, and kept as an unparsed string.
     */
    @JSONField(name = "logData")
    private String extraData;
    /**
     * Bound from the key like and exposed through getLike and setLike rather than getLikeSize, so
     * the accessor names follow the JSON key.
     */
    @JSONField(name = "like")
    private int likeSize;
    private String articleId;
    private String tagName;
    /**
     * Starts at -1 so that a missing colorNum key can be told apart from an explicit 0.
     */
    private int colorNum = -1;
    private String message;
    private String ugcId;
    private String ugcJumpUrlForNa;
    private String commentImg;
    private String commentJumpUrl;
    private String itemImg;
    private String preSaleTagName;//预售标签名称
    /**
     * Nested tag groups, null when the key is absent; separate from the single tagName string.
     */
    private HomeFeedsListTagsBean tags;
    /**
     * endTime and startTime are longs left at 0 when absent, and no unit or range is checked here.
     */
    private long endTime;
    private String want;
    private long ipId;
    private String projectId;
    /**
     * saleOut is an int, not a boolean; it is 0 when absent, and no other value is interpreted
     * here.
     */
    private int saleOut;
    /**
     * itemsTotalCount and likeTotalCount are kept as sent and are not derived from ipItemsList or
     * likeSize.
     */
    private int itemsTotalCount;
    private int likeTotalCount;
    /**
     * Bound from the key ipItemsList; null, not empty, when missing.
     */
    @JSONField(name = "ipItemsList")
    private List<HomeIpCardListBeean> ipItemsList;
    /**
     * Explicitly 0, the same as the int default, so a missing key and an explicit 0 read alike.
     */
    private int hasEventLog=0;
    private String venueName;
    private long startTime;
    /**
     * Pinned to the JSON key isLike; this boolean is distinct from the int likeSize behind
     * getLike.
     */
    @JSONField(name = "isLike")
    private boolean isLike;
    /**
     * uName is reached through getuName and setuName, which keep the lower-case u of the field
     * name.
     */
    private String uName;
    /**
     * type is a string here, while itemType is an int; the two are separate fields.
     */
    @JSONField(name = "type")
    private String type;
    private String orderId;
    /**
     * imageUrls and jumpUrls are separate lists, with no check that they have the same length or
     * line up by index.
     */
    private List<String> imageUrls;
    private List<String> jumpUrls;
    private List<String> priceDesc;
    /**
     * ugcList is a list of HomeUgc, separate from the single ugcId, ugcSize and ugcJumpUrlForNa
     * fields.
     */
    private List<HomeUgc> ugcList;
    private String priceSymbol;
    private List<HomeSourceInfoBean> sourceInfoList;
    /**
     * Reuses HomeBannerItemBean for ads inside a card; null when the key is missing.
     */
    private List<HomeBannerItemBean> adsList;
    /**
     * Pinned to the key targetUser; 0 when absent.
     */
    @JSONField(name = "targetUser")
    private int targetUser;


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public boolean isLike() {
        return isLike;
    }

    /**
     * Named setIsLike rather than setLike, because setLike already writes likeSize.
     */
    public void setIsLike(boolean like) {
        isLike = like;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getSubJectId() {
        return subJectId;
    }

    public void setSubJectId(String subJectId) {
        this.subJectId = subJectId;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getPricePrefix() {
        return pricePrefix;
    }

    public void setPricePrefix(String pricePrefix) {
        this.pricePrefix = pricePrefix;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }

    public String getJumpUrlForNa() {
        return jumpUrlForNa;
    }

    public void setJumpUrlForNa(String jumpUrlForNa) {
        this.jumpUrlForNa = jumpUrlForNa;
    }

    /**
     * Null when the stats key is missing.
     */
    public HomeFeedsListStatsBean getStats() {
        return stats;
    }

    public void setStats(HomeFeedsListStatsBean stats) {
        this.stats = stats;
    }

    public String getItemsId() {
        return itemsId;
    }

    public void setItemsId(String itemsId) {
        this.itemsId = itemsId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<HomeUgc> getUgcList() {
        return ugcList;
    }

    public void setUgcList(List<HomeUgc> ugcList) {
        this.ugcList = ugcList;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public int getUgcSize() {
        return ugcSize;
    }

    public void setUgcSize(int ugcSize) {
        this.ugcSize = ugcSize;
    }

    /**
     * Returns likeSize, the value bound from the JSON key like, not the isLike flag.
     */
    public int getLike() {
        return likeSize;
    }

    public void setLike(int like) {
        this.likeSize = like;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUgcId() {
        return ugcId;
    }

    public void setUgcId(String ugcId) {
        this.ugcId = ugcId;
    }

    public HomeFeedsListTagsBean getTags() {
        return tags;
    }

    public void setTags(HomeFeedsListTagsBean tags) {
        this.tags = tags;
    }

    public String getVenueName() {
        return venueName;
    }

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }

    public String getCommentImg() {
        return commentImg;
    }

    public void setCommentImg(String commentImg) {
        this.commentImg = commentImg;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public List<String> getJumpUrls() {
        return jumpUrls;
    }

    public void setJumpUrls(List<String> jumpUrls) {
        this.jumpUrls = jumpUrls;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getPriceSymbol() {
        return priceSymbol;
    }

    public void setPriceSymbol(String priceSymbol) {
        this.priceSymbol = priceSymbol;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public List<String> getPriceDesc() {
        return priceDesc;
    }

    public void setPriceDesc(List<String> priceDesc) {
        this.priceDesc = priceDesc;
    }

    public int getSaleOut() {
        return saleOut;
    }

    public void setSaleOut(int saleOut) {
        this.saleOut = saleOut;
    }

    public int getHasEventLog() {
        return hasEventLog;
    }

    public void setHasEventLog(int hasEventLog) {
        this.hasEventLog = hasEventLog;
    }

    public String getuName() {
        return uName;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public String getWant() {
        return want;
    }

    public void setWant(String want) {
        this.want = want;
    }

    public String getPreSaleTagName() {
        return preSaleTagName;
    }

    public void setPreSaleTagName(String preSaleTagName) {
        this.preSaleTagName = preSaleTagName;
    }

    public String getUgcJumpUrlForNa() {
        return ugcJumpUrlForNa;
    }

    public void setUgcJumpUrlForNa(String ugcJumpUrlForNa) {
        this.ugcJumpUrlForNa = ugcJumpUrlForNa;
    }

    public List<HomeSourceInfoBean> getSourceInfoList() {
        return sourceInfoList;
    }

    public void setSourceInfoList(List<HomeSourceInfoBean> sourceInfoList) {
        this.sourceInfoList = sourceInfoList;
    }

    public String getCommentJumpUrl() {
        return commentJumpUrl;
    }

    public void setCommentJumpUrl(String commentJumpUrl) {
        this.commentJumpUrl = commentJumpUrl;
    }

    public String getItemImg() {
        return itemImg;
    }

    public void setItemImg(String itemImg) {
        this.itemImg = itemImg;
    }

    public List<HomeBannerItemBean> getAdsList() {
        return adsList;
    }

    public void setAdsList(List<HomeBannerItemBean> adsList) {
        this.adsList = adsList;
    }

    public long getIpId() {
        return ipId;
    }

    public void setIpId(long ipId) {
        this.ipId = ipId;
    }

    public int getItemsTotalCount() {
        return itemsTotalCount;
    }

    public void setItemsTotalCount(int itemsTotalCount) {
        this.itemsTotalCount = itemsTotalCount;
    }

    public int getLikeTotalCount() {
        return likeTotalCount;
    }

    public void setLikeTotalCount(int likeTotalCount) {
        this.likeTotalCount = likeTotalCount;
    }

    public List<HomeIpCardListBeean> getIpItemsList() {
        return ipItemsList;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list show through
     * getIpItemsList.
     */
    public void setIpItemsList(List<HomeIpCardListBeean> homeCardInfoBeans) {
        this.ipItemsList = homeCardInfoBeans;
    }

    /**
     * Returns -1 when the JSON had no colorNum key and setColorNum was never called.
     */
    public int getColorNum() {
        return colorNum;
    }

    public void setColorNum(int colorNum) {
        this.colorNum = colorNum;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public int getTargetUser() {
        return targetUser;
    }

    public void setTargetUser(int targetUser) {
        this.targetUser = targetUser;
    }
}
