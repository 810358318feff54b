package com.bilibili.upper.cover.entity;

import android.support.annotation.Keep;

import java.io.Serializable;

/** One caption written on a cover, known by its id (the time it was added). */
@Keep
public class CoverEditorCaptionInfo implements Serializable {
    public long captionId;
}
