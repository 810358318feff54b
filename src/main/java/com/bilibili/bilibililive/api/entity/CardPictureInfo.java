/*
 * Wraps one token string that fastjson reads from the JSON key token.
 */
package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class CardPictureInfo {

    public CardPictureInfo() {

    }

    @JSONField(name = "token")
    public String mToken;
}
