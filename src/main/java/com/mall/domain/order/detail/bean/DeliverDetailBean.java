package com.mall.domain.order.detail.bean;

import android.support.annotation.Keep;

import com.mall.base.BaseModel;

/**
 * 查看物流返回结构
 */
@Keep
public class DeliverDetailBean extends BaseModel {

}
