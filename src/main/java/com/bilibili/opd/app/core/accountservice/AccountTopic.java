package com.bilibili.opd.app.core.accountservice;

import com.bilibili.lib.account.subscribe.Topic;

/**
 * The account topics a business module subscribes to, each the account's topic of the same name.
 */
public enum AccountTopic {
    SIGN_IN,
    SIGN_OUT,
    TOKEN_INVALID,
    TOKEN_REFRESHED,
    ACCOUNT_INFO_UPDATE;

    public Topic convert() {
        return Topic.valueOf(name());
    }
}
