package com.bilibili.lib.infoeyes.v1;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.lib.infoeyes.InfoEyesEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * Type 1 event: kept and sent as one JSON object.
 */
public class InfoEyesEventV1 extends InfoEyesEvent {

    public InfoEyesEventV1(boolean hot, String category, String action, String extra) {
        super(1, hot, category, action, extra);
    }

    @Nullable
    @Override
    public String toJsonString() {
        try {
            JSONObject json = new JSONObject();
            json.put("category", c);
            json.put("action", d);
            json.put("page", e);
            json.put("realtime", b);
            json.put("extra", f);
            return json.toString();
        } catch (JSONException ex) {
            return null;
        }
    }

    @Nullable
    public static InfoEyesEventV1 fromBytes(@Nullable byte[] data, @NonNull String key) {
        if (data == null) return null;
        try {
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            InfoEyesEventV1 event = new InfoEyesEventV1(json.optBoolean("realtime"),
                    json.optString("category", null), json.optString("action", null), json.optString("extra", null));
            event.e = json.optString("page", null);
            return event;
        } catch (JSONException | UnsupportedEncodingException ex) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (b ? 1 : 0));
        dest.writeString(c);
        dest.writeString(d);
        dest.writeString(e);
        dest.writeString(f);
    }

    public static final Parcelable.Creator<InfoEyesEventV1> CREATOR = new Parcelable.Creator<InfoEyesEventV1>() {
        @Override
        public InfoEyesEventV1 createFromParcel(Parcel in) {
            InfoEyesEventV1 event = new InfoEyesEventV1(in.readByte() != 0, in.readString(), in.readString(), null);
            event.e = in.readString();
            event.f = in.readString();
            return event;
        }

        @Override
        public InfoEyesEventV1[] newArray(int size) {
            return new InfoEyesEventV1[size];
        }
    };
}
