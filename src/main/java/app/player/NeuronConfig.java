package app.player;

/**
 * The event reporter's settings: the app and device facts its events carry, whether it logs
 * (debug), whether it traces its own errors (trackEnabled) and sends its own statistics events
 * (eventEnabled).
 */
public final class NeuronConfig {
    public final boolean debug;
    public final boolean trackEnabled;
    public final boolean eventEnabled;
    public final boolean uploadEnabled;
    public final String appId;
    public final String channel;
    public final String appVersion;
    public final String osVersion;
    public final String deviceModel;
    public final String screenSize;
    public final String networkType;
    public final String carrier;
    public final String language;
    public final String timezone;
    public final String sessionId;

    private NeuronConfig(Builder builder) {
        debug = builder.debug;
        trackEnabled = builder.trackEnabled;
        eventEnabled = builder.eventEnabled;
        uploadEnabled = builder.uploadEnabled;
        appId = builder.appId;
        channel = builder.channel;
        appVersion = builder.appVersion;
        osVersion = builder.osVersion;
        deviceModel = builder.deviceModel;
        screenSize = builder.screenSize;
        networkType = builder.networkType;
        carrier = builder.carrier;
        language = builder.language;
        timezone = builder.timezone;
        sessionId = builder.sessionId;
    }

    public static final class Builder {
        private boolean debug;
        private boolean trackEnabled;
        private boolean eventEnabled;
        private boolean uploadEnabled = true;
        private String appId = "";
        private String channel = "";
        private String appVersion = "";
        private String osVersion = "";
        private String deviceModel = "";
        private String screenSize = "";
        private String networkType = "";
        private String carrier = "";
        private String language = "";
        private String timezone = "";
        private String sessionId = "";

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setTrackEnabled(boolean trackEnabled) {
            this.trackEnabled = trackEnabled;
            return this;
        }

        public Builder setEventEnabled(boolean eventEnabled) {
            this.eventEnabled = eventEnabled;
            return this;
        }

        public Builder setUploadEnabled(boolean uploadEnabled) {
            this.uploadEnabled = uploadEnabled;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setOsVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        public Builder setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
            return this;
        }

        public Builder setScreenSize(String screenSize) {
            this.screenSize = screenSize;
            return this;
        }

        public Builder setNetworkType(String networkType) {
            this.networkType = networkType;
            return this;
        }

        public Builder setCarrier(String carrier) {
            this.carrier = carrier;
            return this;
        }

        public Builder setLanguage(String language) {
            this.language = language;
            return this;
        }

        public Builder setTimezone(String timezone) {
            this.timezone = timezone;
            return this;
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public NeuronConfig build() {
            return new NeuronConfig(this);
        }
    }
}
