package com.bilibili.lib.infoeyes.v2;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.lib.infoeyes.InfoEyesEvent;

import java.io.UnsupportedEncodingException;

/**
 * Type 2 event: a task id, its time and its arguments (the category), kept as one pipe-separated line (each value
 * percent-encoded), the form V2BatchBuilder sends.
 */
public class InfoEyesEventV2 extends InfoEyesEvent {

    public InfoEyesEventV2(boolean realtime, String taskId, String... args) {
        this(realtime, taskId, null, args);
    }

    public InfoEyesEventV2(boolean realtime, String taskId, @Nullable String time, String[] args) {
        super(2, realtime, join(args), taskId, null);
        e = time;
    }

    private InfoEyesEventV2() {
        a = 2;
    }

    private static String join(String[] args) {
        StringBuilder sb = new StringBuilder();
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (i > 0) sb.append('|');
                sb.append(Uri.encode(args[i] == null ? "" : args[i]));
            }
        }
        return sb.toString();
    }

    /** The task id, the time (empty when none) and the arguments, one line. */
    @Nullable
    @Override
    public String toJsonString() {
        if (d == null) return null;
        return Uri.encode(d) + '|' + (b ? 1 : 0) + '|' + (e == null ? "" : Uri.encode(e)) + '|' + (c == null ? "" : c);
    }

    @Nullable
    public static InfoEyesEventV2 decodeFromBytes(@Nullable byte[] data, @NonNull String key) {
        if (data == null) return null;
        String line;
        try {
            line = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        String[] parts = line.split("\\|", 4);
        if (parts.length < 4) return null;
        InfoEyesEventV2 event = new InfoEyesEventV2();
        event.d = Uri.decode(parts[0]);
        event.b = "1".equals(parts[1]);
        event.e = parts[2].isEmpty() ? null : Uri.decode(parts[2]);
        event.c = parts[3];
        return event;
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

    public static final Parcelable.Creator<InfoEyesEventV2> CREATOR = new Parcelable.Creator<InfoEyesEventV2>() {
        @Override
        public InfoEyesEventV2 createFromParcel(Parcel in) {
            InfoEyesEventV2 event = new InfoEyesEventV2();
            event.b = in.readByte() != 0;
            event.c = in.readString();
            event.d = in.readString();
            event.e = in.readString();
            event.f = in.readString();
            return event;
        }

        @Override
        public InfoEyesEventV2[] newArray(int size) {
            return new InfoEyesEventV2[size];
        }
    };
}
