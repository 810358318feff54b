/*
 * Event carrying an int type code for a photo upload, set once in the constructor.
 */
package com.mall.domain.create.submit.customer;

import android.support.annotation.Keep;

import com.mall.base.BaseEvent;

@Keep
public class UploadPhotoEvent extends BaseEvent
{
    public int type;

    public UploadPhotoEvent(int type)
    {
        this.type = type;
    }
}
