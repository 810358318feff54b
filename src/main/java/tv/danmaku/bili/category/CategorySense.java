package tv.danmaku.bili.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/** A scene that a region shows in (such as "search"), as the region index gives it. */
public class CategorySense implements Parcelable {
    @JSONField(name = "scenes_name")
    public String mSensesName;
    @JSONField(name = "scenes_type")
    public String mSensesType;

    public CategorySense() {
    }

    protected CategorySense(Parcel in) {
        mSensesName = in.readString();
        mSensesType = in.readString();
    }

    public static final Creator<CategorySense> CREATOR = new Creator<CategorySense>() {
        @Override
        public CategorySense createFromParcel(Parcel in) {
            return new CategorySense(in);
        }

        @Override
        public CategorySense[] newArray(int size) {
            return new CategorySense[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSensesName);
        dest.writeString(mSensesType);
    }
}
