/*
 * Event carrying an int type code for a customer operation, set once in the constructor.
 */
package com.mall.domain.create.submit.customer;

import android.support.annotation.Keep;

import com.mall.base.BaseEvent;

@Keep
public class CustomerOperateEvent extends BaseEvent
{
    public int type;

    public CustomerOperateEvent(int type)
    {
        this.type = type;
    }
}
