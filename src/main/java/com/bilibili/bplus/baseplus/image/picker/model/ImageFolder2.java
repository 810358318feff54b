package com.bilibili.bplus.baseplus.image.picker.model;

import java.util.ArrayList;
import java.util.List;

/** A folder of pictures on the device (a media store bucket), newest picture first. */
public class ImageFolder2 {
    private final int bucketId;
    private final String name;
    private final List<LocalImage> images = new ArrayList<>();

    public ImageFolder2(int bucketId, String name) {
        this.bucketId = bucketId;
        this.name = name;
    }

    public int getBucketId() {
        return bucketId;
    }

    public String getName() {
        return name;
    }

    public List<LocalImage> getImages() {
        return images;
    }
}
