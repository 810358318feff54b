/*
 * Holds the single ExponentialBackoff whose delay state every FingerprintPostTask retry shares.
 */
package com.bilibili.lib.biliid.internal.fingerprint.sync.http

internal object BackoffHolder {

    val backoff = ExponentialBackoff(
        initialDelay = 3,
        maxDelay = 120,
        factor = 1.6f,
        jitter = 0.2f
    )
}
