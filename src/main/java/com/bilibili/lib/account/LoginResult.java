/*
 * Result handed to login callers; sessionId is filled only by loginWithExtras.
 */
package com.bilibili.lib.account;

public class LoginResult {
    public String accessToken;
    public String refreshToken;
    public int status;
    public String sessionId;
}
