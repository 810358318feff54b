/*
 * Holds one analytics event with a fixed event name and thirteen nullable string parameters.
 * getEventParams returns them in a fixed positional order. A nested Builder writes directly into a
 * single event instance and returns that same instance from build. errorCode, extraInfo and
 * extraInfo2 have no setter, so they are always null in the parameter array.
 */
package app.player;

import android.support.annotation.Nullable;

public class PlayerStatusReport extends AbstractInfoEyesReport {

    @Nullable
    private String sessionId;
    @Nullable
    private String userId;
    @Nullable
    private String startTime;
    @Nullable
    private String roomId;
    @Nullable
    private String playUrl;
    @Nullable
    private String networkType;
    @Nullable
    private String errorCode;
    @Nullable
    private String deviceType;
    @Nullable
    private String timestamp;
    @Nullable
    private String model;
    @Nullable
    private String screen;
    @Nullable
    private String extraInfo;
    @Nullable
    private String extraInfo2;

    @Override
    public String getEventName() {
        return "000597";
    }

    @Override
    public String[] getEventParams() {
        // The array position is what identifies each value. Reordering these fields shifts every
        // parameter after the change, and any unset field is sent as null.
        return new String[]{
                sessionId,
                userId,
                startTime,
                roomId,
                playUrl,
                networkType,
                errorCode,
                deviceType,
                timestamp,
                model,
                screen,
                extraInfo,
                extraInfo2
        };
    }

    public static class Builder {

        /**
         * build returns this same object, not a copy, so a setter called after build still changes
         * the built event.
         */
        private PlayerStatusReport event;

        public Builder() {
            event = new PlayerStatusReport();
        }

        public Builder setSessionId(String sessionId) {
            event.sessionId = sessionId;
            return this;
        }

        public Builder setUserId(String userId) {
            event.userId = userId;
            return this;
        }

        public Builder setRoomId(long roomId) {
            // The room id is written to the startTime field, which is the third parameter slot.
            event.startTime = String.valueOf(roomId);
            return this;
        }

        public Builder setPlatform(int platform) {
            // The platform is written to the roomId field, which is the fourth slot. A platform of
            // 2, for example, is sent as "2" in that position.
            event.roomId = String.valueOf(platform);
            return this;
        }

        public Builder setSourceType(String sourceType) {
            // The source type is written to the playUrl field, which is the fifth slot.
            event.playUrl = sourceType;
            return this;
        }

        public Builder setNetworkType(String networkType) {
            event.networkType = networkType;
            return this;
        }

        public Builder setDeviceType(int deviceType) {
            event.deviceType = String.valueOf(deviceType);
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            event.timestamp = String.valueOf(timestamp);
            return this;
        }

        public Builder setModel(int model) {
            event.model = String.valueOf(model);
            return this;
        }

        public Builder setScreen(long screen) {
            event.screen = String.valueOf(screen);
            return this;
        }

        public PlayerStatusReport build() {
            return event;
        }
    }
}
