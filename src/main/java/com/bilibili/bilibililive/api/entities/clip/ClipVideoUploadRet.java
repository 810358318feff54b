/*
 * Carries an upload result parsed from the JSON keys OK and info; callers test isSuccess rather
 * than reading mOk.
 */
package com.bilibili.bilibililive.api.entities.clip;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ClipVideoUploadRet {

    @JSONField(name = "OK")
    public int mOk; // 1成功， 其他失败

    public boolean isSuccess(){
        return mOk == 1;
    }

    @JSONField(name = "info")
    public String info;
}
