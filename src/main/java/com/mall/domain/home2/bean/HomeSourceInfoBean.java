/*
 * Describes where a home-page item came from and how it is tagged for ads. Fields cover several
 * identifiers, ad flags, a mark with its display name, the client address, a list position, a
 * server type and nested ad details. fastjson fills it; @JSONField maps the snake_case keys
 * is_ad_loc, client_ip, manager_id and server_type onto camelCase fields, while the other fields
 * match their JSON keys by name. It holds no logic beyond getters and setters.
 */
package com.mall.domain.home2.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class HomeSourceInfoBean {

    /**
     * ad and isAd are two distinct fields with their own accessors, getAd and getIsAd; setting one
     * leaves the other unchanged.
     */
    private boolean ad;
    private String id;
    @JSONField(name = "is_ad_loc")
    private boolean isAdLoc;
    private int cmMark;
    @JSONField(name = "client_ip")
    private String clientIP;
    @JSONField(name = "manager_id")
    private String managerId;
    private String requestId;
    /**
     * 资源ID
     */
    private String resourceId;
    private boolean isAd;
    private int index;
    @JSONField(name = "server_type")
    private int serverType;

    private String cmMarkName;

    private String sourceId;

    /**
     * Nested ad details, null until set or present in the parsed data.
     */
    private HomeAdvertiseBean advertiseVO;

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public boolean getAd() {
        return ad;
    }

    public void setAd(boolean ab) {
        this.ad = ab;
    }

    public int getCmMark() {
        return cmMark;
    }

    public void setCmMark(int cmMark) {
        this.cmMark = cmMark;
    }

    /**
     * Uses the boolean "is" getter form for the isAdLoc field, whose JSON key the annotation fixes
     * as is_ad_loc.
     */
    public boolean isAdLoc() {
        return isAdLoc;
    }

    public void setAdLoc(boolean adLoc) {
        isAdLoc = adLoc;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public HomeAdvertiseBean getAdvertiseVO() {
        return advertiseVO;
    }

    public void setAdvertiseVO(HomeAdvertiseBean advertiseVO) {
        this.advertiseVO = advertiseVO;
    }

    public String getCmMarkName() {
        return cmMarkName;
    }

    public void setCmMarkName(String cmMarkName) {
        this.cmMarkName = cmMarkName;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * The accessors spell it ClientIp while the field is clientIP.
     */
    public String getClientIp() {
        return clientIP;
    }

    public void setClientIp(String clientIp) {
        this.clientIP = clientIp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean getIsAd() {
        return isAd;
    }

    public void setIsAd(boolean isAd) {
        this.isAd = isAd;
    }

    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

}
