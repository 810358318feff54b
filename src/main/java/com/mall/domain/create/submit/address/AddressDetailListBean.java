/*
 * Bundles one address list row: a saved address, an int type, and province, city and district edit
 * data.
 */
package com.mall.domain.create.submit.address;

import android.support.annotation.Keep;

import com.mall.base.BaseModel;

@Keep
public class AddressDetailListBean extends BaseModel {

    public AddressItemBean listdata;
    public int type;
    public AddressEditBean editBean;
}
