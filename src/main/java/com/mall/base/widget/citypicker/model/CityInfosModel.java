/*
 * Holds one city: its numeric id, its display name and the districts that belong to it.
 */
package com.mall.base.widget.citypicker.model;

import android.support.annotation.Keep;

@Keep
public class CityInfosModel {
	public int id;/*市id*/
	public String fullname;/*市名称*/
	public DistrictInfoModel[] children;/*区信息*/
}
