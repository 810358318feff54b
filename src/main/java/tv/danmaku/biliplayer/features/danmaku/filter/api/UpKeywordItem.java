/*
 * Keyword item that adds two JSON-bound longs, mid and cid, and appends them after the base fields
 * in its parcel layout.
 */
package tv.danmaku.biliplayer.features.danmaku.filter.api;

import android.os.Parcel;

import com.alibaba.fastjson.annotation.JSONField;

public class UpKeywordItem extends BaseKeywordItem {
    @JSONField(name = "mid")
    public long upMid;

    @JSONField(name = "cid")
    public long cid;

    public UpKeywordItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // upMid is written before cid, and the Parcel constructor reads them back in that order,
        // so both sides must change together.
        super.writeToParcel(out, flags);
        out.writeLong(upMid);
        out.writeLong(cid);
    }

    private UpKeywordItem(Parcel in) {
        super(in);
        upMid = in.readLong();
        cid = in.readLong();
    }

    public static final Creator<UpKeywordItem> CREATOR = new Creator<UpKeywordItem>() {

        @Override
        public UpKeywordItem[] newArray(int size) {
            return new UpKeywordItem[size];
        }

        @Override
        public UpKeywordItem createFromParcel(Parcel in) {
            return new UpKeywordItem(in);
        }
    };
}
