/*
 * Keyword item tied to a user mid with an optional comment. Callers build it from mid, type and
 * text, and copy() gives a separate instance that keeps the same id.
 */
package tv.danmaku.biliplayer.features.danmaku.filter.api;

import android.os.Parcel;

import com.alibaba.fastjson.annotation.JSONField;

public class UserKeywordItem extends BaseKeywordItem {
    @JSONField(name = "mid")
    public long userMid;

    @JSONField(name = "comment")
    public String comment;

    private UserKeywordItem() {
        super();
    }

    /**
     * keywordId is not set here and stays 0, so by equals() a new item differs from a stored item
     * with the same text but a non-zero id.
     */
    public UserKeywordItem(long userMid, int type, String keyword) {
        super();
        this.userMid = userMid;
        this.keywordType = type;
        this.keywordText = keyword;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // mid, then comment, follow the base fields, and the Parcel constructor reads them in this
        // same order.
        out.writeLong(userMid);
        out.writeString(comment);
    }

    private UserKeywordItem(Parcel in) {
        super(in);
        userMid = in.readLong();
        comment = in.readString();
    }

    /**
     * Builds a new object carrying mid, type, text, id and comment. A null comment simply stays
     * null in the copy.
     */
    public UserKeywordItem copy() {
        UserKeywordItem copy = new UserKeywordItem(userMid, keywordType, keywordText);
        copy.keywordId = keywordId;
        if (comment != null) {
            copy.comment = comment;
        }
        return copy;
    }

    public static final Creator<UserKeywordItem> CREATOR = new Creator<UserKeywordItem>() {

        @Override
        public UserKeywordItem[] newArray(int size) {
            return new UserKeywordItem[size];
        }

        @Override
        public UserKeywordItem createFromParcel(Parcel in) {
            return new UserKeywordItem(in);
        }
    };
}
