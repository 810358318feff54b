/*
 * Top-level payload for the region picker, an array of provinces that nest cities, which in turn
 * nest districts.
 */
package com.mall.base.widget.citypicker.model;

import android.support.annotation.Keep;

import com.mall.base.BaseModel;

@Keep
public class CityPickerModel extends BaseModel {
	public ProvinceInfoModel[] data;/*省份信息*/
}
