package app.player;

import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * The brpc call metadata (sent as the x-bili-metadata-bin header): channel (field 1), device id
 * (2), app version (3), launch count (4), user id (5), session id (6) and platform (7), written in
 * the protobuf wire format; empty and zero values are not written.
 */
public final class MetaMessage {
    private final Builder values;

    private MetaMessage(Builder values) {
        this.values = values;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public byte[] toByteArray() {
        String[] strings = {values.channel, values.deviceId, values.appVersion, null, values.userId, values.sessionId, values.platform};
        int size = 0;
        for (int i = 0; i < strings.length; i++) {
            if (strings[i] != null && !strings[i].isEmpty()) {
                size += CodedOutputStream.computeStringSize(i + 1, strings[i]);
            }
        }
        if (values.launchCount != 0) {
            size += CodedOutputStream.computeInt64Size(4, values.launchCount);
        }
        byte[] bytes = new byte[size];
        CodedOutputStream output = CodedOutputStream.newInstance(bytes);
        try {
            for (int i = 0; i < strings.length; i++) {
                if (i == 3 && values.launchCount != 0) {
                    output.writeInt64(4, values.launchCount);
                } else if (strings[i] != null && !strings[i].isEmpty()) {
                    output.writeString(i + 1, strings[i]);
                }
            }
            output.checkNoSpaceLeft();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes;
    }

    public static final class Builder {
        private String channel = "";
        private String deviceId = "";
        private String appVersion = "";
        private long launchCount;
        private String userId = "";
        private String sessionId = "";
        private String platform = "";

        private Builder() {
        }

        public Builder setChannel(String value) {
            channel = value;
            return this;
        }

        public Builder setDeviceId(String value) {
            deviceId = value;
            return this;
        }

        public Builder setAppVersion(String value) {
            appVersion = value;
            return this;
        }

        public Builder setLaunchCount(long value) {
            launchCount = value;
            return this;
        }

        public Builder setUserId(String value) {
            userId = value;
            return this;
        }

        public Builder setSessionId(String value) {
            sessionId = value;
            return this;
        }

        public Builder setPlatform(String value) {
            platform = value;
            return this;
        }

        public MetaMessage build() {
            return new MetaMessage(this);
        }
    }
}
