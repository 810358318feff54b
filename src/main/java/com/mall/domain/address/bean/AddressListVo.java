/*
 * Parsed delivery address list response extending BaseModel: the ints deliverIsShow and
 * deliverMaxCount, the long deliverSelectedId and a list of AddressItemBean entries, each bound by
 * fastjson to the JSON key in its annotation.
 */
package com.mall.domain.address.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;
import com.mall.domain.create.submit.address.AddressItemBean;

import java.util.ArrayList;

@Keep
public class AddressListVo extends BaseModel {

    @JSONField(name = "deliverIsShow")
    public int deliverIsShow;

    @JSONField(name = "deliverMaxCount")
    public int deliverMaxCount;

    @JSONField(name = "deliverSelectedId")
    public long deliverSelectedId;

    @JSONField(name = "distList")
    public ArrayList<AddressItemBean> distList;

}
