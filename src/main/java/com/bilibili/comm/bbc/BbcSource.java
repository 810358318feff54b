/*
 * Source that fetches a NodeList and supplies the backoff policy for its retries.
 */
package com.bilibili.comm.bbc;

import com.bilibili.okretro.BiliApiParseException;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface BbcSource {
    @NotNull NodeList fetchData()
            throws BiliApiParseException, IOException;

    @NotNull ExponentialBackoff getRetryPolicy();

    /**
     * Implicitly static and final, so every source returning it shares this one instance.
     */
    ExponentialBackoff DEFAULT_POLICY = new ExponentialBackoff(3, 120, 1.6f, 0.2f);
}
