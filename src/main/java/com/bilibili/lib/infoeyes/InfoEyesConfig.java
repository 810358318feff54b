/*
 * Holds immutable upload settings for the event pipeline, with a shared DEFAULT instance and a
 * Builder that fills the same constructor.
 */
package com.bilibili.lib.infoeyes;

public final class InfoEyesConfig {
    public static final InfoEyesConfig DEFAULT = new InfoEyesConfig(20, 10, false, false, true, true, false, false);

    @Deprecated
    public final boolean initialized;

    public final int maxEvents;
    public final int maxAge;
    public final boolean forceUpload;

    public final boolean realtime;

    public final boolean retryOnFailure;

    public final boolean encrypt;
    public final boolean debug;
    public final boolean logEnabled;

    InfoEyesConfig(int maxEvents, int maxAge, boolean forceUpload, boolean realtime, boolean retryOnFailure, boolean encrypt, boolean debug, boolean logEnabled) {
        // Every constructor call sets initialized to true, so the field carries no information.
        this.initialized = true;
        this.maxEvents = maxEvents;
        this.maxAge = maxAge;
        this.forceUpload = forceUpload;
        this.realtime = realtime;
        this.retryOnFailure = retryOnFailure;
        this.encrypt = encrypt;
        this.debug = debug;
        this.logEnabled = logEnabled;
    }

    public static final class Builder {
        /**
         * An untouched Builder passes 20, 10, false, false, true, true, false, false to the
         * constructor, the same arguments as DEFAULT, so it builds a config with the same field
         * values.
         */
        private int maxEvents = 20;
        private int maxRetries = 10;
        private boolean debugMode = false;
        private boolean logEnabled = false;
        private boolean uploadEnabled = true;
        private boolean realtime = true;
        private boolean testMode = false;
        private boolean verbose = false;

        public Builder setMaxEvents(int events) {
            this.maxEvents = events;
            return this;
        }

        public Builder setMaxAge(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public Builder setForceUpload(boolean forceUpload) {
            this.debugMode = forceUpload;
            return this;
        }

        /** testMode is the value that build() passes as the config's debug. */
        public Builder setDebug(boolean debug) {
            this.testMode = debug;
            return this;
        }

        public final InfoEyesConfig build() {
            // Arguments go by position: maxRetries becomes maxAge, debugMode becomes forceUpload,
            // logEnabled becomes realtime, uploadEnabled becomes retryOnFailure, realtime becomes
            // encrypt and verbose becomes logEnabled.
            return new InfoEyesConfig(maxEvents, maxRetries, debugMode, logEnabled, uploadEnabled, realtime, testMode, verbose);
        }
    }
}
