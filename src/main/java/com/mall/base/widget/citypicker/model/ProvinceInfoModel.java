/*
 * Root node of the region tree: a province-level id and name whose children hold the cities below
 * it.
 */
package com.mall.base.widget.citypicker.model;

import android.support.annotation.Keep;

import com.mall.base.BaseModel;

@Keep
public class ProvinceInfoModel extends BaseModel {
	public int id;/*省/市/自治区id*/
	public String fullname;/*省/市/自治区名称*/
	public CityInfosModel[] children;/*省市区信息*/
}
