/*
 * Keeps the sticker clips shown on an editing track and which of them is selected, building track
 * clips from the edit data's sticker list and placing each one in pixels through the frame
 * adapter's ruler. Selecting by time, by index or by clearing goes through notifySelectionChanged,
 * which sends the selected index to the mask view and then to the optional sticker listener. Trim
 * calls only report a new range to that listener. matchedClips is a scratch list that
 * findNextClipAt and isWithinOverlapLimit both refill, so its contents are only good inside one
 * call.
 */
package com.bilibili.studio.videoeditor.editor.track;

import android.support.annotation.Nullable;

import app.player.EditUtils;
import app.player.VideoUtils;
import app.player.FrameListAdapter;

import com.bilibili.studio.videoeditor.bean.BFrame;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.editor.sticker.EditFxStickerClip;
import com.bilibili.studio.videoeditor.editor.sticker.StickerPlaybackListener;
import com.bilibili.studio.videoeditor.nvsstreaming.NvsStreamingController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TrackClipPresenter {

    private EditTrackMaskView maskView;

    private NvsStreamingController timeline;

    private TrackRuler ruler;

    /**
     * -1 means no selection; hasSelection reads only this field, so it must be kept in step with
     * selectedClip.
     */
    private int selectedIndex = -1;

    @Nullable
    private TrackClip selectedClip = null;

    private List<TrackClip> clips;
    private List<TrackClip> matchedClips;

    /**
     * Subtracted from every ruler position in timeToOffset.
     */
    private final int halfScreenWidth;

    @Nullable
    private StickerPlaybackListener stickerListener;

    public TrackClipPresenter(EditTrackMaskView editTrackMaskView, FrameListAdapter editor, NvsStreamingController timeline) {
        // The mask view gets a reference to this presenter before the ruler and clip lists exist,
        // so it must not call back into it during this call.
        editTrackMaskView.setTrackClipPresenter(this);
        this.maskView = editTrackMaskView;
        this.timeline = timeline;
        ruler = new TrackRuler(editor);
        this.halfScreenWidth = VideoUtils.getScreenWidth(maskView.getContext()) / 2;

        clips = new ArrayList<>();
        matchedClips = new ArrayList<>();
    }

    public void scrollTo(long currentTime) {
        maskView.updateOffsetByTime(currentTime);
    }

    public long getCurrentTime() {
        return timeline.getCurrentPosition();
    }

    public void setStickerListener(StickerPlaybackListener stickerListener) {
        this.stickerListener = stickerListener;
    }

    /**
     * 移动trim左边
     */
    public void trimStart(final long start) {
        if (selectedClip != null) {
            // The clip is not changed here; the listener gets the new start with the selected
            // clip's current end.
            notifyRangeChanged(start, selectedClip.getEndTime());
        }
    }

    /**
     * 移动trim右边
     */
    public void trimEnd(final long end) {
        if (selectedClip != null) {
            notifyRangeChanged(selectedClip.getStartTime(), end);
        }
    }

    public void selectClipAt(final long time) {
        // Repeated calls at the same time step through the clips that cover it, because
        // findNextClipAt moves one past the current selection.
        selectedClip = findNextClipAt(time);
        selectedIndex = clips.indexOf(selectedClip);
        notifySelectionChanged();
    }

    @Nullable
    private TrackClip findNextClipAt(final long time) {
        matchedClips.clear();
        for (TrackClip clip : clips) {
            // Both ends are inclusive, so a clip ending exactly at time still counts.
            if (time >= clip.getInPoint() && time <= clip.getOutPoint()) {
                matchedClips.add(clip);
            }
        }

        // With three clips covering time and the second selected, index 1 becomes 2; with the
        // third selected, 3 % 3 wraps to the first; if the selection is not among them, -1 becomes
        // 0 and the first is picked.
        int selectedIndex = matchedClips.indexOf(selectedClip);
        return matchedClips.size() > 0
                ? matchedClips.get(++selectedIndex % matchedClips.size()) : null;
    }

    public void selectTime(long currentPosition) {
        seekToTime(currentPosition, true);
    }

    public void seekToTime(final long time, boolean notifySelectionChange) {
        // 仍在当前选中片段范围内时保留选择
        if (selectedClip != null && time >= selectedClip.getStartTime() && time <= selectedClip.getEndTime()) {
            if (notifySelectionChange) {
                notifySelectionChanged();
            }
            return;
        }

        // The list is sorted, so the first clip covering time in that order wins.
        for (TrackClip clip : clips) {
            if (clip != null && clip.getStartTime() <= time && clip.getEndTime() >= time) {
                selectedClip = clip;
                selectedIndex = clips.indexOf(selectedClip);
                if (notifySelectionChange) {
                    notifySelectionChanged();
                }
                return;
            }
        }
        // clearSelection notifies listeners even when notifySelectionChange is false.
        clearSelection();
    }

    public void selectIndex(int index) {
        this.selectedIndex = index;
        if (index >= 0 && index < clips.size()) {
            selectedClip = clips.get(index);
        } else {
            clearSelection();
        }
        notifySelectionChanged();
    }

    public void clearSelection() {
        selectedClip = null;
        selectedIndex = -1;
        notifySelectionChanged();
    }

    public TrackClip getSelectedClip() {
        return selectedClip;
    }

    public int getClipCountAt(long time) {
        return countClipsAt(time);
    }

    public boolean hasClips() {
        return !EditUtils.isListEmpty(clips);
    }

    public boolean hasSelection() {
        return selectedIndex != -1;
    }

    public List<TrackClip> getClips() {
        return clips;
    }

    public void loadClips(EditVideoInfo editVideoInfo) {
        clips = buildClips(editVideoInfo);
        // Sorting uses TrackClip's natural order; the selection is then restored by position, not
        // by the clip object, and no listener is notified.
        Collections.sort(clips);

        if (selectedIndex >= 0 && selectedIndex < clips.size()) {
            selectedClip = clips.get(selectedIndex);
        }
    }

    public void addClip(final EditFxStickerClip clip) {
        TrackClip trackClip = new TrackClip();
        trackClip.setInPoint(clip.getSpeedTimeTrimIn());
        trackClip.setOutPoint(clip.getSpeedTimeTrimOut());
        // Offsets come from the same time-to-pixel conversion as buildClip, so added and loaded
        // clips line up.
        trackClip.setStartOffset(timeToOffset(clip.getSpeedTimeTrimIn()));
        trackClip.setEndOffset(timeToOffset(clip.getSpeedTimeTrimOut()));

        clips.add(trackClip);
        Collections.sort(clips);

        selectedClip = trackClip;
        // The index is read after sorting, because the new clip may land anywhere in the list; the
        // mask view is refreshed, but notifySelectionChanged is not called.
        selectedIndex = clips.indexOf(trackClip);

        maskView.refresh();
    }

    public boolean removeClip(int clipIndex) {
        boolean removed = false;
        if (clipIndex >= 0 && clipIndex < clips.size()) {
            // selectedIndex and selectedClip are left unchanged.
            removed = clips.remove(clipIndex) != null;
            maskView.refresh();
        }
        return removed;
    }

    private int countClipsAt(final long time) {
        int count = 0;
        if (!EditUtils.isListEmpty(clips)) {
            for (TrackClip clip : clips) {
                // Uses start and end time, inclusive at both ends, while findNextClipAt compares
                // in and out points.
                if (clip.getStartTime() <= time && time <= clip.getEndTime()) {
                    count++;
                }
            }
        }
        return count;
    }

    private void notifyRangeChanged(final long start, final long end) {
        if (stickerListener != null) {
            stickerListener.onPositionChanged(start, end);
        }
    }

    private void notifySelectionChanged() {
        maskView.onStickerBound(selectedIndex);
        if (stickerListener != null) {
            stickerListener.onStickerBound(selectedIndex);
        }
    }

    public long timeToOffset(long time) {
        // A clip whose ruler position is 900 with half the screen at 540 gets an offset of 360.
        return ruler.timeToPosition(time) - halfScreenWidth;
    }

    public long pixelToTime(long pixel) {
        return ruler.positionToTime(pixel);
    }

    public BFrame getCurrentFrame() {
        return ruler.getEditor().getLastFrame();
    }

    public int getFrameIndex() {
        return ruler.getEditor().measureTotalWidth();
    }

    private List<TrackClip> buildClips(EditVideoInfo editVideoInfo) {
        List<EditFxStickerClip> clipList = editVideoInfo.getEditFxStickerClipList();
        List<TrackClip> clips = new ArrayList<>();

        if (!EditUtils.isListEmpty(clipList)) {
            for (EditFxStickerClip effectClip : clipList) {
                if (effectClip != null) {
                    clips.add(buildClip(effectClip));
                }
            }
        }

        return clips;
    }

    private TrackClip buildClip(EditFxStickerClip effectClip) {
        final long trimIn = effectClip.getSpeedTimeTrimIn();
        final long trimOut = effectClip.getSpeedTimeTrimOut();

        TrackClip trackClip = new TrackClip();
        trackClip.setStartOffset(timeToOffset(trimIn));
        trackClip.setInPoint(trimIn);
        trackClip.setEndOffset(timeToOffset(trimOut));
        trackClip.setOutPoint(trimOut);
        return trackClip;
    }

    /**
     * Collects the selected clip and every clip whose closed [in, out] range touches it. When
     * there are more than three, it returns false if any collected clip's in point is covered by
     * more than three of them. It returns true when nothing is selected, because the list then
     * stays empty.
     */
    public boolean isWithinOverlapLimit() {
        matchedClips.clear();
        for (TrackClip one : clips) {
            if (one != null && selectedClip != null) {
                if (one == selectedClip) {
                    matchedClips.add(one);
                } else if (one.getInPoint() <= selectedClip.getOutPoint()
                        && one.getOutPoint() >= selectedClip.getInPoint()) {
                    matchedClips.add(one);
                }
            }
        }

        if (matchedClips.size() > 3) {
            for (TrackClip one : matchedClips) {
                // Checking in points is enough: with half-open ranges, the number of clips
                // covering a time only rises at some clip's in point, so the largest overlap is
                // always found at one.
                if (countOverlapsAt(matchedClips, one.getInPoint()) > 3) {
                    return false;
                }
            }
        }

        return true;
    }

    private int countOverlapsAt(List<TrackClip> clips, final long time) {
        int count = 0;
        for (TrackClip one : clips) {
            // Half-open [in, out): a clip that ends exactly where another starts does not add to
            // the count.
            if (time >= one.getInPoint() && time < one.getOutPoint()) {
                count++;
            }
        }
        return count;
    }

}
