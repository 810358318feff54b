/*
 * Carries an auto-play flag and a position through a Parcel, written as a byte then an int and
 * read back in the same order. Its only constructor reads from a Parcel, so instances come from
 * CREATOR.
 */
package tv.danmaku.biliplayer.features.endpage;

import android.os.Parcel;
import android.os.Parcelable;

public class RelatedPlayParam  implements Parcelable {
    private boolean autoPlay;
    private int position;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is stored as one byte, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte(this.autoPlay ? (byte) 1 : (byte) 0);
        dest.writeInt(this.position);
    }

    protected RelatedPlayParam(Parcel in) {
        this.autoPlay = in.readByte() != 0;
        this.position = in.readInt();
    }

    public static final Creator<RelatedPlayParam> CREATOR = new Creator<RelatedPlayParam>() {
        @Override
        public RelatedPlayParam createFromParcel(Parcel source) {
            return new RelatedPlayParam(source);
        }

        @Override
        public RelatedPlayParam[] newArray(int size) {
            return new RelatedPlayParam[size];
        }
    };
}
