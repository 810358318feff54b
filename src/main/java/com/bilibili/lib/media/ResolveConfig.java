package com.bilibili.lib.media;

import android.os.Parcel;
import android.os.Parcelable;

import app.player.CodecSupport;
import app.player.LogHelper;

import com.bilibili.lib.media.resolver.params.DeviceInfo2;

/**
 * The resolver's settings. It crosses to the provider's process as a parcel, so the report, device
 * and codec implementations travel as class names and are created where the resolver runs.
 */
public class ResolveConfig implements Parcelable {

    public final boolean debug;
    public final String httpUserAgent;
    private final String reportImplClass;
    private final String deviceInfoClass;
    private final String eventImplClass;

    private ResolveConfig(boolean debug, String httpUserAgent, String reportImplClass,
                          String deviceInfoClass, String eventImplClass) {
        this.debug = debug;
        this.httpUserAgent = httpUserAgent;
        this.reportImplClass = reportImplClass;
        this.deviceInfoClass = deviceInfoClass;
        this.eventImplClass = eventImplClass;
    }

    public LogHelper.LogListener createReportImpl() {
        return newInstance(reportImplClass);
    }

    public DeviceInfo2.Provider createDeviceInfo() {
        return newInstance(deviceInfoClass);
    }

    public CodecSupport.CodecSupportDelegate createEventImpl() {
        return newInstance(eventImplClass);
    }

    /**
     * A class that is not given yields null.
     */
    @SuppressWarnings("unchecked")
    private static <T> T newInstance(String className) {
        if (className == null) {
            return null;
        }
        try {
            return (T) Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("can not create " + className, e);
        }
    }

    @Override
    public String toString() {
        return "ResolveConfig{debug=" + debug + ", httpUserAgent=" + httpUserAgent
                + ", report=" + reportImplClass + ", deviceInfo=" + deviceInfoClass
                + ", event=" + eventImplClass + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (debug ? 1 : 0));
        dest.writeString(httpUserAgent);
        dest.writeString(reportImplClass);
        dest.writeString(deviceInfoClass);
        dest.writeString(eventImplClass);
    }

    public static final Creator<ResolveConfig> CREATOR = new Creator<ResolveConfig>() {
        @Override
        public ResolveConfig createFromParcel(Parcel in) {
            return new ResolveConfig(in.readByte() != 0, in.readString(), in.readString(),
                    in.readString(), in.readString());
        }

        @Override
        public ResolveConfig[] newArray(int size) {
            return new ResolveConfig[size];
        }
    };

    public static class Builder {
        private boolean debug;
        private String httpUserAgent;
        private String reportImplClass;
        private String deviceInfoClass;
        private String eventImplClass;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setHttpUserAgent(String httpUserAgent) {
            this.httpUserAgent = httpUserAgent;
            return this;
        }

        public Builder setReportImplClass(Class<? extends LogHelper.LogListener> clazz) {
            this.reportImplClass = clazz.getName();
            return this;
        }

        public Builder setDeviceInfoClass(Class<? extends DeviceInfo2.Provider> clazz) {
            this.deviceInfoClass = clazz.getName();
            return this;
        }

        public Builder setEventImplClass(Class<? extends CodecSupport.CodecSupportDelegate> clazz) {
            this.eventImplClass = clazz.getName();
            return this;
        }

        public ResolveConfig build() {
            return new ResolveConfig(debug, httpUserAgent, reportImplClass, deviceInfoClass,
                    eventImplClass);
        }
    }
}
