/*
 * Event carrying an int type code for an address operation, set once in the constructor.
 */
package com.mall.domain.create.submit.address;

import android.support.annotation.Keep;

import com.mall.base.BaseEvent;

@Keep
public class AddressOperateEvent extends BaseEvent
{
    public int type;

    public AddressOperateEvent(int type)
    {
        this.type = type;
    }
}
