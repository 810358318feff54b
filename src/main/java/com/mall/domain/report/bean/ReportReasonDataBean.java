/*
 * Report reason payload: the reportOpen switch and a list of first-level reasons, each with its
 * own second-level list. Through ReportBaseModel it also carries a vo field of this same type.
 */
package com.mall.domain.report.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class ReportReasonDataBean extends ReportBaseModel {
    @JSONField(name = "reportOpen")
    public boolean reportOpen;//	boolean	是否开启举报 true开启 false关闭
    @JSONField(name = "pReasons")
    public List<ReportpReasonsBean> pReasons;//	array	举报理由一级列表
}
