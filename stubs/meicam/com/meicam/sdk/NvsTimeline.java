package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (see NvsObject): a timeline: its video and audio tracks, captions, stickers, timeline
 * effects and theme. Captions, stickers and effects are walked with getFirst.../getNext...; a
 * remove... call answers the next one.
 */
public class NvsTimeline extends NvsObject {
    private final NvsVideoResolution videoRes;
    private final NvsRational fps;
    private final NvsAudioResolution audioRes;
    private final List<NvsVideoTrack> videoTracks = new ArrayList<>();
    private final List<NvsAudioTrack> audioTracks = new ArrayList<>();
    private final List<NvsTimelineCaption> captions = new ArrayList<>();
    private final List<NvsTimelineAnimatedSticker> stickers = new ArrayList<>();
    private final List<NvsTimelineVideoFx> videoFxs = new ArrayList<>();
    private String themeId = "";
    private final NvsVolume themeMusicVolume = new NvsVolume(1, 1);

    NvsTimeline(NvsVideoResolution videoRes, NvsRational fps, NvsAudioResolution audioRes) {
        this.videoRes = videoRes;
        this.fps = fps;
        this.audioRes = audioRes;
    }

    public NvsVideoResolution getVideoRes() { return videoRes; }

    public long getDuration() {
        long duration = 0;
        for (NvsVideoTrack track : videoTracks) duration = Math.max(duration, track.getDuration());
        return duration;
    }

    public NvsVideoTrack appendVideoTrack() {
        NvsVideoTrack track = new NvsVideoTrack();
        videoTracks.add(track);
        return track;
    }

    public NvsAudioTrack appendAudioTrack() {
        NvsAudioTrack track = new NvsAudioTrack();
        audioTracks.add(track);
        return track;
    }

    public int videoTrackCount() { return videoTracks.size(); }
    public int audioTrackCount() { return audioTracks.size(); }

    public NvsVideoTrack getVideoTrackByIndex(int index) {
        return index >= 0 && index < videoTracks.size() ? videoTracks.get(index) : null;
    }

    public NvsAudioTrack getAudioTrackByIndex(int index) {
        return index >= 0 && index < audioTracks.size() ? audioTracks.get(index) : null;
    }

    public boolean removeVideoTrack(int index) {
        if (index < 0 || index >= videoTracks.size()) return false;
        videoTracks.remove(index);
        return true;
    }

    public boolean removeAudioTrack(int index) {
        if (index < 0 || index >= audioTracks.size()) return false;
        audioTracks.remove(index);
        return true;
    }

    public NvsTimelineCaption addCaption(String text, long inPoint, long duration, String captionStylePackageId) {
        NvsTimelineCaption caption = new NvsTimelineCaption(this, text, inPoint, duration, captionStylePackageId);
        captions.add(caption);
        return caption;
    }

    public NvsTimelineCaption getFirstCaption() { return next(captions, null); }
    public NvsTimelineCaption getNextCaption(NvsTimelineCaption caption) { return next(captions, caption); }
    public NvsTimelineCaption removeCaption(NvsTimelineCaption caption) { return remove(captions, caption); }

    public List<NvsTimelineCaption> getCaptionsByTimelinePosition(long position) {
        List<NvsTimelineCaption> found = new ArrayList<>();
        for (NvsTimelineCaption c : captions) if (position >= c.getInPoint() && position < c.getOutPoint()) found.add(c);
        return found;
    }

    public NvsTimelineAnimatedSticker addAnimatedSticker(long inPoint, long duration, String packageId) {
        NvsTimelineAnimatedSticker sticker = new NvsTimelineAnimatedSticker(packageId, inPoint, duration);
        stickers.add(sticker);
        return sticker;
    }

    /** A sticker drawn from the user's own image (a custom sticker), on a sticker package. */
    public NvsTimelineAnimatedSticker addCustomAnimatedSticker(long inPoint, long duration, String packageId, String imagePath) {
        NvsTimelineAnimatedSticker sticker = addAnimatedSticker(inPoint, duration, packageId);
        sticker.setAttachment("custom_image_path", imagePath);
        return sticker;
    }

    public NvsTimelineAnimatedSticker getFirstAnimatedSticker() { return next(stickers, null); }
    public NvsTimelineAnimatedSticker getNextAnimatedSticker(NvsTimelineAnimatedSticker sticker) { return next(stickers, sticker); }
    public NvsTimelineAnimatedSticker removeAnimatedSticker(NvsTimelineAnimatedSticker sticker) { return remove(stickers, sticker); }

    public List<NvsTimelineAnimatedSticker> getAnimatedStickersByTimelinePosition(long position) {
        List<NvsTimelineAnimatedSticker> found = new ArrayList<>();
        for (NvsTimelineAnimatedSticker s : stickers) if (position >= s.getInPoint() && position < s.getOutPoint()) found.add(s);
        return found;
    }

    private NvsTimelineVideoFx addTimelineVideoFx(long inPoint, long duration) {
        NvsTimelineVideoFx fx = new NvsTimelineVideoFx();
        fx.inPoint = inPoint;
        fx.outPoint = inPoint + duration;
        videoFxs.add(fx);
        return fx;
    }

    /** An effect from an installed package over [inPoint, inPoint + duration). */
    public NvsTimelineVideoFx addPackagedTimelineVideoFx(long inPoint, long duration, String packageId) {
        NvsTimelineVideoFx fx = addTimelineVideoFx(inPoint, duration);
        fx.setAttachment("package_id", packageId);
        return fx;
    }

    public List<NvsTimelineVideoFx> getTimelineVideoFxByTimelinePosition(long position) {
        List<NvsTimelineVideoFx> found = new ArrayList<>();
        for (NvsTimelineVideoFx fx : videoFxs) if (position >= fx.getInPoint() && position < fx.getOutPoint()) found.add(fx);
        return found;
    }

    public NvsTimelineVideoFx getFirstTimelineVideoFx() { return next(videoFxs, null); }
    public NvsTimelineVideoFx removeTimelineVideoFx(NvsTimelineVideoFx fx) { return remove(videoFxs, fx); }

    /** Applies an installed theme package: its id stays until removeCurrentTheme. */
    public boolean applyTheme(String packageId) {
        if (packageId == null || !NvsStreamingContext.getInstance().getAssetPackageManager().isInstalled(packageId)) return false;
        themeId = packageId;
        return true;
    }

    public String getCurrentThemeId() { return themeId; }
    public void removeCurrentTheme() { themeId = ""; }

    public void setThemeMusicVolumeGain(float left, float right) {
        themeMusicVolume.leftVolume = left;
        themeMusicVolume.rightVolume = right;
    }

    public NvsVolume getThemeMusicVolumeGain() {
        return new NvsVolume(themeMusicVolume.leftVolume, themeMusicVolume.rightVolume);
    }

    private static <T> T next(List<T> list, T current) {
        int index = current == null ? 0 : list.indexOf(current) + 1;
        if (current != null && index == 0) return null;
        return index < list.size() ? list.get(index) : null;
    }

    private static <T> T remove(List<T> list, T item) {
        int index = list.indexOf(item);
        if (index < 0) return null;
        list.remove(index);
        return index < list.size() ? list.get(index) : null;
    }
}
