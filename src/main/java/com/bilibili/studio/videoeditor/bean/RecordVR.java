/*
 * Pairs a video path with the list of recording file paths made for it. The constructor and the
 * setter store the given list itself, and the getter returns that same list. Changes made by a
 * caller are therefore seen here, and the list may be null when the no-argument constructor is
 * used.
 */
package com.bilibili.studio.videoeditor.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * 视频及其对应的录制文件路径列表
 */
@Keep
public class RecordVR {
    // 视频路径
    private String videoPath;
    // 录制文件路径列表
    private List<String> recordLPathist;

    public RecordVR() {
    }

    public RecordVR(String videoPath, List<String> recordLPathist) {
        this.videoPath = videoPath;
        this.recordLPathist = recordLPathist;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public List<String> getRecordLPathist() {
        return recordLPathist;
    }

    public void setRecordLPathist(List<String> recordLPathist) {
        this.recordLPathist = recordLPathist;
    }
}
