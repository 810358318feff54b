/*
 * A Serializable response wrapper holding shipment detail under vo.
 */
package com.mall.domain.order.detail.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;
import com.mall.domain.order.bean.OrderExpressDetailVO;

import java.io.Serializable;

@Keep
public class OrderDetailExpressBean extends BaseModel implements Serializable {
    /**
     * Java serialization of this bean also needs OrderExpressDetailVO to be serializable whenever
     * vo is non-null.
     */
    @JSONField(name = "vo")
    public OrderExpressDetailVO vo;
}
