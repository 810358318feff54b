package com.bilibili.lib.account.subscribe;

/**
 * Told of each published topic it subscribed to, on the main thread.
 */
public interface AccountListener {
    void onChange(Topic topic);
}
