package com.bilibili.upper.contribute.picker.bean;

import android.text.TextUtils;

import java.util.ArrayList;

/** A folder of pictures (or videos, audio) on the device, as the pickers list them; one folder a path. */
public class ImageFolder {
    public String name;
    public String path;
    public ImageItem cover;
    public ArrayList<ImageItem> images;
    /** The "all pictures" entry that heads the list. */
    public boolean isAllDic;

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageFolder && TextUtils.equals(path, ((ImageFolder) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
