/*
 * Parcelable record of the last-watched episode, holding its id, display index and progress in
 * seconds, where -1 means finished. It also holds a one-shot available flag. The constructor reads
 * fields in the same order writeToParcel writes them (long, string, long, byte), so changing one
 * side requires changing the other.
 */
package com.bilibili.bangumi.player.breakpoint;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class PgcBreakpoint implements Parcelable {
    public long epId;
    public String epIndex;
    public long progress;
    public boolean available = true;

    protected PgcBreakpoint(Parcel in) {
        epId = in.readLong();
        epIndex = in.readString();
        progress = in.readLong();
        available = in.readByte() != 0;
    }

    public PgcBreakpoint() {

    }

    public static final Creator<PgcBreakpoint> CREATOR = new Creator<PgcBreakpoint>() {
        @Override
        public PgcBreakpoint createFromParcel(Parcel in) {
            return new PgcBreakpoint(in);
        }

        @Override
        public PgcBreakpoint[] newArray(int size) {
            return new PgcBreakpoint[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(epId);
        dest.writeString(epIndex);
        dest.writeLong(progress);
        dest.writeByte((byte) (available ? 1 : 0));
    }

    /**
     * True only when the episode id is nonzero and the flag has not been cleared after a tip
     * attempt.
     */
    public boolean available() {
        return epId != 0 && available;
    }

    public boolean isFinished() {
        return progress == -1;
    }
}
