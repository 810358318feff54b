/*
 * Parse target for mall JSON responses: BaseResponse fields plus a data payload, kept for
 * reflection-based fastjson parsing.
 */
package com.mall.base.net;

import android.support.annotation.Keep;

import com.bilibili.okretro.BaseResponse;
import com.mall.base.BaseModel;

@Keep
public class MallResponse extends BaseResponse {
    public BaseModel data;
}
