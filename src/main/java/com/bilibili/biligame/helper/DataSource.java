package com.bilibili.biligame.helper;

/** The game card settings that GameCardConfigLoader reads (remote, else local). */
public class DataSource {
    private final int serviceId;
    private final int bookedCacheTimeout;
    private final int unbookedCacheTimeout;
    private final int cacheTimeout;
    private final int poolSize;
    private final int queueCapacity;

    public DataSource(int serviceId, int bookedCacheTimeout, int unbookedCacheTimeout, int cacheTimeout, int poolSize,
                      int queueCapacity) {
        this.serviceId = serviceId;
        this.bookedCacheTimeout = bookedCacheTimeout;
        this.unbookedCacheTimeout = unbookedCacheTimeout;
        this.cacheTimeout = cacheTimeout;
        this.poolSize = poolSize;
        this.queueCapacity = queueCapacity;
    }

    public int getServiceId() {
        return serviceId;
    }

    public int getBookedCacheTimeout() {
        return bookedCacheTimeout;
    }

    public int getUnbookedCacheTimeout() {
        return unbookedCacheTimeout;
    }

    public int getCacheTimeout() {
        return cacheTimeout;
    }

    public int getPoolSize() {
        return poolSize;
    }

    public int getQueueCapacity() {
        return queueCapacity;
    }
}
