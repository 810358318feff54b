/*
 * Event type with no fields of its own; its implicit constructor relies on BaseEvent's no-argument
 * constructor.
 */
package com.mall.domain.create.submit;

import android.support.annotation.Keep;

import com.mall.base.BaseEvent;

@Keep
public class InvoiceOperaterEvent extends BaseEvent {
}
