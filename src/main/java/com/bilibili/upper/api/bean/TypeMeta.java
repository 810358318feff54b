/*
 * Holds a category node with its children; it is bound from JSON and can be passed as a
 * Parcelable. writeToParcel and the Parcel constructor mirror each other in the order id, parent,
 * name, desc, count, children, show. Changing one side without the other shifts every later read
 * into the wrong field.
 */
package com.bilibili.upper.api.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

@Keep
public class TypeMeta implements Parcelable {

    @JSONField(name = "name")
    public String name;
    @JSONField(name = "count")
    public long count;
    @JSONField(name = "show")
    public boolean show;
    @JSONField(name = "parent")
    public long parent;
    @JSONField(name = "desc")
    public String desc;
    @JSONField(name = "id")
    public int id;

    @JSONField(name = "children")
    public List<Child> children;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeLong(this.parent);
        dest.writeString(this.name);
        dest.writeString(this.desc);
        dest.writeLong(this.count);

        // writeList stores a count followed by each element, so every element must be a type that
        // Parcel can write.
        dest.writeList(this.children);
        // show is sent as a byte: 1 for true and 0 for false.
        dest.writeByte(this.show ? (byte) 1 : (byte) 0);
    }

    public TypeMeta() {
    }

    protected TypeMeta(Parcel in) {
        this.id = in.readInt();
        this.parent = in.readLong();
        this.name = in.readString();
        this.desc = in.readString();
        this.count = in.readLong();

        // readList appends into the list it is given, so a fresh list is made first, and Child's
        // class loader lets it rebuild the elements.
        this.children = new ArrayList<Child>();
        in.readList(this.children, Child.class.getClassLoader());
        // Any nonzero byte reads back as true.
        this.show = in.readByte() != 0;
    }

    public static final Creator<TypeMeta> CREATOR = new Creator<TypeMeta>() {
        public TypeMeta readEntity(Parcel source) {
            return new TypeMeta(source);
        }

        @Override
        public TypeMeta createFromParcel(Parcel source) {
            return readEntity(source);
        }

        @Override
        public TypeMeta[] newArray(int size) {
            return createArray(size);
        }

        public TypeMeta[] createArray(int size) {
            return new TypeMeta[size];
        }
    };
}
