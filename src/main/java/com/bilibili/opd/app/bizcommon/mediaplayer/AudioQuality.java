/*
 * Describes one audio quality option, filled from JSON by fastjson and passed between components
 * as a Parcelable. Equality, hashing and ordering all look only at type, so two options with
 * different text, size or VIP requirement count as the same quality. Ordering is descending by
 * type: comparing STANDARD (1) with SMOOTH (0) gives 0 - 1 = -1, so STANDARD sorts first, then
 * SMOOTH, then TRY_LISTEN (-1).
 */
package com.bilibili.opd.app.bizcommon.mediaplayer;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;

@Keep public class AudioQuality implements Parcelable, Comparable<AudioQuality> {

    public static final int TYPE_INVALID = -918238916;

    public static final int TYPE_TRY_LISTEN = -1;
    public static final int TYPE_SMOOTH = 0;
    public static final int TYPE_STANDARD = 1;

    public static final String DESC_STANDARD = "标准";
    public static final String DESC_SMOOTH = "流畅";

    public static final String BPS_STANDARD = "192kbit/s";

    /**
     * Shared instance built from the field defaults; its fields are public and not final, so a
     * write to it is seen by every holder.
     */
    public static final AudioQuality DEFAULT = new AudioQuality();
    /**
     * 枚举类型
     *
     * @see AudioQuality#TYPE_TRY_LISTEN
     * @see AudioQuality#TYPE_SMOOTH
     * @see AudioQuality#TYPE_STANDARD
     */
    public int type = TYPE_STANDARD;

    /** 描述，standard 为 “标准”，smooth 为 “流畅” */
    public String desc = DESC_STANDARD;

    /** bps描述 */
    public String bps = BPS_STANDARD;

    public String tag = "";

    /**
     * 如果大于0， 标识需要vip
     */
    public int require = 0;

    public long size;

    @JSONField(name = "requiredesc") public String requireDesc;

    /**
     * 请求的是否是vip音质
     */
    public boolean requestVip() {
        // Any positive require value means the quality needs VIP; 0 and negatives do not.
        return require > 0;
    }

    public AudioQuality() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field.
     */
    protected AudioQuality(Parcel in) {
        type = in.readInt();
        desc = in.readString();
        bps = in.readString();
        tag = in.readString();
        require = in.readInt();
        size = in.readLong();
        requireDesc = in.readString();
    }

    public static final Creator<AudioQuality> CREATOR = new Creator<AudioQuality>() {
        @Override public AudioQuality createFromParcel(Parcel in) {
            return new AudioQuality(in);
        }

        @Override
        public AudioQuality[] newArray(int size) {
            return new AudioQuality[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AudioQuality that = (AudioQuality) o;

        return type == that.type;
    }

    @Override
    public int hashCode() {
        return type;
    }

    @Override
    public int compareTo(@NonNull AudioQuality o) {
        return o.type - type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(desc);
        dest.writeString(bps);
        dest.writeString(tag);
        dest.writeInt(require);
        dest.writeLong(size);
        dest.writeString(requireDesc);
    }
}
