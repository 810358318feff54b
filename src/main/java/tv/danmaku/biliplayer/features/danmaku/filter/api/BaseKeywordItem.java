/*
 * Models one danmaku filter keyword (id, numeric type, text), bound to JSON fields by fastjson and
 * passed as a Parcelable. The subclasses shown write these three base fields first and then their
 * own, so each parcel constructor must read in the same order.
 */
package tv.danmaku.biliplayer.features.danmaku.filter.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

public class BaseKeywordItem implements Parcelable {
    @JSONField(name = "id")
    public long keywordId;
    @JSONField(name = "type")
    public int keywordType;
    @JSONField(name = "filter")
    public String keywordText;

    BaseKeywordItem() {
    }

    /**
     * True for text of the form /body/ followed by any run of the letters i, m or g. For example
     * "/ab+c/gi" matches, while "abc" and "//" do not, because the body needs at least one
     * character. Null or empty text gives false.
     */
    public static boolean isRegexKeyword(String keyword) {
        return !TextUtils.isEmpty(keyword) && keyword.matches("^(\\/)(.+)\\/([img])*$");
    }

    @Override
    public String toString() {
        // Serialization errors are swallowed, so callers get an empty string instead of an
        // exception.
        String jsonString = "";
        try {
            jsonString = JSON.toJSONString(this);
        } catch (Exception e) {
        }
        return jsonString;
    }

    @Override
    public boolean equals(Object obj) {
        // Only id, type and text are compared, so fields added by subclasses such as version or
        // mid play no part in equality.
        return obj instanceof BaseKeywordItem && keywordId == ((BaseKeywordItem) obj).keywordId && keywordType == ((BaseKeywordItem) obj).keywordType && keywordText.equals(((BaseKeywordItem) obj).keywordText);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, then mixes in type
        // and text with the multiplier 31. A null text adds 0.
        int result = (int) (keywordId ^ (keywordId >>> 32));
        result = 31 * result + keywordType;
        result = 31 * result + (keywordText != null ? keywordText.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order (long, int, string) is the parcel layout that the Parcel constructor reads
        // back.
        out.writeLong(keywordId);
        out.writeInt(keywordType);
        out.writeString(keywordText);
    }

    BaseKeywordItem(Parcel in) {
        keywordId = in.readLong();
        keywordType = in.readInt();
        keywordText = in.readString();
    }

    public static final Creator<BaseKeywordItem> CREATOR = new Creator<BaseKeywordItem>() {

        @Override
        public BaseKeywordItem[] newArray(int size) {
            return new BaseKeywordItem[size];
        }

        @Override
        public BaseKeywordItem createFromParcel(Parcel in) {
            return new BaseKeywordItem(in);
        }
    };
}
