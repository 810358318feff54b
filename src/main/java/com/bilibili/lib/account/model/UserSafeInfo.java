/*
 * Maps the account_info JSON object to a nested bean holding the hide_tel and hide_mail strings
 * and four boolean flags, each field bound to the key of the same name.
 */
package com.bilibili.lib.account.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class UserSafeInfo {

    @JSONField(name = "account_info")
    public AccountInfoBean account_info;

    @Keep
    public static class AccountInfoBean {
        @JSONField(name = "hide_tel")
        public String hide_tel;
        @JSONField(name = "hide_mail")
        public String hide_mail;
        @JSONField(name = "bind_tel")
        public boolean bind_tel;
        @JSONField(name = "bind_mail")
        public boolean bind_mail;
        @JSONField(name = "tel_verify")
        public boolean tel_verify;
        @JSONField(name = "mail_verify")
        public boolean mail_verify;
    }
}
