/*
 * Error that BiliGameCallback passes to onError in place of the real failure while offline.
 */
package com.bilibili.biligame.api.call;

public class NoNetWorkException extends RuntimeException {
    public String message() {
        return "NoNetWorkException";
    }
}
