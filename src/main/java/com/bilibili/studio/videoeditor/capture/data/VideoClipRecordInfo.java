package com.bilibili.studio.videoeditor.capture.data;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The clips that a camera recording made, in order, each with what it used. */
@Keep
public class VideoClipRecordInfo implements Serializable {
    private final List<VideoClip> videoClips = new ArrayList<>();

    public List<VideoClip> getVideoClips() {
        return videoClips;
    }

    /** One recorded clip: its file and what its recording used. */
    @Keep
    public static class VideoClip implements Serializable {
        private String filePath;
        private CaptureUsageInfo captureUsageInfo;

        public String getFilePath() {
            return filePath;
        }

        public CaptureUsageInfo getCaptureUsageInfo() {
            return captureUsageInfo;
        }
    }
}
