/*
 * Second-level report reason entry read from JSON. type is boxed, so a missing key leaves it null.
 */
package com.mall.domain.report.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ReportcReasonsBean {
    @JSONField(name = "type")
    public Integer type;

    @JSONField(name = "desc")
    public String desc;
}
