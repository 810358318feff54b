/*
 * Describes one mod resource as a value object: a key built by ModUtils.buildModUri from name and
 * version, plus an optional root directory on disk. File lookups first check through isAvailable
 * that the directory exists and return null otherwise. A resource built from a ModResourceKey
 * alone has no directory and so never yields files. It is Parcelable so it can cross processes,
 * and subscribe/unsubscribe register listeners on the ModResourceClient singleton under the key.
 */
package com.bilibili.lib.mod;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.ModResourceKey;

import java.io.File;
import java.util.List;

/**
 * 模块信息对象
 */
public final class ModResource implements Parcelable {
    private @Nullable File rootDir;
    @NonNull private String key;
    @NonNull private String name;
    @NonNull private String version;

    /**
     * Builds a resource with no directory, so getPath returns null and isAvailable is false; the
     * pool name becomes name and the mod name becomes version.
     */
    ModResource(@NonNull ModResourceKey key) {
        this.key = ModUtils.buildModUri(key.getPoolName(), key.getModName());
        this.name = key.getPoolName();
        this.version = key.getModName();
    }

    ModResource(@Nullable File dir, @NonNull String name, @NonNull String version) {
        this.rootDir = dir;
        this.key = ModUtils.buildModUri(name, version);
        this.name = name;
        this.version = version;
    }

    @Nullable
    public String getPath() {
        return rootDir == null ? null : rootDir.getPath();
    }

    @NonNull
    String getKey() {
        return key;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public String getVersion() {
        return version;
    }

    /**
     * 在模块目录下查找文件，返回第一个匹配项
     */
    @Nullable
    public File findFile(String name) {
        if (!TextUtils.isEmpty(name) && isAvailable()) {
            // Passes true as the third argument to ModUtils.findFiles and keeps only the first
            // element returned; an empty list gives null.
            List<File> files = ModUtils.findFiles(rootDir,name,true);
            if (!files.isEmpty()) {
                return files.get(0);
            }
        }
        return null;
    }

    @Nullable
    public File getFile(String name) {
        if (!TextUtils.isEmpty(name) && isAvailable()) {
            // Unlike findFile, resolves name directly under the root directory, so "a/b.so" maps
            // to rootDir/a/b.so, and returns it only if it exists.
            File result = new File(rootDir, name);
            return isExistingFile(result) ? result : null;
        }
        return null;
    }

    public boolean isAvailable() {
        return rootDir != null && isExistingFile(rootDir);
    }

    private boolean isExistingFile(File file) {
        return file != null && file.exists();
    }

    public void subscribe(ModResourceClient.ModResourceListener listener) {
        // Update listeners are rejected with a RuntimeException; only plain listeners are
        // registered under this resource's key.
        if (listener instanceof ModResourceClient.ModResourceUpdateListener) {
            throw new RuntimeException("OnUpdateCallback is just for update function");
        }
        ModResourceClient.getInstance().addObserver(key, listener);
    }

    public void unsubscribe(ModResourceClient.ModResourceListener listener) {
        if (listener instanceof ModResourceClient.ModResourceUpdateListener) {
            throw new RuntimeException("OnUpdateCallback is just for update function");
        }
        ModResourceClient.getInstance().removeObserver(key, listener);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order key, path, name, version must match the read order in the Parcel
        // constructor; a null path is written as a null string.
        dest.writeString(this.key);
        dest.writeString(getPath());
        dest.writeString(this.name);
        dest.writeString(this.version);
    }

    protected ModResource(Parcel in) {
        this.key = in.readString();
        String filePath = in.readString();
        // A null path read back leaves rootDir null, so the rebuilt resource is unavailable just
        // as the sent one was.
        if (filePath != null) {
            this.rootDir = new File(filePath);
        }
        this.name = in.readString();
        this.version = in.readString();
    }

    public static final Creator<ModResource> CREATOR = new Creator<ModResource>() {
        public ModResource createFromParcel(Parcel source) {return new ModResource(source);}

        public ModResource[] newArray(int size) {return new ModResource[size];}
    };
}
