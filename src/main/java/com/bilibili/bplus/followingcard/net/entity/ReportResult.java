/*
 * Holds one report record parsed by fastjson: the accused and reporting user ids, object id,
 * module, biz code, reason type and description, comment, extra, ip and report time.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep()
public class ReportResult {


    @JSONField(name = "accused_uid")
    public long mAccusedUid;
    @JSONField(name = "biz_code")
    public int mBizeCode;
    /**
     * The string fields start empty, so a missing key leaves an empty string rather than null.
     */
    @JSONField(name = "comment")
    public String mComment = "";
    @JSONField(name = "extra")
    public String mExtra = "";
    @JSONField(name = "ip")
    public String mIp = "";

    @JSONField(name = "reason_desc")
    public String mReasonDesc = "";
    @JSONField(name = "reason_type")
    public int mReasonType;

    @JSONField(name = "report_time")
    public String mReportTime = "";
    @JSONField(name = "module")
    public int mModule;
    @JSONField(name = "object_id")
    public long mObjectId;
    @JSONField(name = "report_uid")
    public long mReportUid;
}
