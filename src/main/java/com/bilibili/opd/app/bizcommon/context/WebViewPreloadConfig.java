package com.bilibili.opd.app.bizcommon.context;

/**
 * How web pages are loaded ahead: the pool's size, the networks it preloads on, whether it
 * preloads at all and how long a preloaded page stays fresh. DEFAULT preloads nothing.
 */
public class WebViewPreloadConfig {
    public static final WebViewPreloadConfig DEFAULT = newBuilder().build();

    public final int maxPoolSize;
    public final int netWorkStrategy;
    public final boolean preloadSwitch;
    public final int expiredInterval;

    private WebViewPreloadConfig(Builder builder) {
        maxPoolSize = builder.maxPoolSize;
        netWorkStrategy = builder.netWorkStrategy;
        preloadSwitch = builder.preloadSwitch;
        expiredInterval = builder.expiredInterval;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private int maxPoolSize = 1;
        private int netWorkStrategy;
        private boolean preloadSwitch;
        private int expiredInterval;

        public Builder setMaxPoolSize(int maxPoolSize) {
            this.maxPoolSize = maxPoolSize;
            return this;
        }

        public Builder setNetWorkStrategy(int netWorkStrategy) {
            this.netWorkStrategy = netWorkStrategy;
            return this;
        }

        public Builder setPreloadSwitch(boolean preloadSwitch) {
            this.preloadSwitch = preloadSwitch;
            return this;
        }

        public Builder setExpiredInterval(int expiredInterval) {
            this.expiredInterval = expiredInterval;
            return this;
        }

        public WebViewPreloadConfig build() {
            return new WebViewPreloadConfig(this);
        }
    }
}
