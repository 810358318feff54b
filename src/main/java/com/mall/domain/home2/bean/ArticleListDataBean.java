/*
 * Extends BaseModel with one field, articleDataVo, which is bound from the JSON key vo to an
 * ArticleData page.
 */
package com.mall.domain.home2.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;

@Keep
public class ArticleListDataBean extends BaseModel{
    @JSONField(name = "vo")
    public ArticleData articleDataVo;
}
