/*
 * Describes one audio quality option, filled from JSON by fastjson and passed between Android
 * components as a Parcelable. The parcel constructor and writeToParcel must handle the same seven
 * fields in the same order. Equality, hashing and sorting all look only at type, so a list of
 * qualities can be deduplicated or sorted by it.
 */
package com.bilibili.multitypeplayer.api.audio;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class AudioQuality implements Parcelable, Comparable<AudioQuality> {
    public static final int TYPE_TRY_LISTEN = -1;
    public static final int TYPE_STANDARD = 1;

    public static final Creator<AudioQuality> CREATOR = new Creator<AudioQuality>() {
        @Override
        public AudioQuality createFromParcel(Parcel source) {
            return new AudioQuality(source);
        }

        @Override
        public AudioQuality[] newArray(int size) {
            return new AudioQuality[size];
        }
    };
    public int type = TYPE_STANDARD;
    /**
     * audio quality description.
     */
    public String desc = "";
    /**
     * audio quality bit rate per second.
     */
    public String bps = "";
    public String tag = "";
    public int require = 0;
    /**
     * audio quality size.
     */
    public long size;
    @JSONField(name = "requiredesc")
    public String requireDesc;

    public AudioQuality() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field means changing
     * both.
     */
    protected AudioQuality(Parcel in) {
        this.type = in.readInt();
        this.desc = in.readString();
        this.bps = in.readString();
        this.tag = in.readString();
        this.require = in.readInt();
        this.size = in.readLong();
        this.requireDesc = in.readString();
    }

    /**
     * Two qualities are equal when their type matches, whatever their desc, bps or size.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;// 地址引用，同一个对象
        if (o == null || getClass() != o.getClass()) // 1.判空，2.比较字节码文件
            return false;

        AudioQuality that = (AudioQuality) o;// 向下转型(使用Object的equals比较后，大部分情况都需要向下转型)

        return type == that.type;
    }

    @Override
    public int hashCode() {
        return type;
    }

    /**
     * Orders by descending type: a standard entry (1) compared with a try-listen entry (-1) gives
     * -1 - 1 = -2, so the standard one sorts first.
     */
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
        dest.writeInt(this.type);
        dest.writeString(this.desc);
        dest.writeString(this.bps);
        dest.writeString(this.tag);
        dest.writeInt(this.require);
        dest.writeLong(this.size);
        dest.writeString(this.requireDesc);
    }
}
