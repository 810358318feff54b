package com.bilibili.lib.fasthybrid.utils.downloader;

/**
 * How a download retries a failed connection: the first timeout (milliseconds), the number of
 * retries, and the factor that each retry's timeout grows by.
 */
public class RetryPolicy {
    private int currentTimeout;
    private final int maxRetries;
    private final float backoffMultiplier;
    private int retries;

    public RetryPolicy(int initialTimeout, int maxRetries, float backoffMultiplier) {
        this.currentTimeout = initialTimeout;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    public int getCurrentTimeout() {
        return currentTimeout;
    }

    public int getRetryCount() {
        return retries;
    }

    /** Whether another attempt is due; its timeout grows by the factor. */
    public boolean retry() {
        if (retries >= maxRetries) {
            return false;
        }
        retries++;
        currentTimeout += (int) (currentTimeout * backoffMultiplier);
        return true;
    }
}
