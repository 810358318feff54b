/*
 * Keeps a Meicam NvsVideoTrack in step with the editor's BClip list and manages per-clip filter
 * effects and the track's volume. Each NvsVideoClip carries three attachments: "bclip_id", the
 * BClip under "attachment_key_clip", and an EditFxFilterClip record under
 * "attachment_key_fx_filter". Filter effects are tagged with "fx_type" = "filter" so they can
 * later be found among a clip's other effects. Filter operations follow the same pattern: remove
 * the old tagged effect, skip clips that have a theme role, then call applyFilterFx. That call
 * appends the new effect and updates the clip's record. Clips must be loaded with replaceClips
 * before filter methods can find their BClip attachments.
 */
package com.bilibili.studio.videoeditor.nvsstreaming;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.EditUtils;
import app.player.FxFilterUtils;
import app.player.VisualEffectTrackDelegate;

import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilter;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterClip;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterInfo;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterResult;
import com.bilibili.studio.videoeditor.editbase.visualeffects.model.EditVisualEffect;
import com.bilibili.studio.videoeditor.editbase.visualeffects.model.EditVisualEffectClip;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoClip;
import com.bilibili.studio.videoeditor.editor.theme.ThemeUtils;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoTrack;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class EditNvsVideoTrack {

    private NvsVideoTrack track;

    /**
     * Last volume gain set through this wrapper. restoreVolume uses it, so muteVolume leaves it
     * unchanged on purpose.
     */
    private float rightVolume;
    private float leftVolume;

    public EditNvsVideoTrack(NvsVideoTrack track) {
        this.track = track;
        this.rightVolume = track.getVolumeGain().rightVolume;
        this.leftVolume = track.getVolumeGain().leftVolume;
    }

    public NvsVideoTrack getTrack() {
        return track;
    }

    /**
     * Rebuilds the track from the list. If any append fails, it returns false at once, so the
     * clips already appended stay on the track and transitions are not cleared.
     */
    public synchronized boolean replaceClips(@NonNull List<BClip> clips) {
        track.removeAllClips();
        for (BClip bClip : clips) {
            NvsVideoClip nvsVideoClip = track.appendClip(bClip.videoPath, bClip.startTime, bClip.endTime);
            if (nvsVideoClip == null) {
                BLog.e("EditNvsVideoTrack", "append BClip failed: " + bClip.videoPath);
                return false;
            }
            // The id attachment lets indexOfBClip map an editor clip id back to a track index.
            nvsVideoClip.setAttachment("bclip_id", bClip.id);
            if (bClip.playRate != 1f) {
                nvsVideoClip.changeSpeed(bClip.playRate, true);
            }
            // Media type 0 gets image motion turned off and motion mode set to 0.
            if (bClip.clipMediaType == 0) {
                nvsVideoClip.setImageMotionAnimationEnabled(false);
                nvsVideoClip.setImageMotionMode(0);
            }
            nvsVideoClip.setExtraVideoRotation(bClip.getRotation());
            //for bclip adjust
            bClip.update(nvsVideoClip);
            nvsVideoClip.setAttachment("attachment_key_clip", bClip);
        }
        removeTransitions();
        return true;
    }

    /**
     * Pairs track clips with list entries by index and does nothing unless the counts match. For
     * example, 4 track clips and 3 BClips leave every attachment unchanged.
     */
    public void updateClips(List<BClip> clips) {
        if (track != null && clips != null) {
            int clipCount = track.getClipCount();
            if (clipCount == clips.size()) {
                for (int i = 0; i < clipCount; i++) {
                    NvsVideoClip nvsVideoClip = track.getClipByIndex(i);
                    BClip clip = clips.get(i);
                    clip.update(nvsVideoClip);
                    nvsVideoClip.setAttachment("attachment_key_clip", clip);
                    nvsVideoClip.setAttachment("bclip_id", clip.id);
                }
            }
        }
    }

    /**
     * Takes one of two paths. If the info asks for a refresh, its filter info is converted into
     * one EditFxFilter and applied to every clip; a failed conversion returns false. Otherwise
     * each stored filter clip is applied to the track clip at the index editVideoClip reports for
     * its append id. This relies on the track order matching editVideoClip's order.
     */
    public boolean appendVideoFxFilter(EditVideoClip editVideoClip, EditFxFilterInfo editFxFilterInfo) {
        if (editFxFilterInfo.checkRefreshInfo()) {
            BLog.e("EditNvsVideoTrack", "appendVideoFxFilter upgrad build: ");
            EditFxFilter editFxFilter = FxFilterUtils.toEditFilter(editFxFilterInfo.getFilterInfo());
            if (editFxFilter == null) {
                return false;
            } else {
                applyFilterToAllClips(editFxFilter);
            }
        } else {
            List<EditFxFilterClip> filterClips = editFxFilterInfo.getFilterClips();
            // An empty or missing filter-clip list is treated as success, with nothing to do.
            if (EditUtils.isListEmpty(filterClips)) {
                return true;
            }
            for (EditFxFilterClip filterClip : filterClips) {
                int index = editVideoClip.indexOfClip(filterClip.getAppendClipId());
                if (index != -1) {
                    applyFilterClip(track.getClipByIndex(index), filterClip);
                }
            }
        }
        return true;
    }

    /**
     * Finds each target clip by the filter clip's timeline in-point rather than by id. An empty
     * list returns false.
     */
    public boolean applyFilterClips(List<EditFxFilterClip> list) {
        if (EditUtils.isListEmpty(list)) {
            return false;
        }
        for (EditFxFilterClip filterClip : list) {
            applyFilterClip(track.getClipByTimelinePosition(filterClip.getInPoint()), filterClip);
        }
        return true;
    }

    public EditFxFilterResult applyFilterAtPosition(EditFxFilter editFxFilter, long position) {
        NvsVideoClip nvsVideoClip = track.getClipByTimelinePosition(position);
        //先删除已有滤镜特效
        removeFilterFx(nvsVideoClip);
        if (nvsVideoClip == null) {
            return new EditFxFilterResult(3);
        }

        // Theme clips get result 2 and keep their filter removed, because removal has already
        // happened.
        if (ThemeUtils.isValidThemeRole(nvsVideoClip.getRoleInTheme())) {
            return new EditFxFilterResult(2);
        }

        return applyFilterFx(nvsVideoClip, editFxFilter, editFxFilter.intensity);
    }

    /**
     * A null filter clip leaves mFxFilter null. applyFilterFx then returns result 4 after the old
     * filter has been removed, so passing null works as clearing this clip's filter.
     */
    public EditFxFilterResult applyFilterClip(NvsVideoClip nvsVideoClip, EditFxFilterClip editFxFilterClip) {
        //先删除已有滤镜特效
        removeFilterFx(nvsVideoClip);
        if (nvsVideoClip == null) {
            return new EditFxFilterResult(3);
        }

        if (ThemeUtils.isValidThemeRole(nvsVideoClip.getRoleInTheme())) {
            return new EditFxFilterResult(2);
        }

        EditFxFilter mFxFilter = null;
        float mCurIntensity = 0f;
        if (editFxFilterClip != null) {
            mFxFilter = editFxFilterClip.getEditFilter();
            mCurIntensity = editFxFilterClip.getIntensity();
        }
        return applyFilterFx(nvsVideoClip, mFxFilter, mCurIntensity);
    }

    /**
     * Uses the filter's own intensity field. Null and theme-role clips are skipped, and the method
     * always returns true.
     */
    public boolean applyFilterToAllClips(EditFxFilter editFxFilter) {
        int clipCount = track.getClipCount();
        for (int i = 0; i < clipCount; i++) {
            NvsVideoClip nvsVideoClip = track.getClipByIndex(i);
            if (nvsVideoClip == null || ThemeUtils.isValidThemeRole(nvsVideoClip.getRoleInTheme())) {
                continue;
            }
            removeFilterFx(nvsVideoClip);
            applyFilterFx(nvsVideoClip, editFxFilter, editFxFilter.intensity);
        }
        return true;
    }

    public boolean applyFilterClipToAll(@Nullable EditFxFilterClip editFxFilterClip) {
        EditFxFilter editFxFilter = null;
        float intensity = 0f;
        if (editFxFilterClip != null) {
            // One clone is made and shared by the records of every clip in the loop, not one clone
            // per clip.
            editFxFilter = editFxFilterClip.getEditFilterClone();
            intensity = editFxFilterClip.getIntensity();
        }

        int clipCount = track.getClipCount();
        for (int i = 0; i < clipCount; i++) {
            NvsVideoClip nvsVideoClip = track.getClipByIndex(i);
            if (nvsVideoClip == null || ThemeUtils.isValidThemeRole(nvsVideoClip.getRoleInTheme())) {
                continue;
            }
            removeFilterFx(nvsVideoClip);
            applyFilterFx(nvsVideoClip, editFxFilter, intensity);
        }
        return true;
    }

    public void clearFilters() {
        int clipCount = track.getClipCount();
        for (int i = 0; i < clipCount; i++) {
            removeFilterFx(track.getClipByIndex(i));
        }
    }

    /**
     * Removes the clip's effects tagged as filters, then resets the attached record to intensity 0
     * and a null filter. The record stays attached, so applyFilterFx can reuse it.
     */
    private void removeFilterFx(NvsVideoClip nvsVideoClip) {
        if (nvsVideoClip == null || nvsVideoClip.getFxCount() <= 0) {
            return;
        }
        for (int j = 0; j < nvsVideoClip.getFxCount(); ++j) {
            NvsVideoFx fxByIndex = nvsVideoClip.getFxByIndex(j);
            if (TextUtils.equals((String) fxByIndex.getAttachment("fx_type"), "filter")) {
                nvsVideoClip.removeFx(j);
            }
        }

        EditFxFilterClip mFxFilterRes = (EditFxFilterClip) nvsVideoClip.getAttachment("attachment_key_fx_filter");
        if (mFxFilterRes != null) {
            mFxFilterRes.setIntensity(0);
            mFxFilterRes.setEditFilter(null);
        }
    }

    /**
     * Picks how to build the effect. Cartoon filter ids go through FxFilterUtils. A "Lut" package
     * becomes a builtin effect, with its data file path and intensity set only when the path is
     * non-empty. Any other non-empty package id except "None" is appended as a packaged effect.
     */
    private EditFxFilterResult applyFilterFx(NvsVideoClip nvsVideoClip,
                                             @Nullable EditFxFilter editFxFilter,
                                             float intensity) {

        if (editFxFilter == null) {
            return new EditFxFilterResult(4);
        }
        NvsVideoFx fxFilter = null;
        if (FxFilterUtils.isCartoonFilterId(editFxFilter.id)) {
            fxFilter = FxFilterUtils.applyCartoonFx(nvsVideoClip, editFxFilter, intensity);
        } else if ("Lut".equals(editFxFilter.packageId)) {
            fxFilter = nvsVideoClip.appendBuiltinFx(editFxFilter.packageId);
            if (fxFilter != null && !TextUtils.isEmpty(editFxFilter.path)) {
                fxFilter.setStringVal("Data File Path", editFxFilter.path);
                fxFilter.setFilterIntensity(intensity);
            }
        } else if (!TextUtils.isEmpty(editFxFilter.packageId)
                && !"None".equals(editFxFilter.packageId)) {
            fxFilter = nvsVideoClip.appendPackagedFx(editFxFilter.packageId);
            if (fxFilter != null) {
                fxFilter.setFilterIntensity(intensity);
            }
        }

        // The record is updated even when no effect was created, for example for "None". The
        // result is still 0, and the record then holds that filter.
        EditFxFilterClip mFxFilterRes = (EditFxFilterClip) nvsVideoClip.getAttachment("attachment_key_fx_filter");
        if (mFxFilterRes == null) {
            mFxFilterRes = new EditFxFilterClip();
        }
        mFxFilterRes.setEditFilter(editFxFilter);
        mFxFilterRes.setIntensity(intensity);
        // The record takes its clip timing from the attached BClip.
        mFxFilterRes.update((BClip) nvsVideoClip.getAttachment("attachment_key_clip"));
        nvsVideoClip.setAttachment("attachment_key_fx_filter", mFxFilterRes);

        // tag the fx so it can be found and removed as a filter later
        if (fxFilter != null) {
            fxFilter.setAttachment("fx_type", "filter");
        }
        return new EditFxFilterResult(0, mFxFilterRes);
    }

    public List<EditVisualEffectClip> getVisualEffectClips() {
        return VisualEffectTrackDelegate.collectClips(track);
    }

    /**
     * Effect lookup and application are handed to VisualEffectTrackDelegate. A missing clip at the
     * position is only logged.
     */
    public void changeVisualEffectIntensity(EditVisualEffect editVisualEffect, float intensity, long position) {
        NvsVideoClip nvsVideoClip = track.getClipByTimelinePosition(position);
        if (nvsVideoClip != null) {
            VisualEffectTrackDelegate.applyEffect(nvsVideoClip, editVisualEffect, intensity);
        } else {
            BLog.e("EditNvsVideoTrack", "changeIntensity failed cannot get nvsVideoClip at " + position);
        }
    }

    /**
     * Returns true whenever the clip at the position has any effects, even if none is tagged as a
     * filter and nothing changed.
     */
    public boolean changeFilterIntensityAt(float intensity, long position) {
        boolean result = false;
        NvsVideoClip nvsVideoClip = track.getClipByTimelinePosition(position);
        if (nvsVideoClip != null && nvsVideoClip.getFxCount() > 0) {
            for (int i = 0; i < nvsVideoClip.getFxCount(); ++i) {
                NvsVideoFx fxByIndex = nvsVideoClip.getFxByIndex(i);
                if (TextUtils.equals((String) fxByIndex.getAttachment("fx_type"), "filter")) {
                    fxByIndex.setFilterIntensity(intensity);
                    ((EditFxFilterClip) nvsVideoClip.getAttachment("attachment_key_fx_filter")).setIntensity(intensity);
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * May return a record whose filter is null, left behind by removeFilterFx.
     */
    public EditFxFilterClip getFilterClipAt(long position) {
        EditFxFilterClip result = null;
        NvsVideoClip nvsVideoClip = track.getClipByTimelinePosition(position);
        if (nvsVideoClip != null) {
            result = (EditFxFilterClip) nvsVideoClip.getAttachment("attachment_key_fx_filter");
        }
        return result;
    }

    /**
     * Collects the records of clips with a real filter. Records that are null, have a null filter,
     * or hold the none filter are skipped. The list holds the attached record objects themselves,
     * not copies.
     */
    public List<EditFxFilterClip> getFilterClips() {
        List<EditFxFilterClip> filterClips = new ArrayList<>();

        int clipCount = track.getClipCount();

        NvsVideoClip nvsVideoClip;
        EditFxFilterClip item;
        BClip bClip;
        for (int i = 0; i < clipCount; ++i) {
            nvsVideoClip = track.getClipByIndex(i);
            item = (EditFxFilterClip) nvsVideoClip.getAttachment("attachment_key_fx_filter");
            if (item == null || item.getEditFilter() == null || FxFilterUtils.isNoneFilter(item.getEditFilter().packageId)) {
                continue;
            }
            bClip = (BClip) nvsVideoClip.getAttachment("attachment_key_clip");
            // Clips with no BClip attachment get one built from the SDK clip and attached, so
            // later calls find it.
            if (bClip == null) {
                bClip = new BClip(nvsVideoClip);
                nvsVideoClip.setAttachment("attachment_key_clip", bClip);
            }
            // The BClip is refreshed first, then the record copies its timing from it.
            bClip.update(nvsVideoClip);
            item.update(bClip);
            filterClips.add(item);
        }
        return filterClips;
    }

    /**
     * Transition slots sit between adjacent clips, so there are clipCount - 1 of them. With 3
     * clips, slots 0 and 1 are set to null.
     */
    public synchronized void removeTransitions() {
        int clipCount = track.getClipCount();
        for (int i = 0; i < clipCount - 1; ++i) {
            track.setBuiltinTransition(i, null);
        }
    }

    public void muteVolume() {
        track.setVolumeGain(0.0f, 0.0f);
    }

    public void restoreVolume() {
        track.setVolumeGain(leftVolume, rightVolume);
    }

    public void setVolume(float value) {
        setVolumeGain(value, value);
    }

    /**
     * Updates the cached gain as well as the track, so a later restoreVolume returns to these
     * values.
     */
    public void setVolumeGain(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        track.setVolumeGain(left, right);
    }

    public long getDuration() {
        return track.getDuration();
    }


    /**
     * Compares against the "bclip_id" attachment set in replaceClips or updateClips. clipId must
     * be non-null, since equals is called on it. Returns -1 when no clip matches.
     */
    public int indexOfBClip(String clipId) {
        int clipCount = track.getClipCount();
        for (int i = 0; i < clipCount; ++i) {
            if (clipId.equals((String) track.getClipByIndex(i).getAttachment("bclip_id"))) {
                return i;
            }
        }
        return -1;
    }

    @Nullable
    public NvsVideoClip getClip(int index) {
        return index >= 0 && index < track.getClipCount() ? track.getClipByIndex(index) : null;
    }

    /**
     * Scans clips in order using inclusive bounds, so at a shared boundary the earlier clip wins.
     * With A spanning 0–5000 and B spanning 5000–9000, position 5000 returns A. Returns null if no
     * clip covers the position.
     */
    @Nullable
    public NvsVideoClip getClipAtTime(long position) {
        NvsVideoClip cacheClip = null;
        int clipCount = track.getClipCount();

        NvsVideoClip nvsVideoClip;
        for (int i = 0; i < clipCount; ++i) {
            nvsVideoClip = track.getClipByIndex(i);
            if (nvsVideoClip != null && nvsVideoClip.getOutPoint() >= position && nvsVideoClip.getInPoint() <= position) {
                cacheClip = nvsVideoClip;
                return cacheClip;
            }
        }
        return cacheClip;
    }
}
