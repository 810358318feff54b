/*
 * Leaf of the province, city and district tree, carrying only an id and a display name.
 */
package com.mall.base.widget.citypicker.model;

import android.support.annotation.Keep;

import com.mall.base.BaseModel;

@Keep
public class DistrictInfoModel extends BaseModel {
	public int id;
	public String fullname;
}
