/*
 * Adds a version string, bound to the JSON field "version", to the base keyword and carries it
 * through parcels after the three base fields.
 */
package tv.danmaku.biliplayer.features.danmaku.filter.api;

import android.os.Parcel;

import com.alibaba.fastjson.annotation.JSONField;

public class GlobalKeywordItem extends BaseKeywordItem {

    public GlobalKeywordItem() {
        super();
    }

    @JSONField(name = "version")
    public String version;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(version);
    }

    /**
     * Reads the base fields through super first, then version, matching writeToParcel. Changing
     * only one side would shift every later read.
     */
    private GlobalKeywordItem(Parcel in) {
        super(in);
        version = in.readString();
    }

    public static final Creator<GlobalKeywordItem> CREATOR = new Creator<GlobalKeywordItem>() {

        @Override
        public GlobalKeywordItem[] newArray(int size) {
            return new GlobalKeywordItem[size];
        }

        @Override
        public GlobalKeywordItem createFromParcel(Parcel in) {
            return new GlobalKeywordItem(in);
        }
    };
}
