/*
 * Coordinates sticker editing on a video timeline. It keeps a working list of sticker clips copied
 * from the edit data and mirrors each clip on the streaming timeline as either an animated sticker
 * or a timeline video fx. It keeps the track view's selection in step with the current clip and
 * fx. Preview gestures (move, scale, rotate, tap) and track events (bound, position changed) are
 * applied to the current fx first, and the values read back are stored in the current clip.
 * editOperation and slot checks decide whether an item is added, swapped in or refused, and
 * backupEditData must run before resetEditState can restore anything.
 */
package com.bilibili.studio.videoeditor.editor.sticker;

import app.player.EditDataManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.EditUtils;
import app.player.CommonReportParams;
import app.player.EditVideoDraftHelper;
import app.player.ErrorReporter2;
import app.player.StringUtils3;
import app.player.ToastUtils;

import com.bilibili.studio.videoeditor.R;
import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.editor.sticker.customize.ui.CustomizeStickerManagerActivity;
import com.bilibili.studio.videoeditor.editor.sticker.customize.ui.ImagePickerActivity;
import com.bilibili.studio.videoeditor.editor.track.TrackClipPresenter;
import com.bilibili.studio.videoeditor.ms.caption.CaptionRect;
import com.bilibili.studio.videoeditor.nvsstreaming.NvsStreamingController;
import com.meicam.sdk.NvsFx;
import com.meicam.sdk.NvsLiveWindow;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.meicam.sdk.NvsTimelineVideoFx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * Track callbacks arrive through StickerPlaybackListener and preview gestures through
 * CaptionTouchListener; both paths act on the shared currentFx and currentClip pair.
 */
public class EditStickerPresenter implements StickerPlaybackListener, CaptionRect.CaptionTouchListener {
    private static final String TAG = "EditStickerFragmentPresenter";
    /**
     * Attachment key under which each fx created by addStickerToTimeline carries its
     * EditFxStickerClip; confirmEdit and blockDuplicateFilter read the clip back from the fx with
     * it.
     */
    private static final String KEY_ATTACHMENT_EDIT_STICKER = "key_sticker_object";

    private TrackClipPresenter trackView;
    private EditVideoStickerFragment view;
    private Context context;
    private NvsStreamingController timelineController;

    private EditVideoInfo editVideoInfo;
    private EditVideoInfo backupVideoInfo;
    /**
     * Working copy of the sticker clips, and the list that track indexes refer to; it reaches
     * editVideoInfo only in confirmEdit, backupEditData and saveStickers.
     */
    private List<EditFxStickerClip> stickerClips;

    /**
     * Index of currentClip in stickerClips, or -1 when nothing is selected; setCurrentClip
     * recomputes it with indexOf.
     */
    private int currentIndex = -1;
    // -1: none, 0: add, 1: update
    private int editOperation = -1;
    @Nullable
    private EditFxStickerClip currentClip;
    @Nullable
    private NvsFx currentFx;
    /**
     * Timeline time where a new sticker is placed and where refreshViews scrolls and seeks; it
     * starts at the playhead position when the presenter is built.
     */
    private long applyPosition;
    /**
     * Shared result object that every check and error toast passes through update.
     */
    private EditStickerCheckResult checkResult;

    public EditStickerPresenter(EditVideoStickerFragment fragment) {
        this.view = fragment;
        this.context = fragment.getContext();

        this.editVideoInfo = fragment.getEditVideoInfo();
        this.stickerClips = editVideoInfo.getEditFxStickerClipListClone();

        this.timelineController = fragment.getStreamingContext();
        timelineController.setSeekFlags(2);
        this.applyPosition = timelineController.getCurrentPosition();

        checkResult = new EditStickerCheckResult();
        // An empty list puts the presenter straight into add mode, so the first item chosen goes
        // through addStickerToTimeline rather than modifySticker.
        if (EditUtils.isListEmpty(stickerClips)) {
            editOperation = 0;
        }
    }

    /**
     * Maps a timeline time to a pixel offset on the track; bindTrackView must have run first,
     * since trackView is unset until then.
     */
    public int toViewPosition(long time) {
        return (int) trackView.timeToOffset(time);
    }

    /**
     * Loads the clips of editVideoInfo into the track, then registers this presenter for the
     * track's sticker callbacks.
     */
    public void bindTrackView(TrackClipPresenter trackView) {
        this.trackView = trackView;
        this.trackView.loadClips(editVideoInfo);
        this.trackView.setStickerListener(this);
    }

    /**
     * Swaps in the confirmed info from EditDataManager and rebuilds the timeline stickers from it
     * before cancelling the current task; stickerClips keeps its current contents here.
     */
    public void reloadEditData() {
        editVideoInfo = EditDataManager.getInstance().getConfirmedEditInfo();
        timelineController.buildStickers(editVideoInfo, false);
        EditDataManager.getInstance().cancelCurrentTask();
    }

    /**
     * Restores a clone of backupVideoInfo, so backupEditData must have run earlier. Resetting
     * editOperation and currentIndex lets later onStickerBound calls accept the track's selection
     * again. stickerClips now refers to the clone's own list rather than a separate copy.
     */
    public void resetEditState() {
        editOperation = -1;
        currentIndex = -1;

        editVideoInfo = backupVideoInfo.clone();
        stickerClips = editVideoInfo.getEditFxStickerClipList();
        trackView.loadClips(editVideoInfo);
        timelineController.buildStickers(editVideoInfo, false);
        refreshViews(true);
    }

    /**
     * Writes the working list back, then recomputes each clip's trim from its own trim-in and
     * duration against the current BClips, and only then saves the draft and confirms the task.
     * The edited flag is set when stickers exist and is never cleared here.
     */
    public void saveStickers() {
        editVideoInfo.setEditFxStickerClipList(stickerClips);

        if (!EditUtils.isListEmpty(stickerClips)) {
            editVideoInfo.setIsEdited(true);
        }

        for (EditFxStickerClip clip : stickerClips) {
            EditClipHelper.applyTrim(clip, editVideoInfo.getBClipList(), clip.getSpeedTimeTrimIn(), clip.getDuration());
        }
        EditVideoDraftHelper.saveTempDraft(context, editVideoInfo, timelineController.getTimeline());
        EditDataManager.getInstance().getCurrentTask().setEditVideoInfo(editVideoInfo);
        EditDataManager.getInstance().confirmAndStartNewTask();
    }

    /**
     * Commits the pending operation. In add mode, the fx made by addStickerToTimeline carries its
     * clip as an attachment; that clip is inserted in sorted order, selected and added to the
     * track. In update mode, the selection is cleared and the timeline stickers are rebuilt from
     * editVideoInfo. With no current fx, only the mode is reset.
     */
    public void confirmEdit() {
        NvsFx fx = getCurrentFx();
        if (editOperation == 0 && fx != null) {
            EditFxStickerClip fs = (EditFxStickerClip) fx.getAttachment(KEY_ATTACHMENT_EDIT_STICKER);
            addClipSorted(fs);
            setCurrentClip(fs);

            trackView.addClip(fs);

        } else if (editOperation == 1 && fx != null) {
            currentIndex = -1;
            timelineController.buildStickers(editVideoInfo, false);
        }

        // Leaving edit mode here re-opens onStickerBound to track selections before the views are
        // seeked back to applyPosition.
        editOperation = -1;
        editVideoInfo.setEditFxStickerClipList(stickerClips);
        refreshViews(true);
        view.updateActionButtons();
    }

    /**
     * Snapshots the working list inside a clone of editVideoInfo; resetEditState restores from
     * this snapshot.
     */
    public void backupEditData() {
        editVideoInfo.setEditFxStickerClipList(stickerClips);
        backupVideoInfo = editVideoInfo.clone();
    }

    /**
     * Both view points are turned into canonical coordinates, and the sticker is moved by their
     * difference, so only relative motion is applied. Example: canonical old (10,10) and new
     * (13,6) translate the sticker by (3,-4). The clip then stores the absolute translation read
     * back from the sticker. Timeline video fx are never moved.
     */
    @Override
    public void onMove(PointF oldPointF, PointF newPointF) {
        if (currentFx instanceof NvsTimelineAnimatedSticker && currentClip != null) {
            if (oldPointF == null || newPointF == null) return;

            PointF oldTranslation = view.toCanonicalPoint(oldPointF);
            PointF newTranslation = view.toCanonicalPoint(newPointF);
            if (oldTranslation == null || newTranslation == null) return;

            PointF diff = new PointF(newTranslation.x - oldTranslation.x, newTranslation.y - oldTranslation.y);
            ((NvsTimelineAnimatedSticker) currentFx).translateAnimatedSticker(diff);

            PointF currentTranslation = ((NvsTimelineAnimatedSticker) currentFx).getTranslation();
            if (currentTranslation != null) {
                currentClip.updateTranslationPointF(currentTranslation.x, currentTranslation.y);
            }
        }
    }

    /**
     * A delete gesture from the preview switches to add mode; it removes nothing by itself.
     */
    @Override
    public void onDelete() {
        editOperation = 0;
    }

    /**
     * Turns a tap into a track selection. A tap inside the current animated sticker changes
     * nothing. Otherwise the animated stickers are walked in timeline order, and the first one hit
     * that is also active at the playhead is selected. If none is hit but a timeline video fx
     * covers the playhead, the first type-5 clip in the list is selected.
     */
    @Override
    public void onTap(boolean isTap, float x, float y) {
        PointF point = new PointF(x, y);
        NvsLiveWindow liver = view.getLiveWindow();
        PointF pointF = liver.mapViewToCanonical(point);
        if (currentFx instanceof NvsTimelineAnimatedSticker && StickerHelp.isPointInSticker((NvsTimelineAnimatedSticker) currentFx, pointF)) {
            return;
        }

        NvsTimelineAnimatedSticker sticker = timelineController.getTimelineWrapper().getFirstAnimatedSticker();
        List<NvsTimelineAnimatedSticker> list = timelineController.getTimelineWrapper().getAnimatedStickersByPosition(getCurrentPosition());
        // With no animated sticker at the playhead, the method returns before the timeline video
        // fx check is reached.
        if (EditUtils.isListEmpty(list)) return;

        // Counts animated stickers only, so toViewIndex must shift it past a type-5 clip to get
        // the track index.
        int fxIndex = 0;
        while (sticker != null) {
            if (StickerHelp.isPointInSticker(sticker, pointF) && list.contains(sticker)) {
                trackView.selectIndex(toViewIndex(fxIndex));
                return;
            }

            fxIndex++;
            sticker = timelineController.getTimelineWrapper().getNextAnimatedSticker(sticker);
        }

        List<NvsTimelineVideoFx> fxList = timelineController.getTimelineWrapper().getTimeline().getTimelineVideoFxByTimelinePosition(getCurrentPosition());
        if (EditUtils.isListNotEmpty(fxList) && stickerClips != null) {
            for (int i = 0; i < stickerClips.size(); i++) {
                // 5: timeline video fx sticker
                if (stickerClips.get(i).getStickerType() == 5) {
                    trackView.selectIndex(i);
                    return;
                }
            }
        }
    }

    @Override
    public void onTouchEnd() {

    }

    /**
     * The track selects a clip index. While adding or updating, the selection is frozen, and a
     * repeated index is ignored. getFxAt also sets currentClip as a side effect. If no fx is
     * found, the selection is cleared, yet the view is still given the original index.
     */
    @Override
    public void onStickerBound(int index) {
        if (editOperation == 0 || editOperation == 1) {
            return;
        }
        if (currentIndex == index) {
            return;
        }
        currentIndex = index;

        NvsFx fx = getFxAt(stickerClips, currentIndex);
        if (fx != null) {
            setCurrentClip(stickerClips.get(currentIndex));
            setCurrentFx(fx);
        } else {
            currentIndex = -1;
            setCurrentClip((EditFxStickerClip) null);
            setCurrentFx((NvsFx) null);
        }

        view.onStickerBound(index);
    }

    /**
     * Converts a stickerClips index into an index among animated stickers. Only the first type-5
     * clip is considered, and indexes after it shift down by one. Example: with the type-5 clip at
     * 1, index 3 becomes 2 while index 0 stays 0.
     */
    private int toFxIndex(int index) {
        for (int i = 0; i < stickerClips.size(); i++) {
            if (stickerClips.get(i).getStickerType() == 5) {
                if (index > i) {
                    index--;
                }
                break;
            }
        }
        return index;
    }

    /**
     * Inverse of toFxIndex: adds one if a type-5 clip sits at or before the given animated-sticker
     * index. Example: with the type-5 clip at 1, index 2 checks positions 0 to 2, finds type 5 at
     * 1 and returns 3, while index 0 returns 0.
     */
    private int toViewIndex(int index) {
        for (int i = 0; i <= index; i++) {
            if (stickerClips.get(i).getStickerType() == 5) {
                index++;
                break;
            }
        }
        return index;
    }

    /**
     * A pinch scales the sticker about the anchor in canonical coordinates, then rotates it. The
     * clip stores the scale and rotation read back from the sticker, so it holds what the SDK
     * applied. A NullPointerException from rotating is reported, and the scale and rotation are
     * still read back afterwards.
     */
    @Override
    public void onScaleRotate(float scalePercent, PointF anchorPointF, float rotation) {
        if (anchorPointF == null) {
            BLog.e(TAG, "scale & rotate failed anchor point null");
            return;
        }

        if (!(currentFx instanceof NvsTimelineAnimatedSticker) || currentClip == null) {
            return;
        }

        PointF anchor = view.toCanonicalPoint(anchorPointF);
        ((NvsTimelineAnimatedSticker) currentFx).scaleAnimatedSticker(scalePercent, anchor);

        try {
            ((NvsTimelineAnimatedSticker) currentFx).rotateAnimatedSticker(rotation);
        } catch (NullPointerException e) {
            ErrorReporter2.report(e);
        }

        currentClip.setScaleFactor(((NvsTimelineAnimatedSticker) currentFx).getScale());
        currentClip.setRotationZ(((NvsTimelineAnimatedSticker) currentFx).getRotationZ());
    }

    /**
     * Scale-only gesture; the clip keeps the scale read back from the sticker rather than
     * scalePercent.
     */
    @Override
    public void onScale2(float scalePercent, PointF anchorPointF) {
        if (!(currentFx instanceof NvsTimelineAnimatedSticker) || currentClip == null) {
            return;
        }

        PointF anchor = view.toCanonicalPoint(anchorPointF);
        ((NvsTimelineAnimatedSticker) currentFx).scaleAnimatedSticker(scalePercent, anchor);
        currentClip.setScaleFactor(((NvsTimelineAnimatedSticker) currentFx).getScale());
    }

    /**
     * Rotation-only gesture; if the SDK throws a NullPointerException, it is dropped and the
     * clip's stored rotation stays as it was.
     */
    @Override
    public void onRotate(float rotation) {
        if (!(currentFx instanceof NvsTimelineAnimatedSticker) || currentClip == null) {
            return;
        }

        try {
            ((NvsTimelineAnimatedSticker) currentFx).rotateAnimatedSticker(rotation);
            currentClip.setRotationZ(((NvsTimelineAnimatedSticker) currentFx).getRotationZ());
        } catch (NullPointerException e) {
        }
    }

    /**
     * The fx may adjust the requested points, so the clip stores the values read back from the fx.
     * The loop then finds the BClip holding the new in-point: diff sums the durations of the
     * earlier BClips, bClipTime is the offset into the current one, and playRate turns that into
     * the stored data time. Example: the first BClip is rejected and lasts 2,000,000, and the
     * in-point is 2,500,000. With a second BClip at playRate 2.0, bClipTime is 500,000 and
     * dataTime is 1,000,000, taken if it falls in that BClip's [start, end). If no BClip matches,
     * the append fields keep their old values. The product is truncated to a long.
     */
    @Override
    public void onPositionChanged(long inPoint, long outPoint) {
        // Timeline video fx branch; the animated-sticker branch below repeats the same steps, and
        // the return here keeps both from running.
        if (currentFx instanceof NvsTimelineVideoFx && currentClip != null) {
            ((NvsTimelineVideoFx) currentFx).changeInPoint(inPoint);
            ((NvsTimelineVideoFx) currentFx).changeOutPoint(outPoint);
            long inPointObj = ((NvsTimelineVideoFx) currentFx).getInPoint();
            currentClip.setSpeedTimeTrimIn(inPointObj);
            currentClip.setSpeedTimeTrimOut(((NvsTimelineVideoFx) currentFx).getOutPoint());

            long diff = 0;
            for (BClip bClip : editVideoInfo.getBClipList()) {
                long bClipTime = inPointObj - diff;
                long dataTime = (long) (bClipTime * bClip.playRate);
                if (dataTime >= bClip.getStartTime() && dataTime < bClip.getEndTime()) {
                    currentClip.setAppendBClipId(bClip.id);
                    currentClip.setAppendBClipVideoPath(bClip.videoPath);
                    currentClip.setClipSpeedTimeTrimIn(bClipTime);
                    currentClip.setClipStandTimeTrimIn(dataTime);
                    break;
                } else {
                    long clipDuration = bClip.getDuration(true);
                    diff += clipDuration;
                }
            }
            // The duration comes from the requested points, while the trim fields above use the
            // values read back from the fx.
            currentClip.setDuration(outPoint - inPoint);
            return;
        }

        if (currentFx instanceof NvsTimelineAnimatedSticker && currentClip != null) {
            ((NvsTimelineAnimatedSticker) currentFx).changeInPoint(inPoint);
            ((NvsTimelineAnimatedSticker) currentFx).changeOutPoint(outPoint);
            long inPointObj = ((NvsTimelineAnimatedSticker) currentFx).getInPoint();
            currentClip.setSpeedTimeTrimIn(inPointObj);
            currentClip.setSpeedTimeTrimOut(((NvsTimelineAnimatedSticker) currentFx).getOutPoint());

            long diff = 0;
            for (BClip bClip : editVideoInfo.getBClipList()) {
                long bClipTime = inPointObj - diff;
                long dataTime = (long) (bClipTime * bClip.playRate);
                if (dataTime >= bClip.getStartTime() && dataTime < bClip.getEndTime()) {
                    currentClip.setAppendBClipId(bClip.id);
                    currentClip.setAppendBClipVideoPath(bClip.videoPath);
                    currentClip.setClipSpeedTimeTrimIn(bClipTime);
                    currentClip.setClipStandTimeTrimIn(dataTime);
                    break;
                } else {
                    long clipDuration = bClip.getDuration(true);
                    diff += clipDuration;
                }
            }
            currentClip.setDuration(outPoint - inPoint);
        }
    }

    /**
     * True while a chosen item should be added as a new sticker rather than replace the current
     * one.
     */
    public boolean isAddMode() {
        return editOperation == 0;
    }

    /**
     * Records the playhead as applyPosition before switching mode, so an added sticker is placed
     * where the playhead was when the mode began; mode takes the editOperation values.
     */
    public void setEditMode(int mode) {
        long pos = getCurrentPosition();
        setApplyPosition(pos);
        editOperation = mode;
    }

    /**
     * Builds a comma-separated string in list order. Types 1 and 5 that have an fx sticker give
     * its id, and type 2 gives the fixed value "-10086". The first clip always yields an entry,
     * using that fixed value for any other case, while later clips of other types are skipped.
     * Example: types 1 (id 7), 2, 1 (id 9) give "7,-10086,9". An empty list gives "".
     */
    public String buildStickerIds() {
        StringBuilder sb = new StringBuilder();
        if (stickerClips.size() > 0) {
            EditFxStickerClip stickerClip = stickerClips.get(0);
            if ((stickerClip.getStickerType() == 1
                    || stickerClip.getStickerType() == 5) && stickerClip.getEditFxSticker() != null) {
                sb.append(String.valueOf(stickerClip.getEditFxSticker().getId()));
            } else {
                sb.append("-10086");
            }
        }

        for (int i = 1; i < stickerClips.size(); i++) {
            EditFxStickerClip stickerClip = stickerClips.get(i);
            if ((stickerClip.getStickerType() == 1
                    || stickerClip.getStickerType() == 5) && stickerClip.getEditFxSticker() != null) {
                sb.append(",").append(String.valueOf(stickerClip.getEditFxSticker().getId()));
            } else if (stickerClip.getStickerType() == 2) {
                sb.append(",").append(String.valueOf("-10086"));
            }
        }
        return sb.toString();
    }

    /**
     * Type 3 opens the image picker, and type 4 reports a click before opening the customize
     * manager. Types 1, 2 and 5 are applied to the timeline. Other types are only logged.
     */
    public void selectStickerItem(EditStickerItem item) {
        switch (item.getStickerType()) {
            case 3:
                launchActivity(ImagePickerActivity.class);
                break;

            case 4:
                CommonReportParams.reportStickerDiyManageClick();
                launchActivity(CustomizeStickerManagerActivity.class);
                break;

            case 1:
            case 2:
            case 5:
                applySticker(item);
                break;

            default:
                BLog.e(TAG, "unknown sticker item select action: " + item.getStickerType());
                break;
        }
    }

    /**
     * A type-5 item is refused while the timeline already holds a video fx and
     * blockDuplicateFilter blocks it. In add mode, the item must pass checkStickerForApply and is
     * added for the measured duration, which can be shorter than its own. In update mode, the
     * current clip's content is swapped. In mode -1 nothing happens.
     */
    private void applySticker(EditStickerItem item) {
        BLog.e(TAG, "tryApplySticker edit operation: " + editOperation);
        if (blockDuplicateFilter(item.getStickerType())) {
            ToastUtils.showShort(context, R.string.video_editor_only_add_one_filter_sticker);
            return;
        }

        if (editOperation == 0) {
            EditStickerCheckResult checkResult = checkStickerForApply(item);
            if (EditStickerCheckResult.canApplySticker(checkResult.getResultCode())) {
                addStickerToTimeline(item, checkResult.getMeasureStandDuration());
            } else {
                StickerHelp.showApplyError(context, checkResult);
            }
        } else if (editOperation == 1) {
            modifySticker(item);
        }
    }

    /**
     * Blocks only a type-5 item while a timeline video fx exists. With no current fx, the adapter
     * selection is cleared. With an animated sticker current, the adapter is pointed back at that
     * sticker's item. When the current fx is a timeline video fx, the item is let through.
     */
    private boolean blockDuplicateFilter(int stickerType) {
        if (stickerType != 5 || !hasTimelineVideoFx()) {
            return false;
        }

        NvsFx fx = getCurrentFx();
        if (fx == null) {
            view.selectItem(null);
            return true;
        } else if (fx instanceof NvsTimelineAnimatedSticker) {
            EditFxStickerClip attachment = (EditFxStickerClip) fx.getAttachment(KEY_ATTACHMENT_EDIT_STICKER);
            if (attachment != null) {
                view.selectItem(view.stickerAdapter.findItemByFxSticker(attachment.getEditFxSticker()));
            } else if (getCurrentClip() != null) {
                EditFxStickerClip clip = getCurrentClip();
                view.selectItem(view.stickerAdapter.findItemByFxSticker(clip.getEditFxSticker()));
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds the pending sticker or replaces it. If the current fx is an animated sticker, its
     * attached clip is reused with the new item's content and keeps its transform; otherwise a
     * fresh clip starts at scale 0.4. The new fx is created at the clip's trimmed in-point with
     * its trimmed duration.
     */
    private synchronized void addStickerToTimeline(EditStickerItem item, long duration) {
        NvsFx fx = getCurrentFx();
        EditFxStickerClip fxClip;
        boolean fromUpdate = false;
        if (fx instanceof NvsTimelineAnimatedSticker) {
            fxClip = (EditFxStickerClip) fx.getAttachment(KEY_ATTACHMENT_EDIT_STICKER);
            fxClip.setEditFxSticker(item.getEditFxSticker());
            fxClip.setEditCustomizeSticker(item.getEditCustomizeSticker());
            fxClip.setStickerType(item.getStickerType());
            fromUpdate = true;

        } else {
            fxClip = new EditFxStickerClip(item);
            fxClip.setScaleFactor(0.4f);
        }

        // The previous fx goes first, so a re-pick in add mode replaces the pending sticker
        // instead of stacking a second one; null passes through both instanceof checks.
        removeFxFromTimeline(fx);

        // Clamping snaps a position near either end of the timeline to that end before trimming,
        // and the clamped value becomes the new applyPosition.
        long position = clampApplyPosition(getApplyPosition());
        setApplyPosition(position);

        //trim speedIn & speedOut
        EditClipHelper.applyTrim(fxClip, editVideoInfo.getBClipList(), position, duration);
        BLog.e(TAG, "do apply Sticker time trim in: " + fxClip.getSpeedTimeTrimIn() + " duration: " + fxClip.getDuration());

        //add fx to timeline
        fx = null;
        // Custom stickers use a package id derived from the live window and the file path, and
        // that id is stored as the clip's template id.
        if (item.getStickerType() == 2 && item.getEditCustomizeSticker() != null) {
            String fxPath = StringUtils3.nullToEmpty(item.getEditCustomizeSticker().filePath);
            String packageId = StickerHelp.getPackageIdForSize(view.getLiveWindow(), fxPath);
            if (fxClip.getEditCustomizeSticker() != null) {
                fxClip.getEditCustomizeSticker().templateId = packageId;
            }
            fx = timelineController.getTimelineWrapper().addCustomAnimatedSticker(fxClip.getSpeedTimeTrimIn(), fxClip.getDuration(), packageId, fxPath);

        } else if (item.getStickerType() == 1 && item.getEditFxSticker() != null) {
            String fxId = item.getEditFxSticker().getFxId();
            fx = timelineController.getTimelineWrapper().addAnimatedSticker(fxClip.getSpeedTimeTrimIn(), fxClip.getDuration(), fxId);

        } else if (item.getStickerType() == 5 && item.getEditFxSticker() != null) {
            String fxId = item.getEditFxSticker().getFxId();
            fx = timelineController.getTimelineWrapper().getTimeline().addPackagedTimelineVideoFx(fxClip.getSpeedTimeTrimIn(), fxClip.getDuration(), fxId);
        }

        // A replaced sticker gets back its stored rotation, scale and translation; a new one gets
        // a scale fitted to the live window.
        if (fx instanceof NvsTimelineAnimatedSticker) {
            if (fromUpdate) {
                ((NvsTimelineAnimatedSticker) fx).setRotationZ(fxClip.getRotationZ());
                ((NvsTimelineAnimatedSticker) fx).setScale(fxClip.getScaleFactor());
                PointF pointF = new PointF();
                pointF.x = fxClip.getTranslationPointF().x;
                pointF.y = fxClip.getTranslationPointF().y;
                ((NvsTimelineAnimatedSticker) fx).setTranslation(pointF);
            } else {
                StickerHelp.adjustStickerScale((NvsTimelineAnimatedSticker) fx, fxClip, view.getLiveWindow());
            }
        }

        if (fx != null) {
            BLog.e(TAG, "add sticker add new success: " + fx);
            setCurrentFx(fx);
            setCurrentClip(fxClip);

            // Lets confirmEdit and blockDuplicateFilter recover this clip from the fx.
            fx.setAttachment(KEY_ATTACHMENT_EDIT_STICKER, fxClip);

            view.selectItem(item);
            // Seeks to the sticker's start and previews exactly the requested duration from there.
            view.seekTo(position);
            view.playRange(position, position + duration);

        } else {
            // Result code 401 is set and shown when no fx could be created.
            checkResult.update(401);
            StickerHelp.showApplyError(context, checkResult);
        }
    }

    /**
     * Checks the timeline itself, so it also sees a video fx that is not in stickerClips.
     */
    private boolean hasTimelineVideoFx() {
        return timelineController.getTimelineWrapper().getTimeline().getFirstTimelineVideoFx() != null;
    }

    /**
     * Uses the removal call that matches the fx kind; null and other kinds are ignored.
     */
    private void removeFxFromTimeline(NvsFx fx) {
        if (fx instanceof NvsTimelineVideoFx) {
            timelineController.getTimelineWrapper().getTimeline().removeTimelineVideoFx((NvsTimelineVideoFx) fx);
        } else if (fx instanceof NvsTimelineAnimatedSticker) {
            timelineController.getTimelineWrapper().removeAnimatedSticker((NvsTimelineAnimatedSticker) fx);
        }
    }

    /**
     * Replaces the current clip's sticker content in place while keeping its in-point, duration
     * and transform. With no current clip it reports 405 and falls back to add mode. The clip
     * fields change before the new fx is built, so when creation fails with 402 the clip already
     * holds the new item. The new fx gets no attachment here.
     */
    private void modifySticker(EditStickerItem item) {
        EditFxStickerClip fxClip = getCurrentClip();
        if (fxClip == null) {
            checkResult.update(405);
            StickerHelp.showApplyError(context, checkResult);
            editOperation = 0;
            return;
        }

        removeFxFromTimeline(getCurrentFx());
        long position = fxClip.getSpeedTimeTrimIn();
        setApplyPosition(position);

        BLog.e(TAG, "try modifySticker: " + currentFx + " timeline position apply: " + position + " current: " + getCurrentPosition());

        fxClip.setEditCustomizeSticker(item.getEditCustomizeSticker());
        fxClip.setEditFxSticker(item.getEditFxSticker());
        fxClip.setStickerType(item.getStickerType());

        NvsFx fx = null;
        if (item.getStickerType() == 2 && item.getEditCustomizeSticker() != null) {
            String fxPath = StringUtils3.nullToEmpty(item.getEditCustomizeSticker().filePath);
            String packageId = StickerHelp.getPackageIdForSize(view.getLiveWindow(), fxPath);
            if (fxClip.getEditCustomizeSticker() != null) {
                fxClip.getEditCustomizeSticker().templateId = packageId;
            }
            fx = timelineController.getTimelineWrapper().addCustomAnimatedSticker(fxClip.getSpeedTimeTrimIn(), fxClip.getDuration(), packageId, fxPath);

        } else if (item.getStickerType() == 1 && item.getEditFxSticker() != null) {
            String fxId = item.getEditFxSticker().getFxId();
            fx = timelineController.getTimelineWrapper().addAnimatedSticker(fxClip.getSpeedTimeTrimIn(), fxClip.getDuration(), fxId);

        } else if (item.getStickerType() == 5 && item.getEditFxSticker() != null) {
            String fxId = item.getEditFxSticker().getFxId();
            fx = timelineController.getTimelineWrapper().getTimeline().addPackagedTimelineVideoFx(fxClip.getSpeedTimeTrimIn(), fxClip.getDuration(), fxId);
        }

        if (fx instanceof NvsTimelineAnimatedSticker) {
            BLog.e(TAG, "apply sticker update success: " + currentFx);
            ((NvsTimelineAnimatedSticker) fx).setRotationZ(fxClip.getRotationZ());
            ((NvsTimelineAnimatedSticker) fx).setScale(fxClip.getScaleFactor());
            PointF pointF = new PointF();
            pointF.x = fxClip.getTranslationPointF().x;
            pointF.y = fxClip.getTranslationPointF().y;
            ((NvsTimelineAnimatedSticker) fx).setTranslation(pointF);
        }

        if (fx != null) {
            setCurrentFx(fx);

            view.selectItem(item);
            view.seekTo(position);
            view.playRange(position, position + fxClip.getDuration());

        } else {
            currentFx = null;
            checkResult.update(402);
            StickerHelp.showApplyError(context, checkResult);
        }
    }

    /**
     * Inserts, then re-sorts by EditFxStickerClip's natural order, so the new clip's index is not
     * necessarily the last.
     */
    private void addClipSorted(EditFxStickerClip clip) {
        stickerClips.add(clip);
        Collections.sort(stickerClips);
    }

    /**
     * Removes the current clip from the list, from the track by currentIndex, and from the
     * timeline, then reselects whatever clip covers the playhead. List removal leaves currentIndex
     * untouched, so the track still gets the removed clip's old index.
     */
    public synchronized void deleteCurrentSticker() {
        stickerClips.remove(getCurrentClip());

        boolean result = trackView.removeClip(currentIndex);
        BLog.e(TAG, "deleteCurrFxSticker result: " + result);

        removeFxFromTimeline(getCurrentFx());
        refreshCurrentClip();
    }

    /**
     * Picks the first clip in list order that covers the playhead, inclusive at both ends, and
     * resolves its fx; getFxAt sets currentClip once more. With none, -1 clears the fx and is
     * passed to the track.
     */
    private void refreshCurrentClip() {
        currentClip = findClipAt(getCurrentPosition());
        if (currentClip != null) {
            currentIndex = stickerClips.indexOf(currentClip);
        } else {
            currentIndex = -1;
        }

        setCurrentFx(getFxAt(stickerClips, currentIndex));
        trackView.selectIndex(currentIndex);
    }

    /**
     * Snaps a position within 10,000 of either end to that end. Example: with duration 5,000,000,
     * 8,000 becomes 0, 4,995,000 becomes 5,000,000, and 2,000,000 is unchanged.
     */
    private long clampApplyPosition(long position) {
        if (position < 10000L) {
            position = 0;
        } else if (position + 10000L >= getTimelineDuration()) {
            position = getTimelineDuration();
        }
        return position;
    }

    /**
     * Validates the item first; only a valid item is checked against the time range, from
     * applyPosition for the item's own duration.
     */
    private EditStickerCheckResult checkStickerForApply(EditStickerItem item) {
        EditStickerCheckResult checkResult = checkStickerItem(item);
        return checkResult == null ? checkTimeRange(getApplyPosition(), item.getDuration()) : checkResult;
    }

    /**
     * Returns null for a valid item, or else the shared result set to 404. Type 2 needs a
     * customize sticker, and types 1 and 5 need an fx sticker with a non-empty fx id; other types
     * pass.
     */
    @Nullable
    private EditStickerCheckResult checkStickerItem(EditStickerItem item) {
        boolean invalid = false;
        if (item != null) {
            switch (item.getStickerType()) {
                case 2:
                    invalid = item.getEditCustomizeSticker() == null;
                    break;

                case 1:
                case 5:
                    invalid = item.getEditFxSticker() == null || TextUtils.isEmpty(item.getEditFxSticker().getFxId());
                    break;

                default:
                    break;
            }

        } else {
            invalid = true;
        }

        if (invalid) {
            return checkResult.update(404);
        } else {
            return null;
        }
    }

    /**
     * Decides whether a sticker fits at payPosition and for how long. Less than 1,000,000 left on
     * the timeline gives 101. Clips that cover payPosition or start inside the range are
     * collected, and three or more covering payPosition gives 600. A measured duration under
     * 1,000,000 also gives 600; otherwise the result is 1 with that duration.
     */
    public EditStickerCheckResult checkTimeRange(long payPosition, long duration) {
        long totalDuration = getTimelineDuration();
        if (totalDuration - payPosition < 1000000L) {
            return checkResult.update(101);
        }

        List<EditFxStickerClip> matchedList = getClipsInRange(payPosition, payPosition + duration);
        Collections.sort(matchedList);
        // at most 3 stickers may overlap at one position
        if (countOverlapping(matchedList, payPosition) >= 3) {
            return checkResult.update(600);
        }

        // Starts at the smaller of the remaining time and the request, then is cut at the first
        // sorted clip's in-point where three clips overlap. Example: total 10,000,000, payPosition
        // 2,000,000 and duration 3,000,000 give 3,000,000; a third overlap at 2,500,000 cuts it to
        // 500,000, which then fails.
        long measureDuration = Math.min(totalDuration - payPosition, duration);
        for (EditFxStickerClip clip : matchedList) {
            if (countOverlapping(matchedList, clip.getSpeedTimeTrimIn()) >= 3) {
                measureDuration = clip.getSpeedTimeTrimIn() - payPosition;
                break;
            }
        }

        if (measureDuration < 1000000L) {
            return checkResult.update(600);
        }

        return checkResult.update(1, measureDuration);
    }

    /**
     * Maps the number of clips covering prePosition to a status: none gives 1, one or two give 4,
     * exactly three give 2, and more give 600.
     */
    public EditStickerCheckResult checkPositionStatus(long prePosition) {
        int count = countClipsAt(prePosition);
        if (count == 0) {
            return checkResult.update(1);
        } else if (count < 3) {
            return checkResult.update(4);
        } else if (count == 3) {
            return checkResult.update(2);
        }
        return checkResult.update(600);
    }

    /**
     * A clip matches if it covers payPosition or starts within [payPosition, endPosition], both
     * ends inclusive; the continue keeps a clip from being added twice.
     */
    private List<EditFxStickerClip> getClipsInRange(long payPosition, long endPosition) {
        List<EditFxStickerClip> matchedList = new ArrayList<>();
        for (EditFxStickerClip clip : stickerClips) {
            if (payPosition >= clip.getSpeedTimeTrimIn() && payPosition <= clip.getSpeedTimeTrimOut()) {
                matchedList.add(clip);
                continue;
            }

            if (clip.getSpeedTimeTrimIn() >= payPosition && clip.getSpeedTimeTrimIn() <= endPosition) {
                matchedList.add(clip);
            }
        }
        return matchedList;
    }

    public int countClipsAt(long position) {
        return countOverlapping(stickerClips, position);
    }

    /**
     * Counts clips whose [trimIn, trimOut] includes position, inclusive at both ends, so where one
     * clip ends exactly as another starts, both are counted at that point. An empty list gives 0.
     */
    private int countOverlapping(List<EditFxStickerClip> list, long position) {
        int total = 0;
        if (!EditUtils.isListEmpty(list)) {
            for (EditFxStickerClip clip : list) {
                if (position >= clip.getSpeedTimeTrimIn() && position <= clip.getSpeedTimeTrimOut()) {
                    total++;
                }
            }
        }
        return total;
    }

    // Edit State:Current
    public void setCurrentClip(@Nullable EditFxStickerClip clip) {
        BLog.e(TAG, "setCurrEditFxStickerClip " + clip);

        currentClip = clip;
        currentIndex = stickerClips.indexOf(clip);
    }

    @Nullable
    public EditFxStickerClip getCurrentClip() {
        return currentClip;
    }

    /**
     * Returns the first match in list order, inclusive at both ends, or null when no clip covers
     * position.
     */
    @Nullable
    private EditFxStickerClip findClipAt(long position) {
        EditFxStickerClip result = null;
        for (EditFxStickerClip stickerClip : stickerClips) {
            if (stickerClip.getSpeedTimeTrimIn() <= position && position <= stickerClip.getSpeedTimeTrimOut()) {
                result = stickerClip;
                break;
            }
        }
        return result;
    }

    @Nullable
    public NvsFx getCurrentFx() {
        return currentFx;
    }

    @Nullable
    private NvsTimelineVideoFx getFirstTimelineVideoFx2() {
        return timelineController.getTimelineWrapper().getTimeline().getFirstTimelineVideoFx();
    }

    /**
     * Besides returning the fx, makes the clip at index the current clip. Type 5 resolves to the
     * timeline's first video fx, and other types to the animated sticker at toFxIndex(index).
     * Bounds are checked on list, but the clip is read from stickerClips; every caller here passes
     * stickerClips.
     */
    @Nullable
    private NvsFx getFxAt(List<EditFxStickerClip> list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }

        EditFxStickerClip stickerClip = stickerClips.get(index);
        setCurrentClip(stickerClip);
        return stickerClip.getStickerType() == 5 ? getFirstTimelineVideoFx2() : getAnimatedStickerAt(toFxIndex(index));
    }

    @Nullable
    private NvsTimelineAnimatedSticker getAnimatedStickerAt(int index) {
        return timelineController.getTimelineWrapper().getAnimatedStickerAt(index);
    }

    public void setCurrentFx(@Nullable NvsFx fx) {
        this.currentFx = fx;
    }

    /**
     * Logged on every change, because the add, modify and mode paths all move this value.
     */
    public void setApplyPosition(long position) {
        BLog.e(TAG, "setApplyPosition: " + position);
        this.applyPosition = position;
    }

    private long getApplyPosition() {
        BLog.e(TAG, "getApplyPosition: " + applyPosition);
        return applyPosition;
    }

    /**
     * Starts the activity from the fragment's activity with FLAG_ACTIVITY_NEW_TASK set.
     */
    private void launchActivity(Class<?> activity) {
        Intent intent = new Intent(view.getActivity(), activity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        view.startActivity(intent);
    }

    /**
     * Total length of the streaming timeline; it is the upper bound for clamping and range checks.
     */
    private long getTimelineDuration() {
        return timelineController.getTimeline().getDuration();
    }

    private long getCurrentPosition() {
        return timelineController.getCurrentPosition();
    }

    /**
     * Scrolls the track to applyPosition and moves its playhead there, passing forceSeek on, then
     * seeks the streaming timeline to the same time so track and preview agree.
     */
    private void refreshViews(boolean forceSeek) {
        long offset = trackView.timeToOffset(getApplyPosition());
        trackView.scrollTo(offset);
        trackView.seekToTime(getApplyPosition(), forceSeek);
        timelineController.seekTo(getApplyPosition());
    }
}
