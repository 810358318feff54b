package app.player;

import android.os.Parcel;

import java.util.Map;

/**
 * String maps in a parcel: the entry count, then each key and value.
 */
public final class ParcelMaps {

    private ParcelMaps() {
    }

    public static void writeMap(Parcel dest, Map<String, String> map) {
        dest.writeInt(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static void readMap(Parcel in, Map<String, String> map) {
        for (int i = in.readInt(); i > 0; i--) {
            map.put(in.readString(), in.readString());
        }
    }
}
