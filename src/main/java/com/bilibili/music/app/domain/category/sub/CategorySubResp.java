/*
 * One page of songs under a sub-category: paging counters plus the SongDetail entries, parsed by
 * fastjson and made Parcelable.
 */
package com.bilibili.music.app.domain.category.sub;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.music.app.domain.updetail.SongDetail;

import java.util.List;

@Keep
public class CategorySubResp implements Parcelable {

    public static final Parcelable.Creator<CategorySubResp> CREATOR = new Parcelable.Creator<CategorySubResp>() {
        @Override
        public CategorySubResp createFromParcel(Parcel source) {
            return new CategorySubResp(source);
        }

        @Override
        public CategorySubResp[] newArray(int size) {
            return new CategorySubResp[size];
        }
    };

    /**
     * pageNum, pageSize and total keep whatever numbers the server sends; nothing here checks them
     * against the size of list.
     */
    @JSONField(name = "pageNum")
    public int pageNum;
    @JSONField(name = "pageSize")
    public int pageSize;
    @JSONField(name = "total")
    public int total;

    @JSONField(name = "list")
    public List<SongDetail> list;

    public CategorySubResp() {
    }

    /**
     * Reads the three counters in the same order writeToParcel writes them; changing one order
     * without the other shifts values into the wrong fields.
     */
    protected CategorySubResp(Parcel in) {
        this.pageNum = in.readInt();
        this.pageSize = in.readInt();
        this.total = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pageNum);
        dest.writeInt(this.pageSize);
        dest.writeInt(this.total);
    }
}
