/*
 * Holds a single free-text message string.
 */
package com.mall.domain.create.submit;

import android.support.annotation.Keep;

import com.mall.base.BaseModel;

@Keep
public class LeavingMessageItemBean extends BaseModel {
    public String msg;
}
