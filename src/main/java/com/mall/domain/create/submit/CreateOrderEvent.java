/*
 * Event that carries an arbitrary payload object and hands it unchanged to the BaseEvent
 * constructor.
 */
package com.mall.domain.create.submit;

import android.support.annotation.Keep;

import com.mall.base.BaseEvent;

@Keep
public class CreateOrderEvent extends BaseEvent {
    public CreateOrderEvent(Object obj) {
        super(obj);
    }
}
