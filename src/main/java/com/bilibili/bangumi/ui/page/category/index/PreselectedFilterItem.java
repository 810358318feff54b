/*
 * A parcelable key and title pair used as one option inside PreSelectedFilter. Equality, hashing
 * and ordering use only the key, so a probe built with a null title matches any item with the same
 * key. PreSelectedFilter.findItem relies on that, and sortItems relies on the key order.
 */
package com.bilibili.bangumi.ui.page.category.index;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class PreselectedFilterItem implements Parcelable ,Comparable {

    public String key;
    public String title;

    public PreselectedFilterItem(String key, String title) {
        this.key = key;
        this.title = title;
    }

    public PreselectedFilterItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Raw Comparable: any other type causes ClassCastException.
        return compareByKey((PreselectedFilterItem)o);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The key, then title write order must match the Parcel constructor's read order.
        dest.writeString(this.key);
        dest.writeString(this.title);
    }

    protected PreselectedFilterItem(Parcel in) {
        this.key = in.readString();
        this.title = in.readString();
    }

    public static final Parcelable.Creator<PreselectedFilterItem> CREATOR = new Parcelable.Creator<PreselectedFilterItem>() {
        @Override
        public PreselectedFilterItem createFromParcel(Parcel source) {
            return new PreselectedFilterItem(source);
        }

        @Override
        public PreselectedFilterItem[] newArray(int size) {
            return new PreselectedFilterItem[size];
        }
    };

    @Override
    public int hashCode() {
        // A null key hashes the same as "" (0).
        return (key != null ? key.hashCode() : "".hashCode());
    }

    @Override
    public boolean equals(@NonNull Object obj) {
        if (obj instanceof PreselectedFilterItem) {
            PreselectedFilterItem item = (PreselectedFilterItem) obj;
            // The title is ignored. An item with a null key equals nothing, so findItem(null)
            // returns null.
            if (item != null && key != null && key.equals(item.key))
                return true;
        }
        return false;
    }

    /**
     * 排序主要依据key
     */
    public int compareByKey(@NonNull PreselectedFilterItem anotherItem) {
        // Plain String ordering by key. A null key on either side throws NullPointerException
        // during sorting.
        return key.compareTo(anotherItem.key);
    }
    
}
