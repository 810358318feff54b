/*
 * Mutable holder for one report submission: order, reporter mid, two reason levels, message,
 * subject, ugc id, user name and IP. Values come from the all-argument constructor or the setters
 * and are read back through the getters.
 */
package com.mall.domain.report.bean;

import android.support.annotation.Keep;

@Keep
public class ReportQueryBean {
    //举报原因ID
    private String firstLevelReason;
    //当前举报人的MID
    private long mid;
    //订单ID
    private Long orderId;
    //举报信息
    private String reportMsg;
    //举报原因ID
    private String secondLevelReason;
    /**
     * subjectId, subjectType, ugcId and userIp have no description.
     */
    private int subjectId;

    public void setFirstLevelReason(String firstLevelReason) {
        this.firstLevelReason = firstLevelReason;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    /**
     * orderId is a boxed Long, so it can be left null, whereas mid and ugcId default to 0.
     */
    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public void setReportMsg(String reportMsg) {
        this.reportMsg = reportMsg;
    }

    public void setSecondLevelReason(String secondLevelReason) {
        this.secondLevelReason = secondLevelReason;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
    }

    public void setUgcId(long ugcId) {
        this.ugcId = ugcId;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setUserIp(String userIp) {
        this.userIp = userIp;
    }

    private String subjectType;
    private long ugcId;
    //用户名
    private String uname;
    private String userIp;

    /**
     * mid and ugcId arrive as int and are widened to long; values outside int range can only be
     * set through setMid and setUgcId.
     */
    public ReportQueryBean(String firstLevelReason, int mid, Long orderId, String reportMsg, String secondLevelReason, int subjectId, String subjectType, int ugcId, String uname, String userIp) {
        this.firstLevelReason = firstLevelReason;
        this.mid = mid;
        this.orderId = orderId;
        this.reportMsg = reportMsg;
        this.secondLevelReason = secondLevelReason;
        this.subjectId = subjectId;
        this.subjectType = subjectType;
        this.ugcId = ugcId;
        this.uname = uname;
        this.userIp = userIp;
    }

    /**
     * Leaves all strings and orderId null and the numeric fields at 0.
     */
    public ReportQueryBean() {

    }

    public String getFirstLevelReason() {
        return firstLevelReason;
    }

    public long getMid() {
        return mid;
    }

    public Long getOrderId() {
        return orderId;
    }

    public String getReportMsg() {
        return reportMsg;
    }

    public String getSecondLevelReason() {
        return secondLevelReason;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public String getSubjectType() {
        return subjectType;
    }

    public long getUgcId() {
        return ugcId;
    }

    public String getUname() {
        return uname;
    }

    public String getUserIp() {
        return userIp;
    }
}
