/*
 * Models one saved address as mapped by fastjson: name and phone, province, city and area each as
 * a name plus an int id, a zip code, a street address, and the int fields def, status and check.
 */
package com.mall.domain.create.submit.address;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;

@Keep
public class AddressItemBean extends BaseModel {

    @JSONField(name = "id")
    public long id;

    @JSONField(name = "uid")
    public long uid;

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "phone")
    public String phone;

    @JSONField(name = "prov")
    public String prov;

    @JSONField(name = "provId")
    public int provId;

    @JSONField(name = "city")
    public String city;

    @JSONField(name = "cityId")
    public int cityId;

    @JSONField(name = "zipCode")
    public String zipCode;

    @JSONField(name = "area")
    public String area;

    @JSONField(name = "areaId")
    public int areaId;

    @JSONField(name = "addr")
    public String addr;

    @JSONField(name = "def")
    public int def;

    @JSONField(name = "status")
    public int status;

    @JSONField(name = "check")
    public int check;

    /**
     * The only field here without an explicit JSONField name.
     */
    public int isSelect;
}
