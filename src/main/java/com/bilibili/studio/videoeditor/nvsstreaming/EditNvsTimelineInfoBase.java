package com.bilibili.studio.videoeditor.nvsstreaming;

import android.support.annotation.Keep;

import com.bilibili.studio.videoeditor.editor.editdata.FileInfo;
import com.bilibili.studio.videoeditor.editor.editdata.Size;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsStreamingContext;

import java.io.Serializable;
import java.util.List;

/**
 * The format of an edit's timeline: picture size and rotation taken from the first picked video,
 * frame rate, audio format and the bitrate to publish at.
 */
@Keep
public class EditNvsTimelineInfoBase implements Serializable {
    private Size videoSize;
    private int videoRotation;
    private int videoBitrate;
    private int fps = 30;
    private int sampleRate = 44100;
    private int audioChannelCount = 2;

    /**
     * Reads the first video's size and rotation (0..3, quarter turns); a video turned on its side
     * gives its size turned too. False without an engine or a readable video.
     */
    public boolean update(NvsStreamingContext context, List<FileInfo> videos) {
        if (context == null || videos == null || videos.isEmpty() || videos.get(0) == null) return false;
        NvsAVFileInfo info = context.getAVFileInfo(videos.get(0).getFilePath());
        if (info == null) return false;
        videoRotation = info.getVideoStreamRotation(0);
        int width = info.getVideoStreamDimension(0).width;
        int height = info.getVideoStreamDimension(0).height;
        videoSize = videoRotation % 2 == 1 ? new Size(height, width) : new Size(width, height);
        return true;
    }

    public Size getVideoSize() { return videoSize; }
    public void setVideoSize(Size videoSize) { this.videoSize = videoSize; }
    public int getVideoRotation() { return videoRotation; }
    public void setVideoRotation(int videoRotation) { this.videoRotation = videoRotation; }
    public int getVideoBitrate() { return videoBitrate; }
    public void setVideoBitrate(int videoBitrate) { this.videoBitrate = videoBitrate; }
    public int getFps() { return fps; }
    public int getSampleRate() { return sampleRate; }
    public int getAudioChannelCount() { return audioChannelCount; }
}
