/*
 * Wraps one audio track of the streaming SDK and fills it either with music or with recorded
 * clips, then reads, edits and queries those clips by timeline position or file path. The
 * constructor stores the track's starting left and right gain so that mute can later be undone by
 * restoreVolume. Each fill method (both appendMusic forms and setRecordClips) first removes every
 * clip, so a call replaces the track's contents, and a failed call can leave the track empty or
 * partly filled. getRecordInfos turns clips back into RecordInfo objects that addAudioClip can
 * re-add later. setRecordClips and getRecordInfos are synchronized on this instance; the other
 * methods are not.
 */
package com.bilibili.studio.videoeditor.nvsstreaming;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.EditUtils;

import com.bilibili.studio.videoeditor.bean.BMusic;
import com.bilibili.studio.videoeditor.editor.theme.ThemeUtils;
import com.bilibili.studio.videoeditor.ms.music.EditorMusicInfo;
import com.bilibili.studio.videoeditor.ms.record.RecordInfo;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioFx;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsStreamingContext;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class EditNvsAudioTrack {
    /**
     * Every method uses this track directly, and none checks it for null.
     */
    private NvsAudioTrack audioTrack;

    /**
     * These gains are read once, in the constructor, so restoreVolume returns to the gain the
     * track had when it was wrapped, not to any track gain set afterwards.
     */
    private float leftVolume;
    private float rightVolume;

    public EditNvsAudioTrack(NvsAudioTrack track) {
        audioTrack = track;
        leftVolume = audioTrack.getVolumeGain().leftVolume;
        rightVolume = audioTrack.getVolumeGain().rightVolume;
    }

    public NvsAudioTrack getAudioTrack() {
        return audioTrack;
    }

    /**
     * This changes only the track-level gain, so clip gains set through setVolumeAtPosition are
     * kept and come back with restoreVolume.
     */
    public void mute() {
        audioTrack.setVolumeGain(0, 0);
    }

    public void restoreVolume() {
        audioTrack.setVolumeGain(leftVolume, rightVolume);
    }

    public void setVolumeAtPosition(long position, float volume) {
        setVolumeAtPosition(position, volume, volume);
    }

    /**
     * Clip bounds are inclusive, so a position equal to one clip's out point and the next clip's
     * in point changes the gain of both clips.
     */
    public void setVolumeAtPosition(long position, float left, float right) {
        for (int i = 0; i < audioTrack.getClipCount(); i++) {
            NvsAudioClip clip = audioTrack.getClipByIndex(i);
            if (clip != null) {
                if (position >= clip.getInPoint() && position <= clip.getOutPoint()) {
                    clip.setVolumeGain(left, right);
                }
            }
        }
    }

    /**
     * Returns false when the list is empty, when the music has a valid theme role, or when any
     * file cannot be read or added; the track has already been cleared by then.
     */
    public boolean appendMusic(NvsStreamingContext streamingContext, EditorMusicInfo musicInfo, long duration) {
        audioTrack.removeAllClips();
        if (musicInfo == null || EditUtils.isListEmpty(musicInfo.bMusicList)) {
            return false;
        }

        BLog.e("EditNvsAudioTrack", "appendMusic role in theme: " + musicInfo.getRoleInTheme());
        if (ThemeUtils.isValidThemeRole(musicInfo.getRoleInTheme())) {
            return false;
        }

        // mode 17: every music is placed at its own in point
        if (musicInfo.currentMode == 17) {
            for (BMusic mMusic : musicInfo.bMusicList) {
                NvsAVFileInfo avFileInfo = streamingContext.getAVFileInfo(mMusic.localPath);
                if (avFileInfo == null) {
                    return false;
                }

                long musicDuration = avFileInfo.getAudioStreamDuration(0);
                // For example, with an audio length of 5,000,000 and a trimIn of 4,500,000, trimIn
                // becomes 4,000,000, which keeps at least 1,000,000 after it; trimOut is capped at
                // the file length.
                long trimIn = mMusic.trimIn > musicDuration - 1000000 ? musicDuration - 1000000 : mMusic.trimIn;
                long trimOut = mMusic.trimOut <= musicDuration ? mMusic.trimOut : musicDuration;
                NvsAudioClip clip = audioTrack.addClip(mMusic.localPath, mMusic.inPoint, trimIn, trimOut);
                // Returning here keeps the clips that were already added.
                if (clip == null) {
                    return false;
                } else {
                    clip.setVolumeGain(mMusic.ratioMusic, mMusic.ratioMusic);
                }
            }

            return true;
        } else {
            // Every other mode uses only the first BMusic, and the duration is passed through as
            // the end time.
            return appendMusic(streamingContext, musicInfo.bMusicList.get(0), duration);
        }
    }

    public boolean appendMusic(NvsStreamingContext streamingContext, BMusic musicInfo, long endTime) {
        audioTrack.removeAllClips();

        if (musicInfo == null) {
            return false;
        }
        if (TextUtils.isEmpty(musicInfo.localPath)) {
            return false;
        }

        NvsAVFileInfo avFileInfo = streamingContext.getAVFileInfo(musicInfo.localPath);
        if (avFileInfo == null) {
            return false;
        }

        long musicDuration = avFileInfo.getAudioStreamDuration(0);

        // Same clamp as the mode-17 path, plus a floor of zero: a 600,000-long file gives 600,000
        // - 1,000,000 = -400,000, which becomes 0.
        long trimIn = musicInfo.trimIn > musicDuration - 1000000 ? musicDuration - 1000000 : musicInfo.trimIn;
        if (trimIn < 0) {
            trimIn = 0;
        }

        // Each copy runs from trimIn to the end of the file, and BMusic.trimOut is not used here.
        NvsAudioClip clip = audioTrack.appendClip(musicInfo.localPath, trimIn, musicDuration);
        if (clip == null) {
            return false;
        }

        long duration = audioTrack.getDuration();
        clip.setVolumeGain(musicInfo.ratioMusic, musicInfo.ratioMusic);

        // Copies are appended while the track is more than 2,000,000 short of endTime. For endTime
        // 10,000,000 and copies 3,000,000 long, the length goes 3M, 6M, 9M and stops, because 9M
        // is not below 8M.
        while (duration < endTime - 2000000) {
            clip = audioTrack.appendClip(musicInfo.localPath, trimIn, musicDuration);
            if (clip == null) {
                return false;
            }

            duration = audioTrack.getDuration();
            clip.setVolumeGain(musicInfo.ratioMusic, musicInfo.ratioMusic);
        }

        if (audioTrack.getClipCount() > 0) {
            NvsAudioClip lastClip = audioTrack.getClipByIndex(audioTrack.getClipCount() - 1);
            // If the last copy runs past endTime, its trim out is pulled back by the overrun. For
            // example, an out point of 12M with endTime 10M cuts 2M, so the track ends at endTime.
            long tailVolumDuration = lastClip.getOutPoint() - endTime;
            if (tailVolumDuration > 0) {
                lastClip.changeTrimOutPoint(lastClip.getTrimOut() - tailVolumDuration, false);
            }

            // The fade is applied even when no trim was needed, so the music always fades out over
            // the last 2,000,000 of the final clip.
            lastClip.setFadeOutDuration(2000000);
        }

        return true;
    }

    /**
     * Each RecordInfo with a non-empty path becomes a clip at its own in point and trim range,
     * with its volume on both channels and its fx unless that is empty or "None". Null entries and
     * failed adds are skipped, and the method still returns true for any non-empty list.
     */
    public synchronized boolean setRecordClips(List<RecordInfo> recordInfoList) {
        audioTrack.removeAllClips();

        if (!EditUtils.isListEmpty(recordInfoList)) {
            for (int i = 0; i < recordInfoList.size(); i++) {
                RecordInfo info = recordInfoList.get(i);
                if (info != null) {
                    String videoPath = info.getPath();
                    if (!TextUtils.isEmpty(videoPath)) {
                        NvsAudioClip audioClip = audioTrack.addClip(videoPath, info.getInPoint(), info.getTrimIn(), info.getTrimOut());
                        if (audioClip != null) {
                            audioClip.setVolumeGain(info.getVolumn(), info.getVolumn());
                            String fxName = info.getFxName();
                            if (!TextUtils.isEmpty(fxName) && !"None".equals(fxName)) {
                                audioClip.appendFx(fxName);
                            }
                        }
                    }
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Builds a snapshot that caps each clip's out point at curPosition. For a clip from 2M to 6M
     * with curPosition 4M, the out point becomes 4M and capTimeDuration becomes 2M. Only the first
     * fx name and the left gain are recorded.
     */
    public synchronized List<RecordInfo> getRecordInfos(long curPosition) {
        List<RecordInfo> clipList = new ArrayList<>();
        for (int i = 0; i < audioTrack.getClipCount(); i++) {
            // A RecordInfo is created for every index, but it is added only when the clip exists
            // and has a non-empty path.
            RecordInfo recordInfo = new RecordInfo();
            NvsAudioClip curClip = audioTrack.getClipByIndex(i);
            if (curClip != null) {
                final String clipPath = curClip.getFilePath();
                if (!TextUtils.isEmpty(clipPath)) {
                    String fxName = "None";
                    if (curClip.getFxCount() > 0) {
                        NvsAudioFx audioFx = curClip.getFxByIndex(0);
                        fxName = audioFx.getBuiltinAudioFxName();
                    }

                    long outPoint;
                    if (curClip.getOutPoint() > curPosition) {
                        outPoint = curPosition;
                    } else {
                        outPoint = curClip.getOutPoint();
                    }

                    recordInfo.setPath(clipPath);
                    recordInfo.setFxName(fxName);
                    recordInfo.setInPoint(curClip.getInPoint());
                    recordInfo.setOutPoint(outPoint);
                    recordInfo.setTrimIn(curClip.getTrimIn());
                    recordInfo.setTrimOut(curClip.getTrimOut());
                    recordInfo.setVolumn(curClip.getVolumeGain().leftVolume);
                    recordInfo.setCapTimeDuration(outPoint - curClip.getInPoint());

                    clipList.add(recordInfo);
                }
            }
        }

        return clipList;
    }

    /**
     * Linear search by index, so at a boundary shared by two clips the earlier clip is returned;
     * returns null if no clip covers the position.
     */
    public NvsAudioClip getClipAtPosition(long position) {
        NvsAudioClip clip;
        for (int i = 0; i < audioTrack.getClipCount(); i++) {
            clip = audioTrack.getClipByIndex(i);
            if (clip != null) {
                if (position >= clip.getInPoint() && position <= clip.getOutPoint()) {
                    return clip;
                }
            }
        }

        return null;
    }

    /**
     * Same search as getClipAtPosition, but it returns the index, or -1 when no clip covers the
     * position.
     */
    public int getClipIndexAtPosition(long position) {
        NvsAudioClip clip;
        for (int i = 0; i < audioTrack.getClipCount(); i++) {
            clip = audioTrack.getClipByIndex(i);
            if (clip != null) {
                if (position >= clip.getInPoint() && position <= clip.getOutPoint()) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Returns the first clip whose path matches exactly; an empty or null path gives null without
     * searching.
     */
    @Nullable
    public NvsAudioClip getClipByFilePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            for (int i = 0; i < audioTrack.getClipCount(); i++) {
                NvsAudioClip clip = audioTrack.getClipByIndex(i);
                if (clip != null) {
                    if (clip.getFilePath().equals(path)) {
                        return clip;
                    }
                }
            }

            return null;
        }

        return null;
    }

    public void removeClip(int index) {
        audioTrack.removeClip(index, true);
    }

    /**
     * trimOut is derived from the captured length: trimIn 1M plus capTimeDuration 3M gives trimOut
     * 4M, which matches the capped range that getRecordInfos produces. The fx and volume are
     * applied only when volumInfo is not null.
     */
    public boolean addAudioClip(RecordInfo recordInfo, RecordInfo volumInfo) {
        String clipPath = recordInfo.getPath();
        long inPoint = recordInfo.getInPoint();
        long trimIn = recordInfo.getTrimIn();
        long trimOut = recordInfo.getCapTimeDuration() + trimIn;
        BLog.e("EditNvsAudioTrack", "addAudioClip inPoint: " + inPoint + " clipPath: "
                + clipPath + " trim in: " + trimIn + " trim out:" + trimOut + " duration: " + recordInfo.getCapTimeDuration());
        if (TextUtils.isEmpty(clipPath)) {
            return false;
        }

        NvsAudioClip curClip = audioTrack.addClip(clipPath, inPoint, trimIn, trimOut);
        BLog.e("EditNvsAudioTrack", "addAudioClip curClip: " + curClip);
        if (curClip != null) {
            if (volumInfo != null) {
                curClip.appendFx(volumInfo.getFxName());
                curClip.setVolumeGain(volumInfo.getVolumn(), volumInfo.getVolumn());
            }

            return true;
        }

        return false;
    }

    /**
     * On every clip covering the position, all fx are removed and then fxName is appended unless
     * it is "None". The result is true only if at least one fx was appended, so "None" clears the
     * fx and returns false.
     */
    public boolean applyFxAtPosition(long position, String fxName) {
        boolean result = false;
        for (int i = 0; i < audioTrack.getClipCount(); i++) {
            NvsAudioClip clip = audioTrack.getClipByIndex(i);
            if (clip != null) {
                if (position >= clip.getInPoint() && position <= clip.getOutPoint()) {
                    // Removing from the highest index down keeps the lower indexes valid while the
                    // count shrinks.
                    for (int j = clip.getFxCount() - 1; j >= 0; j--) {
                        clip.removeFx(j);
                    }

                    if (!"None".equals(fxName)) {
                        clip.appendFx(fxName);
                        result = true;
                    }
                }
            }
        }

        return result;
    }
}
