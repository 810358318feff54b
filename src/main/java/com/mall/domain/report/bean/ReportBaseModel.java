/*
 * JSON model in which fastjson maps the "vo" key to the report reason data.
 */
package com.mall.domain.report.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;

@Keep
public class ReportBaseModel extends BaseModel {

    @JSONField(name = "vo")
    public ReportReasonDataBean vo;

}
