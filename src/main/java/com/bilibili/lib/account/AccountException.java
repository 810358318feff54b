/*
 * Checked exception carrying a numeric code, an optional payload string and a cause; every
 * constructor funnels into the three-argument one, and the cause-only form leaves the code at 0.
 */
package com.bilibili.lib.account;

public class AccountException extends Exception {
    private int code;
    public String payLoad;

    AccountException(int code) {
        this(code, null, null);
    }

    AccountException(Throwable cause) {
        this(0, null, cause);
    }

    AccountException(int code, Throwable cause) {
        this(code, null, cause);
    }

    public AccountException(int code, String msg) {
        this(code, msg, null);
    }

    public AccountException(int code, String msg, Throwable cause) {
        super(msg, cause);
        this.code = code;
    }

    public int code() {
        return this.code;
    }
}
