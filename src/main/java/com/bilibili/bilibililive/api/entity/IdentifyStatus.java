/*
 * Holds a status code and a remark, bound by field name without annotations.
 */
package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

@Keep
public class IdentifyStatus {

    /**
     * 状态
     */
    public int status;

    /**
     * 备注
     */
    public String remark;

}
