/*
 * Response wrapper adding a generic list payload to the base response fields.
 */
package com.bilibili.api;

import android.support.annotation.Keep;

import com.bilibili.okretro.BaseResponse;

@Deprecated
@Keep
public class ListResponse<T> extends BaseResponse {
    public T list;
}
