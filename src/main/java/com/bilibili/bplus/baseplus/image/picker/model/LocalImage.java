package com.bilibili.bplus.baseplus.image.picker.model;

import java.util.List;

/** A picture on the device, as MediaStoreFolderLoader reads it from the media store. */
public class LocalImage {
    private int id;
    private String displayName;
    private String path;
    private long dateAdded;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    /** This picture's place in the list (the same file), or -1. */
    public int indexOf(List<LocalImage> images) {
        for (int i = 0; i < images.size(); i++) {
            if (path != null && path.equals(images.get(i).path)) {
                return i;
            }
        }
        return -1;
    }
}
