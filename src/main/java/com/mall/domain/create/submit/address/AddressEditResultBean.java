/*
 * Carries the three long ids the server returns for an address add, update or delete request.
 */
package com.mall.domain.create.submit.address;

import android.support.annotation.Keep;

import com.mall.base.BaseModel;

@Keep
public class AddressEditResultBean extends BaseModel {

    public long defaultId;
    public long createId;
    public long updateId;
}
