/*
 * Keeps one process-wide Config2 in a static field and exposes parts of it through static getters,
 * so each read sees whichever config was set last. A default config is built from Builder defaults
 * when the class loads, and FreeDataManager.init replaces it through the package-private
 * setConfig. Builder fields for the tracers, logger and unicom config start non-null, and their
 * setters ignore null, so those stay non-null in every built config.
 */
package com.bilibili.fd_service;

import app.player.EmptyMarker;

import com.bilibili.fd_service.unicom.UnicomNoOp;
import com.bilibili.fd_service.unicom.UnicomTransformTracer;

/**
 * 免流量项目的配置信息
 */
public final class FreeDataConfigs {

    /**
     * Starts as an all-defaults config so the getters return values even before init runs.
     */
    private static Config2 config = new Builder().build();

    static void setConfig(Config2 config) {
        FreeDataConfigs.config = config;
    }

    public static long getTimeout() {
        return config.getTimeout();
    }

    public static long getInterval() {
        return config.getInterval();
    }

    public static UnicomTransformTracer getUnicomTracer() {
        return config.getUnicomTracer();
    }

    public static FreeDataQualityTracer getQualityTracer() {
        return config.getQualityTracer();
    }

    public static FreeDataLogger getLogger() {
        return config.logger;
    }

    public static boolean isDebug() {
        return config.isDebug();
    }

    /**
     * Only Builder.build can create one, through the private constructor; the fields are
     * package-private, so code in this package reads them directly.
     */
    public static final class Config2 {
        boolean debug;
        long timeout;
        long interval;
        String host;
        UnicomTransformTracer unicomTracer;
        EmptyMarker ipChecker;
        FreeDataQualityTracer qualityTracer;
        FreeDataNetworkHook netHook;
        UnicomNoOp unicomConfig;
        FreeDataLogger logger;

        private Config2(boolean debug,
                        long timeout,
                        long interval,
                        String host,
                        FreeDataQualityTracer qualityTracer,
                        UnicomTransformTracer unicomTracer, EmptyMarker ipChecker,
                        FreeDataNetworkHook netHook,
                        UnicomNoOp unicomConfig,
                        FreeDataLogger logger) {
            this.debug = debug;
            this.timeout = timeout;
            this.interval = interval;
            this.host = host;
            this.unicomTracer = unicomTracer;
            this.ipChecker = ipChecker;
            this.qualityTracer = qualityTracer;
            this.netHook = netHook;
            this.unicomConfig = unicomConfig;
            this.logger = logger;
        }


        boolean isDebug() {
            return debug;
        }

        long getTimeout() {
            return timeout;
        }

        long getInterval() {
            return interval;
        }


        UnicomTransformTracer getUnicomTracer() {
            return unicomTracer;
        }

        FreeDataQualityTracer getQualityTracer() {
            return qualityTracer;
        }
    }

    public static class Builder {
        private boolean debug = false;

        /**
         * Evaluates to 6000; the builder has no setter for it, so every built config carries this
         * value.
         */
        private long timeout = 2 * 3 * 1000;
        /**
         * Evaluates to 600000 and, like timeout, has no setter.
         */
        private long interval = 10 * 60 * 1000;

        /**
         * host and netHook have no setters, so every built config holds null for both.
         */
        private String host = null;

        private UnicomTransformTracer unicomTracer = UnicomTransformTracer.NO_OP;
        private EmptyMarker ipChecker = EmptyMarker.EMPTY;
        private FreeDataNetworkHook netHook = null;
        private UnicomNoOp unicomConfig = UnicomNoOp.INSTANCE2;
        private FreeDataQualityTracer qualityTracer = FreeDataQualityTracer.DEFAULT_TRACER;
        private FreeDataLogger logger = FreeDataLogger.DEFAULT;

        public Builder() {
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * A null argument is ignored and the NO_OP default stays, as with the other object setters
         * here.
         */
        public Builder setUnicomTracer(UnicomTransformTracer unicomTracer) {
            if (unicomTracer != null) {
                this.unicomTracer = unicomTracer;
            }
            return this;
        }

        public Builder setQualityTracer(FreeDataQualityTracer qualityTracer) {
            if (qualityTracer != null) {
                this.qualityTracer = qualityTracer;
            }
            return this;
        }

        public Builder setUnicomConfig(UnicomNoOp unicomConfig) {
            if (unicomConfig != null) {
                this.unicomConfig = unicomConfig;
            }
            return this;
        }

        public Builder setLogger(FreeDataLogger logger){
            if (logger != null) {
                this.logger = logger;
            }
            return this;
        }

        /**
         * Each call makes a new Config2 from the builder's current values, so one builder can
         * produce several configs.
         */
        public Config2 build() {
            return new Config2(debug, timeout, interval, host, qualityTracer, unicomTracer,
                    ipChecker, netHook, unicomConfig, logger);
        }

    }
}
