package com.bilibili.lib.account.subscribe;

/**
 * The account events that PassportController and PassportManager publish on their TopicBus.
 */
public enum Topic {
    SIGN_IN,
    SIGN_OUT,
    TOKEN_INVALID,
    TOKEN_REFRESHED,
    ACCOUNT_INFO_UPDATE
}
