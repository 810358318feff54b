/*
 * Holds a chosen province, city and district, each as a display name paired with a numeric id.
 */
package com.mall.domain.create.submit.address;

import android.support.annotation.Keep;

import com.mall.base.BaseModel;

@Keep
public class AddressEditBean extends BaseModel {
    public String provinceName;
    public int provinceId;
    public String cityName;
    public int cityId;
    public String distName;
    public int distId;

    /**
     * The arguments map in order to province, city and district, name before id; no value is
     * checked, so empty names or zero ids are stored as given.
     */
    public AddressEditBean(String pName,int pId,String cName,int cId,String dName,int dId){
        this.provinceName = pName;
        this.provinceId = pId;
        this.cityName = cName;
        this.cityId = cId;
        this.distName = dName;
        this.distId = dId;
    }
}
