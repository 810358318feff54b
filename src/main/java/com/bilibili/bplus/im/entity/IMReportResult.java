/*
 * A single report record as fastjson reads it. It holds the module and business code, the reported
 * object id, reason type and text, comment, extra data, ip, report time, reporter uid and accused
 * uid. report_time stays a string and is not parsed into a date. @Keep stops code shrinking from
 * renaming the fields that fastjson binds by reflection.
 */
package com.bilibili.bplus.im.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class IMReportResult {
    @JSONField(name = "module") public int mModule;
    @JSONField(name = "biz_code") public int mBizeCode;
    @JSONField(name = "object_id") public long mObjectId;
    @JSONField(name = "reason_type") public int mReasonType;
    @JSONField(name = "reason_desc") public String mReasonDesc;
    @JSONField(name = "comment") public String mComment;
    @JSONField(name = "extra") public String mExtra;
    @JSONField(name = "ip") public String mIp;
    @JSONField(name = "report_time") public String mReportTime;
    @JSONField(name = "report_uid") public long mReportUid;
    @JSONField(name = "accused_uid") public long mAccusedUid;
}
