/*
 * A parcelable filter made of a key, a title and a list of PreselectedFilterItem options.
 * Equality, hashing and ordering all use only the key. sortFilters therefore orders each filter's
 * items and then the filters by key. findByKey and findItem search with a probe object that
 * carries just a key, and indexOf matches it through the key-only equals.
 */
package com.bilibili.bangumi.ui.page.category.index;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.util.Collections;
import java.util.List;

public class PreSelectedFilter implements Parcelable ,Comparable {

    public String key;
    public String title;
    public List<PreselectedFilterItem> items;

    @Override
    public int compareTo(@NonNull Object o) {
        // Raw Comparable: comparing against a non-PreSelectedFilter throws ClassCastException.
        return compareByKey((PreSelectedFilter) o);
    }

    public PreSelectedFilter(String key, String title, List<PreselectedFilterItem> items) {
        this.key = key;
        this.title = title;
        this.items = items;
    }

    public PreSelectedFilter() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.title);
        // Items go through the typed-list pair, so the Parcel constructor must read them with
        // PreselectedFilterItem.CREATOR in the same key, title, items order.
        dest.writeTypedList(this.items);
    }

    protected PreSelectedFilter(Parcel in) {
        this.key = in.readString();
        this.title = in.readString();
        this.items = in.createTypedArrayList(PreselectedFilterItem.CREATOR);
    }

    public static final Parcelable.Creator<PreSelectedFilter> CREATOR = new Parcelable.Creator<PreSelectedFilter>() {
        @Override
        public PreSelectedFilter createFromParcel(Parcel source) {
            return new PreSelectedFilter(source);
        }

        @Override
        public PreSelectedFilter[] newArray(int size) {
            return new PreSelectedFilter[size];
        }
    };

    @Override
    public int hashCode() {
        // A null key hashes like "". Such a filter never equals anything, not even itself.
        return (key != null ? key.hashCode() : "".hashCode());
    }

    @Override
    public boolean equals(@NonNull Object obj) {
        if(obj instanceof PreSelectedFilter) {
            PreSelectedFilter f = (PreSelectedFilter) obj;

            // A null key never matches, so findByKey(filters, null) always returns null.
            if (f != null && key != null && key.equals(f.key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 排序主要依据key
     */
    public int compareByKey(@NonNull PreSelectedFilter anotherPreSelectedFilter) {
        // Both keys must be non-null, or sorting throws NullPointerException. Plain String
        // ordering puts "area" before "order".
        return key.compareTo(anotherPreSelectedFilter.key);
    }

    @WorkerThread
    public void sortItems() {
        // items must be non-null; they are ordered by their own keys.
        Collections.sort(this.items);
    }

    /**
     * A null list returns false and nothing is sorted. Otherwise every filter's items are sorted
     * first, then the list itself, and the method returns true. Any filter with a null key or null
     * items makes it throw.
     */
    @WorkerThread
    public static boolean sortFilters(@Nullable List<PreSelectedFilter> filters) {
        if (filters == null) {
            return false;
        } else {
            // sort items
            for (PreSelectedFilter filter : filters) {
                filter.sortItems();
            }
            // sort filters
            Collections.sort(filters);
            return true;
        }

    }

    @Nullable
    public static PreSelectedFilter findByKey(@Nullable List<PreSelectedFilter> filters, String key) {

        if (filters != null) {
            // indexOf compares this probe against each element by key alone and returns the first
            // match. With keys ["area", "order"], key "order" gives index 1.
            int index = filters.indexOf(new PreSelectedFilter(key, null, null/*不影响比较策略，仅为了传参*/));
            if (index >= 0) {
                return filters.get(index);
            }
        }
        return null;
    }

    @Nullable
    public PreselectedFilterItem findItem(String key) {
        PreselectedFilterItem itemKey = new PreselectedFilterItem(key, null/*不影响比较策略，仅为了传参*/);
        // items must be non-null. Only the key takes part in the match, and the first item with an
        // equal key is returned.
        int indexFound = items.indexOf(itemKey);
        if (indexFound >= 0) {
            return items.get(indexFound);
        } else {
            return null;
        }
    }
}
