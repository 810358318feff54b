/*
 * Holds one SDK timeline built from a video size, frame rate and audio settings, and passes track,
 * sticker, timeline fx and theme calls through to it. initTimeline has to succeed first, because
 * most methods dereference the timeline without a null check; removeCurrentTheme is the only one
 * that checks. New tracks come back wrapped as EditNvsVideoTrack or EditNvsAudioTrack objects.
 * Initialization and connection to a LiveWindow are synchronized, and the field is volatile so
 * other threads see the newest timeline.
 */
package com.bilibili.studio.videoeditor.nvsstreaming;

import android.support.annotation.Nullable;

import com.bilibili.studio.videoeditor.ms.LiveWindow;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;

import java.util.List;

import tv.danmaku.android.log.BLog;

public class EditNvsTimeline {

    /**
     * Null until initTimeline runs, and null again if the SDK fails to create a timeline.
     */
    private volatile NvsTimeline timeline;

    public NvsTimeline getTimeline() {
        return timeline;
    }

    public long getDuration() {
        return timeline.getDuration();
    }

    /**
     * Each call replaces the held timeline, and it returns false when creation fails.
     */
    public synchronized boolean initTimeline(NvsStreamingContext streamingContext, EditNvsTimelineInfoBase timelineInfo) {
        timeline = createTimeline(streamingContext, timelineInfo);
        return timeline != null;
    }

    public synchronized boolean connectToLiveWindow(NvsStreamingContext streamingContext, LiveWindow liveWindow) {
        boolean result = streamingContext.connectTimelineWithLiveWindow(timeline, liveWindow);
        return result;
    }

    /**
     * Returns null when the SDK does not add a track, and otherwise a new wrapper around it.
     */
    @Nullable
    public EditNvsVideoTrack appendVideoTrack() {
        NvsVideoTrack videoTrack = timeline.appendVideoTrack();
        return videoTrack == null ? null : new EditNvsVideoTrack(videoTrack);
    }

    @Nullable
    public EditNvsAudioTrack appendAudioTrack() {
        NvsAudioTrack audioTrack = timeline.appendAudioTrack();
        return audioTrack == null ? null : new EditNvsAudioTrack(audioTrack);
    }


    /**
     * The pixel aspect ratio is fixed at 1:1, and the frame rate is an integer over 1; for
     * example, 30 becomes 30/1.
     */
    private NvsTimeline createTimeline(NvsStreamingContext streamingContext, EditNvsTimelineInfoBase timelineInfo) {
        NvsVideoResolution videoEditRes = new NvsVideoResolution();
        videoEditRes.imageWidth = timelineInfo.getVideoSize().getWidth();
        videoEditRes.imageHeight = timelineInfo.getVideoSize().getHeight();
        videoEditRes.imagePAR = new NvsRational(1, 1);
        NvsRational videoFps = new NvsRational(timelineInfo.getFps(), 1);
        NvsAudioResolution audioEditRes = new NvsAudioResolution();
        audioEditRes.sampleRate = timelineInfo.getSampleRate();
        audioEditRes.channelCount = timelineInfo.getAudioChannelCount();

        BLog.e("createTimeline"
                + "  w:" + videoEditRes.imageWidth
                + " h:" + videoEditRes.imageHeight
        );
        NvsTimeline timeline = streamingContext.createTimeline(videoEditRes, videoFps, audioEditRes);
        return timeline;
    }

    /**
     * Walks the sticker chain from the first one, with position 0 giving the first sticker. With
     * two stickers, position 2 steps first to second to null and returns null, as does any
     * negative position.
     */
    @Nullable
    public NvsTimelineAnimatedSticker getAnimatedStickerAt(int position) {
        if (position < 0) {
            return null;
        }

        int index = 0;
        NvsTimelineAnimatedSticker sticker = timeline.getFirstAnimatedSticker();
        while (index < position) {
            if (sticker == null) {
                break;
            }

            sticker = timeline.getNextAnimatedSticker(sticker);
            index++;
        }
        return sticker;
    }

    public NvsTimelineAnimatedSticker getFirstAnimatedSticker() {
        return timeline.getFirstAnimatedSticker();
    }

    public NvsTimelineAnimatedSticker getNextAnimatedSticker(NvsTimelineAnimatedSticker curSticker) {
        return timeline.getNextAnimatedSticker(curSticker);
    }

    public List<NvsTimelineAnimatedSticker> getAnimatedStickersByPosition(long position) {
        return timeline.getAnimatedStickersByTimelinePosition(position);
    }

    public NvsTimelineAnimatedSticker addAnimatedSticker(long position, long duration, String stickerId) {
        return timeline.addAnimatedSticker(position, duration, stickerId);
    }

    public NvsTimelineAnimatedSticker addCustomAnimatedSticker(long position, long duration, String stickerPath, String config) {
        return timeline.addCustomAnimatedSticker(position, duration, stickerPath, config);
    }

    public NvsTimelineAnimatedSticker removeAnimatedSticker(NvsTimelineAnimatedSticker curSticker) {
        return timeline.removeAnimatedSticker(curSticker);
    }

    /**
     * Each removal returns the sticker to continue from, and the loop stops once that is null.
     */
    public void clearAnimatedStickers() {
        NvsTimelineAnimatedSticker curSticker = timeline.getFirstAnimatedSticker();
        while (null != curSticker) {
            curSticker = timeline.removeAnimatedSticker(curSticker);
        }
    }

    /**
     * Works the same way as clearAnimatedStickers, but for timeline video effects.
     */
    public void clearTimelineVideoFx() {
        NvsTimelineVideoFx timelineVideoFx = timeline.getFirstTimelineVideoFx();
        while (null != timelineVideoFx) {
            timelineVideoFx = timeline.removeTimelineVideoFx(timelineVideoFx);
        }
    }

    public boolean applyTheme(String path) {
        return timeline.applyTheme(path);
    }

    /**
     * Returns true whenever a timeline exists, whether or not a theme was applied.
     */
    public boolean removeCurrentTheme() {
        if (timeline == null) {
            return false;
        }

        timeline.removeCurrentTheme();
        return true;
    }

    public void setThemeMusicVolume(EditNvsVolume musicVolume) {
        timeline.setThemeMusicVolumeGain(musicVolume.getLeftVolume(), musicVolume.getRightVolume());
    }

    public EditNvsVolume getThemeMusicVolume() {
        return new EditNvsVolume(timeline.getThemeMusicVolumeGain());
    }

}
