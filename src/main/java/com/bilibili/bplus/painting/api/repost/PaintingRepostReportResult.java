/*
 * Maps a report record from JSON: the reported object with its module and business code, the
 * reporting and accused uids, the reason type and text, report time, ip, extra data and a comment.
 * Fastjson fills the public fields directly.
 */
package com.bilibili.bplus.painting.api.repost;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PaintingRepostReportResult {

    @JSONField(name = "object_id")
    public long mObjectId;

    @JSONField(name = "module")
    public int mModule;

    @JSONField(name = "biz_code")
    public int mBizeCode;

    @JSONField(name = "report_uid")
    public long mReportUid;

    @JSONField(name = "reason_type")
    public int mReasonType;

    @JSONField(name = "reason_desc")
    public String mReasonDesc;

    @JSONField(name = "accused_uid")
    public long mAccusedUid;

    @JSONField(name = "report_time")
    public String mReportTime;

    @JSONField(name = "ip")
    public String mIp;

    @JSONField(name = "extra")
    public String mExtra;

    @JSONField(name = "comment")
    public String mComment;
}
