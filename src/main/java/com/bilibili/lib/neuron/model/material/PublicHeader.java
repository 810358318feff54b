package com.bilibili.lib.neuron.model.material;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The device and session facts that every event carries: the session, the system, the network
 * type, the model, the carrier, the locale and the app's version.
 */
public class PublicHeader implements Parcelable {
    public final String sessionName;
    public final String osName;
    public final int osVersion;
    public final int networkType;
    public final String model;
    public final String carrier;
    public final String locale;
    public final String appVersion;

    public PublicHeader(String sessionName, String osName, int osVersion, int networkType, String model, String carrier,
                        String locale) {
        this(sessionName, osName, osVersion, networkType, model, carrier, locale, "");
    }

    public PublicHeader(String sessionName, String osName, int osVersion, int networkType, String model, String carrier,
                        String locale, String appVersion) {
        this.sessionName = sessionName;
        this.osName = osName;
        this.osVersion = osVersion;
        this.networkType = networkType;
        this.model = model;
        this.carrier = carrier;
        this.locale = locale;
        this.appVersion = appVersion;
    }

    protected PublicHeader(Parcel in) {
        this(in.readString(), in.readString(), in.readInt(), in.readInt(), in.readString(), in.readString(),
                in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sessionName);
        dest.writeString(osName);
        dest.writeInt(osVersion);
        dest.writeInt(networkType);
        dest.writeString(model);
        dest.writeString(carrier);
        dest.writeString(locale);
        dest.writeString(appVersion);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PublicHeader> CREATOR = new Creator<PublicHeader>() {
        @Override
        public PublicHeader createFromParcel(Parcel in) {
            return new PublicHeader(in);
        }

        @Override
        public PublicHeader[] newArray(int size) {
            return new PublicHeader[size];
        }
    };
}
