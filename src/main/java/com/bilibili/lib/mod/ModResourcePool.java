/*
 * Holds a named pool of mod directories, each Entry pairing a mod name with its directory.
 * findFiles probes one relative path under every entry and keeps the files that exist, while
 * findFile resolves it under the single entry whose name matches. getResources turns each entry
 * into a ModResource with the pool name as name and the entry name as version. A null entries
 * array means an empty pool and survives parcelling: the count is written as -1 and read back as
 * null.
 */
package com.bilibili.lib.mod;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Mod资源池
 */
public final class ModResourcePool implements Parcelable {
    @Nullable private Entry[] entries;
    @NonNull private String poolName;

    ModResourcePool(@NonNull String poolName, @Nullable Entry[] entries) {
        this.poolName = poolName;
        this.entries = entries;
    }

    ModResourcePool(@NonNull String poolName) {
        this.poolName = poolName;
        this.entries = null;
    }

    public boolean hasEntries() {
        return entries != null && entries.length > 0;
    }

    private boolean isExistingFile(File file) {
        return file != null && file.exists();
    }

    @NonNull
    public List<File> findFiles(@NonNull String relativePath) {
        // Both a null and a zero-length array give an empty list; the result holds only files that
        // exist at call time, in entry order.
        if (entries == null) {
            return Collections.emptyList();
        } else {
            List<File> paths = new ArrayList<>(entries.length);
            for (Entry entry : entries) {
                // Each element is dereferenced without a null check, so the array must not hold
                // null entries for this method.
                File result = new File(entry.dir, relativePath);
                if (result.exists()) {
                    paths.add(result);
                }
            }
            return paths;
        }
    }

    @Nullable
    public File findFile(@NonNull String name, @NonNull String relativePath) {
        if (hasEntries()) {
            // findEntry returns the first entry with an equal name, so with duplicate names the
            // later entries are never reached.
            Entry entry = findEntry(name);
            if (entry != null) {
                File result = new File(entry.dir, relativePath);
                return isExistingFile(result) ? result : null;
            }
        }
        return null;
    }

    @NonNull
    public List<ModResource> getResources() {
        if (entries == null) {
            return Collections.emptyList();
        } else {
            List<ModResource> resources = new ArrayList<>(entries.length);
            for (Entry entry : entries) {
                resources.add(new ModResource(entry.dir, poolName, entry.name));
            }
            return resources;
        }
    }

    @Nullable
    private Entry findEntry(String name) {
        if (entries != null) {
            for (Entry entry : entries) {
                // TextUtils.equals counts two nulls as equal, so a null name can match; null
                // elements are skipped.
                if (entry != null && TextUtils.equals(name, entry.name)) {
                    return entry;
                }
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.poolName);
        if (this.entries == null) {
            // -1 marks a null array so the reader can tell it from an empty array, which is
            // written as count 0 and read back as a zero-length array.
            dest.writeInt(-1);
        } else {
            final int length = entries.length;
            dest.writeInt(length);
            for (int i = 0; i < length; i++) {
                // Entries are written inline, name then path, with no per-entry type header, so
                // the reader rebuilds each through Entry(Parcel) in the same order.
                entries[i].writeToParcel(dest, flags);
            }
        }
    }

    private ModResourcePool(Parcel in) {
        this.poolName = in.readString();
        final int count = in.readInt();
        if (count == -1) {
            this.entries = null;
        } else {
            this.entries = new Entry[count];
            for (int i = 0; i < count; i++) {
                entries[i] = new Entry(in);
            }
        }
    }

    public static final Creator<ModResourcePool> CREATOR = new Creator<ModResourcePool>() {
        public ModResourcePool createFromParcel(Parcel source) {return new ModResourcePool(source);}

        public ModResourcePool[] newArray(int size) {return new ModResourcePool[size];}
    };

    static final class Entry implements Parcelable {
        @NonNull public final String name;
        @NonNull public final File dir;

        Entry(@NonNull String name, @NonNull File dir) {
            this.name = name;
            this.dir = dir;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeString(this.dir.getPath());
        }

        Entry(Parcel in) {
            this.name = in.readString();
            // Name and path are read in the order writeToParcel wrote them, and the path string is
            // turned back into a File.
            this.dir = new File(in.readString());
        }

        public static final Creator<Entry> CREATOR = new Creator<Entry>() {
            public Entry createFromParcel(Parcel source) {return new Entry(source);}

            public Entry[] newArray(int size) {return new Entry[size];}
        };
    }
}
