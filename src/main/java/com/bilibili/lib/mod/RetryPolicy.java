/*
 * Retry decision whose canRetry returns false for any task and exception.
 */
package com.bilibili.lib.mod;

import com.bilibili.lib.mod.exception.ModException;

public abstract class RetryPolicy {
    public static boolean canRetry(ModUtils.RetryTask task, ModException e) throws ModException {
        return false;
    }
}
