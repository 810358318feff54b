/*
 * Holder for a url and a token, filled by field name.
 */
package com.bilibili.app.vip.module;

import android.support.annotation.Keep;

@Keep
public class VipExchangeVerifyCode {
    public String url;
    public String token;

}
