package com.bilibili.norraria.videoliveplayer.net.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A live API answer (see LiveApiClient): a parent area (a tag page) and its sub areas. Parcels
 * are read in functions, so fastjson builds both through their default constructors.
 */
@Keep
public class NorraRiaNewArea implements Parcelable {
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "list")
    public List<SubArea> list;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeTypedList(list);
    }

    public static final Creator<NorraRiaNewArea> CREATOR = new Creator<NorraRiaNewArea>() {
        @Override
        public NorraRiaNewArea createFromParcel(Parcel in) {
            NorraRiaNewArea area = new NorraRiaNewArea();
            area.id = in.readLong();
            area.name = in.readString();
            area.list = in.createTypedArrayList(SubArea.CREATOR);
            return area;
        }

        @Override
        public NorraRiaNewArea[] newArray(int size) {
            return new NorraRiaNewArea[size];
        }
    };

    /**
     * A sub area (a tag): its name, picture, parent, whether it is a hot one (shown with the hot
     * mark); area_type 1 is the "add" entry. isNew and isSelect are the pages' own marks.
     */
    public static class SubArea implements Parcelable {
        @JSONField(name = "id")
        public long id;
        @JSONField(name = "parent_id")
        public long parent_id;
        @JSONField(name = "parent_name")
        public String parent_name;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "pic")
        public String pic;
        @JSONField(name = "hot_status")
        public int hotStatus;
        @JSONField(name = "area_type")
        public int areaType;
        @JSONField(serialize = false, deserialize = false)
        public int isNew;
        @JSONField(serialize = false, deserialize = false)
        public boolean isSelect;

        public SubArea() {
        }

        public SubArea(long id, String name, long parentId) {
            this.id = id;
            this.name = name;
            this.parent_id = parentId;
        }

        public boolean isHot() {
            return hotStatus == 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeLong(parent_id);
            dest.writeString(parent_name);
            dest.writeString(name);
            dest.writeString(pic);
            dest.writeInt(hotStatus);
            dest.writeInt(areaType);
        }

        public static final Creator<SubArea> CREATOR = new Creator<SubArea>() {
            @Override
            public SubArea createFromParcel(Parcel in) {
                SubArea area = new SubArea(in.readLong(), null, in.readLong());
                area.parent_name = in.readString();
                area.name = in.readString();
                area.pic = in.readString();
                area.hotStatus = in.readInt();
                area.areaType = in.readInt();
                return area;
            }

            @Override
            public SubArea[] newArray(int size) {
                return new SubArea[size];
            }
        };
    }
}
