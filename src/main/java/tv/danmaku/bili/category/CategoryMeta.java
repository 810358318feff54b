package tv.danmaku.bili.category;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * One region (category) of the app's video catalogue: its tid, name, icon, link and the scenes
 * (senses) it shows in, with its sub-regions. The loaded region tree's root holds the top regions.
 */
public class CategoryMeta implements Cloneable, Parcelable {
    @JSONField(name = "tid")
    public int mTid;
    @JSONField(name = "name")
    public String mTypeName;
    @JSONField(name = "logo")
    public String mCoverUrl;
    @JSONField(name = "uri")
    public String mUri;
    @JSONField(name = "config")
    public List<CategorySense> mConfig;
    @JSONField(name = "children")
    public List<CategoryMeta> mChildren;

    public CategoryMeta() {
    }

    protected CategoryMeta(Parcel in) {
        mTid = in.readInt();
        mTypeName = in.readString();
        mCoverUrl = in.readString();
        mUri = in.readString();
        mConfig = in.createTypedArrayList(CategorySense.CREATOR);
        mChildren = in.createTypedArrayList(CREATOR);
    }

    public static final Creator<CategoryMeta> CREATOR = new Creator<CategoryMeta>() {
        @Override
        public CategoryMeta createFromParcel(Parcel in) {
            return new CategoryMeta(in);
        }

        @Override
        public CategoryMeta[] newArray(int size) {
            return new CategoryMeta[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTid);
        dest.writeString(mTypeName);
        dest.writeString(mCoverUrl);
        dest.writeString(mUri);
        dest.writeTypedList(mConfig);
        dest.writeTypedList(mChildren);
    }

    @Nullable
    public List<CategoryMeta> getChildren() {
        return mChildren;
    }

    /** The region of this tid among the sub-regions, looked up breadth first; null if none. */
    @Nullable
    public CategoryMeta getChild(int tid) {
        if (mChildren == null) {
            return null;
        }
        for (CategoryMeta child : mChildren) {
            if (child != null && child.mTid == tid) {
                return child;
            }
        }
        for (CategoryMeta child : mChildren) {
            CategoryMeta found = child == null ? null : child.getChild(tid);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A deep copy: changing the copy's lists leaves this tree as it is. */
    @Override
    public CategoryMeta clone() {
        CategoryMeta copy;
        try {
            copy = (CategoryMeta) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        if (mConfig != null) {
            copy.mConfig = new ArrayList<>(mConfig);
        }
        if (mChildren != null) {
            copy.mChildren = new ArrayList<>(mChildren.size());
            for (CategoryMeta child : mChildren) {
                copy.mChildren.add(child == null ? null : child.clone());
            }
        }
        return copy;
    }
}
