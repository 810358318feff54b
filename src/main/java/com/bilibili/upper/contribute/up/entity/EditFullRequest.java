/*
 * Extends RequestAdd with an aid field, so one payload carries every add-request field plus aid.
 */
package com.bilibili.upper.contribute.up.entity;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class EditFullRequest extends RequestAdd implements Serializable {
    public long aid ;
}
