/*
 * Holds one session-stage analytics event with fourteen positional string parameters. Fields
 * default to "" or "0", so a parameter is null only when a String setter is given null. The
 * Builder converts numeric values with String.valueOf and returns its single instance from build.
 * The thirteenth slot is always an empty string.
 */
package app.player;

public class SessionEventReport extends AbstractInfoEyesReport {

    /**
     * These defaults are sent for any field the caller does not set. For example, an event with
     * only a session id still reports "0" for the room, platform and timings.
     */
    private String sessionId = "";

    private String userId = "";

    private String timestamp = "0";

    private String roomId = "0";

    private String platform = "0";

    private String extra = "";

    private String networkType = "0";

    private String deviceType = "0";

    private String elapsedMs = "0";

    private String totalMs = "0";

    private String url = "";

    private String isHttps = "0";

    /**
     * playerType defaults to "" instead of "0", so an unset player type is sent empty.
     */
    private String playerType= "";

    @Override
    public String getEventName() {
        return "001177";
    }

    @Override
    public String[] getEventParams() {
        // Order matters here because slots are read by position. The literal "" in slot 13 has no
        // field or setter.
        return new String[]{
                sessionId,
                userId,
                timestamp,
                roomId,
                platform,
                extra,
                networkType,
                deviceType,
                elapsedMs,
                totalMs,
                url,
                isHttps,
                "",
                playerType
        };
    }

    public static class Builder {

        private SessionEventReport event;

        public Builder() {
            event = new SessionEventReport();
        }

        public Builder setSessionId(String sessionId) {
            event.sessionId = sessionId;
            return this;
        }

        public Builder setEventName(String eventName) {
            // The stage name goes into the userId field, the second slot, which is where
            // SessionTracker puts its event names.
            event.userId = eventName;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            event.timestamp = String.valueOf(timestamp);
            return this;
        }

        public Builder setRoomId(long roomId) {
            event.roomId = String.valueOf(roomId);
            return this;
        }

        public Builder setPlatform(int platform) {
            event.platform = String.valueOf(platform);
            return this;
        }

        public Builder setExtra(String extra) {
            // String setters store their argument as given, so null or empty values are sent
            // unchanged.
            event.extra = extra;
            return this;
        }

        public Builder setNetworkType(int networkType) {
            event.networkType = String.valueOf(networkType);
            return this;
        }

        public Builder setDeviceType(int deviceType) {
            event.deviceType = String.valueOf(deviceType);
            return this;
        }

        public Builder setElapsedMs(long elapsedMs) {
            event.elapsedMs = String.valueOf(elapsedMs);
            return this;
        }

        public Builder setTotalMs(long totalMs) {
            event.totalMs = String.valueOf(totalMs);
            return this;
        }

        public Builder setUrl(String url) {
            event.url = url;
            return this;
        }

        public Builder setIsHttps(int isHttps) {
            // The value is converted with String.valueOf, so callers can pass any int, not just 0
            // or 1.
            event.isHttps = String.valueOf(isHttps);
            return this;
        }

        public Builder setPlayerType(int playerType) {
            event.playerType = String.valueOf(playerType);
            return this;
        }

        public SessionEventReport build() {
            return event;
        }
    }
}
