package com.bilibili.studio.videoeditor.editor.editdata;

import android.support.annotation.Keep;

import java.io.Serializable;

/** An edit's time limits, in microseconds: the longest its clips may make, the shortest to upload. */
@Keep
public class EditVideoTimeControl implements Serializable {
    private long videoDurationMicrosecondsBoundary;
    private long uploadVideoDurationMin;

    public long getVideoDurationMicrosecondsBoundary() { return videoDurationMicrosecondsBoundary; }
    public void setVideoDurationMicrosecondsBoundary(long boundary) { videoDurationMicrosecondsBoundary = boundary; }
    public long getUploadVideoDurationMin() { return uploadVideoDurationMin; }
    public void setUploadVideoDurationMin(long min) { uploadVideoDurationMin = min; }
}
