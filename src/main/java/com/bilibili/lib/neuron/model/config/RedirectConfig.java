package com.bilibili.lib.neuron.model.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A debugging redirect of the event upload: while one is set, a request to a proxy's domain goes
 * to its ip instead. uuid names the redirect session.
 */
public class RedirectConfig implements Parcelable {
    public String uuid;
    public List<Proxy> proxy;

    public RedirectConfig(String uuid, List<Proxy> proxy) {
        this.uuid = uuid;
        this.proxy = proxy;
    }

    protected RedirectConfig(Parcel in) {
        uuid = in.readString();
        proxy = in.createTypedArrayList(Proxy.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeTypedList(proxy == null ? new ArrayList<Proxy>() : proxy);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RedirectConfig> CREATOR = new Creator<RedirectConfig>() {
        @Override
        public RedirectConfig createFromParcel(Parcel in) {
            return new RedirectConfig(in);
        }

        @Override
        public RedirectConfig[] newArray(int size) {
            return new RedirectConfig[size];
        }
    };

    public static class Proxy implements Parcelable {
        public String domain;
        public String ip;

        public Proxy(String domain, String ip) {
            this.domain = domain;
            this.ip = ip;
        }

        protected Proxy(Parcel in) {
            domain = in.readString();
            ip = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(domain);
            dest.writeString(ip);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Proxy> CREATOR = new Creator<Proxy>() {
            @Override
            public Proxy createFromParcel(Parcel in) {
                return new Proxy(in);
            }

            @Override
            public Proxy[] newArray(int size) {
                return new Proxy[size];
            }
        };
    }
}
