/*
 * Holds one cached report for a tracking URL, with its request id, ip and the size and touch
 * points of the click. key() uses the table_mma_report_ prefix with srcId and ts.
 */
package com.bilibili.adcommon.commercial;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
class MMARecord extends BaseRecord {
    @JSONField(name = "src_id")
    public long srcId;

    @JSONField(name = "url")
    public String url;

    @JSONField(name = "request_id")
    public String requestId;

    @JSONField(name = "ip")
    public String ip;

    /**
     * Each size and touch field stays -999 until a value is assigned, matching the defaults in
     * Motion.
     */
    @JSONField(name = "__width__")
    public int __width__ = -999;

    @JSONField(name = "__height__")
    public int __height__ = -999;

    @JSONField(name = "__downx__")
    public int __downx__ = -999;

    @JSONField(name = "__downy__")
    public int __downy__ = -999;

    @JSONField(name = "__upx__")
    public int __upx__ = -999;

    @JSONField(name = "__upy__")
    public int __upy__ = -999;

    @Override
    public String key() {
        return "table_mma_report_" + srcId + "_" + ts;
    }
}
