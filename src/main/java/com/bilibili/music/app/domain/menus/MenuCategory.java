/*
 * Menu filter categories parsed by fastjson: each MenuCategory holds a list of MenuSubCategory
 * items. MenuSubCategory is also Parcelable, so it can travel inside a Bundle or inside a parceled
 * Menu. That only works if writeToParcel and the Parcel constructor keep the same field order.
 */
package com.bilibili.music.app.domain.menus;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class MenuCategory {
    @JSONField(name = "cateId")
    public int cateId;
    @JSONField(name = "cateVal")
    public String cateVal;
    @JSONField(name = "cateDesc")
    public String cateDesc;
    @JSONField(name = "cateItemList")
    public List<MenuSubCategory> cateItemList;

    @Keep
    public static class MenuSubCategory implements Parcelable {
        @JSONField(name = "cateId")
        public int cateId;
        @JSONField(name = "itemId")
        public int itemId;
        @JSONField(name = "itemVal")
        public String itemVal;
        @JSONField(name = "itemDesc")
        public String itemDesc;
        @JSONField(name = "attr")
        public int attr;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order is cateId, itemId, itemVal, itemDesc, attr. The Parcel constructor reads
            // in exactly this order, so a field added here must be added at the same spot there.
            dest.writeInt(this.cateId);
            dest.writeInt(this.itemId);
            dest.writeString(this.itemVal);
            dest.writeString(this.itemDesc);
            dest.writeInt(this.attr);
        }

        /**
         * fastjson needs this no-argument constructor, since the Parcel constructor is the only
         * other one.
         */
        public MenuSubCategory() {
        }

        /**
         * Protected; callers rebuild an instance through CREATOR.
         */
        protected MenuSubCategory(Parcel in) {
            this.cateId = in.readInt();
            this.itemId = in.readInt();
            this.itemVal = in.readString();
            this.itemDesc = in.readString();
            this.attr = in.readInt();
        }

        /**
         * Android looks up this static field by name to unparcel the class, including when
         * Menu.readList rebuilds its tag list.
         */
        public static final Parcelable.Creator<MenuSubCategory> CREATOR = new Parcelable.Creator<MenuSubCategory>() {
            @Override
            public MenuSubCategory createFromParcel(Parcel source) {
                return new MenuSubCategory(source);
            }

            @Override
            public MenuSubCategory[] newArray(int size) {
                return new MenuSubCategory[size];
            }
        };
    }
}
