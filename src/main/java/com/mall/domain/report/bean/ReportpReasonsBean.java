/*
 * First-level report reason with its type, description and nested cReasons list of second-level
 * entries.
 */
package com.mall.domain.report.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class ReportpReasonsBean {
    @JSONField(name = "type")
    public Integer type;//	int	举报理由一级类型

    @JSONField(name = "desc")
    public String desc;//	string	举报理由，一级描述

    @JSONField(name = "cReasons")
    public List<ReportcReasonsBean> cReasons;//	array	举报理由二级列表
}
