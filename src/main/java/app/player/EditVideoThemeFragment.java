/*
 * Edits the video's theme inside the editor. A horizontal theme list previews or downloads themes,
 * a trimmed frame strip with an overlay clip view shows the clips, and a caption frame drawn over
 * the live window lets the user move, scale, rotate, retype or delete the caption found at the
 * playhead. Previewing a theme first clears any earlier theme's volumes and head and tail clips,
 * then has the playback positioner apply the theme, records it in the shared theme info, and
 * rebuilds the clip list and timeline, asynchronously when head or tail clips were added.
 * Confirming copies captions into the shared edit info, passes theme state on to transitions and
 * music, fits captions, stickers and recordings to the new clips, saves a temp draft and starts a
 * new edit task; cancelling restores the last confirmed edit info.
 */
package app.player;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.Region;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.studio.videoeditor.BaseEditorFragment;
import com.bilibili.studio.videoeditor.EditUtil;
import com.bilibili.studio.videoeditor.VideoCaptionFragment;
import com.bilibili.studio.videoeditor.R;
import com.bilibili.studio.videoeditor.VideoPreviewFragment;
import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.bean.BClipDraft;
import com.bilibili.studio.videoeditor.bean.SelectVideo;
import com.bilibili.studio.videoeditor.editor.sticker.EditFxStickerClip;
import com.bilibili.studio.videoeditor.editor.theme.EditInfoTheme;
import com.bilibili.studio.videoeditor.editor.theme.EditTheme;
import com.bilibili.studio.videoeditor.editor.theme.EditThemeClip;
import com.bilibili.studio.videoeditor.editor.theme.EditThemeItem;
import com.bilibili.studio.videoeditor.editor.theme.EditThemeManager;
import com.bilibili.studio.videoeditor.editor.theme.ThemeUtils;
import com.bilibili.studio.videoeditor.help.widget.FrameMarkDecoration;
import com.bilibili.studio.videoeditor.help.widget.RvObClipView;
import com.bilibili.studio.videoeditor.ms.LiveWindow;
import com.bilibili.studio.videoeditor.ms.caption.BPointF;
import com.bilibili.studio.videoeditor.ms.caption.CaptionGeometry;
import com.bilibili.studio.videoeditor.ms.caption.CaptionInfo;
import com.bilibili.studio.videoeditor.ms.caption.CaptionRect;
import com.bilibili.studio.videoeditor.ms.music.EditorMusicInfo;
import com.bilibili.studio.videoeditor.ms.record.RecordInfo;
import com.bilibili.studio.videoeditor.ms.transition.TransitionInfo;
import com.bilibili.studio.videoeditor.nvsstreaming.EditNvsVideoTrack;
import com.bilibili.studio.videoeditor.nvsstreaming.EditNvsVolume;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoTrack;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * Holds at most one selected timeline caption at a time. Every caption gesture acts on it and is
 * mirrored into the CaptionInfo attached to that caption under the "caption_info" key.
 */
public class EditVideoThemeFragment extends BaseEditorFragment {

    /**
     * Horizontal frame strip of the current clips; it is relaid out after every timeline refresh.
     */
    private RecyclerView trackView;
    /**
     * Theme list adapter; its pending item is compared by file id when the theme manager reports a
     * changed item.
     */
    private ThemeAdapter themeAdapter;
    /**
     * Set only by the one-argument constructor; it chooses "2" or "1" for the theme-view report.
     */
    private boolean isMainEditor;
    /**
     * Feeds trackView; clipView and the FrameMarkDecoration are both bound to it.
     */
    private FrameListAdapter trackAdapter;
    /**
     * Overlay above the frame strip; it follows playback time and shows a white border while a
     * theme clip exists.
     */
    private RvObClipView clipView;
    /**
     * Theme part of the shared edit info, read in onAttach only when the editor is ready.
     * applyTheme, clearThemeClips and confirmEdit use it directly and change it in place, so they
     * need that read to have happened.
     */
    private EditInfoTheme themeInfo;
    @Nullable
    private NvsTimelineCaption selectedCaption;
    /**
     * Preview surface from the host, used to map points between view pixels and canonical caption
     * coordinates.
     */
    private LiveWindow liveWindow;
    /**
     * Caption overlay from the host; it reports touches to captionTouchListener and draws the
     * selected caption's outline.
     */
    private CaptionRect captionRect;
    /**
     * Created with the view and reopened by a tap inside the selected caption so its text can be
     * edited.
     */
    private CaptionInputDialog captionInputDialog;
    /**
     * Turns overlay gestures into edits of selectedCaption. Each handler redraws the outline,
     * re-seeks to the current position so the preview frame is redrawn with the change, and writes
     * the new geometry into the attached CaptionInfo.
     */
    private CaptionRect.CaptionTouchListener captionTouchListener = new CaptionRect.CaptionTouchListener() {

        @Override
        public void onMove(PointF prev, PointF curr) {
            // Drags do nothing while playback is running or when there is no positioner.
            if (playbackPositioner != null && !playbackPositioner.isPlaying()) {
                if (selectedCaption != null) {
                    // Both points are mapped to canonical space before subtracting, so the delta
                    // is in caption units; for example, canonical points (100, 50) then (110, 45)
                    // move the caption by (10, -5).
                    PointF pPointf = liveWindow.mapViewToCanonical(prev);
                    PointF cPointf = liveWindow.mapViewToCanonical(curr);
                    PointF pointF = new PointF(cPointf.x - pPointf.x, cPointf.y - pPointf.y);
                    selectedCaption.translateCaption(pointF);
                    refreshCaptionRect();
                    seekTo(getCurrentPosition());
                    CaptionInfo mCurrentCaptionInfo = (CaptionInfo) selectedCaption.getAttachment("caption_info");
                    // The stored position is read back from the caption after the move, so it
                    // holds the absolute translation and not this step's delta.
                    PointF translation = selectedCaption.getCaptionTranslation();
                    if (translation != null) {
                        mCurrentCaptionInfo.pos = new BPointF(translation.x, translation.y);
                    }
                }
            }
        }

        @Override
        public void onDelete() {
            if (selectedCaption != null) {
                // Removes the caption from the timeline and clears the selection;
                // refreshCaptionRect then draws no outline because nothing is selected.
                getTimeline().removeCaption(selectedCaption);
                selectedCaption = null;
                refreshCaptionRect();
                seekTo(getCurrentPosition());
            }
        }

        @Override
        public void onTap(boolean inside, float x, float y) {
            // A tap inside the selected caption opens the text dialog with its text and length
            // limit. The isAdded check keeps the dialog from being shown a second time while it is
            // already up.
            if (inside && selectedCaption != null) {
                CaptionInfo captionInfo = (CaptionInfo) selectedCaption.getAttachment("caption_info");
                if (!captionInputDialog.isAdded()) {
                    captionInputDialog.applyTextLimit(captionInfo.text, captionInfo.txtMax);
                    captionInputDialog.showNow(getChildFragmentManager(), "InputDialog");
                }
            } else {
                // Otherwise each caption active at the playhead is hit-tested: its canonical
                // vertices are mapped to view pixels, turned into a Region, and the tap point, cut
                // to ints, is checked against it.
                if (getTimeline() == null) {
                    return;
                }

                List<NvsTimelineCaption> captions = getTimeline().getCaptionsByTimelinePosition(getCurrentPosition());

                if (captions != null) {
                    // The loop keeps going after a hit, so when captions overlap, the last one in
                    // the returned list that contains the point ends up selected.
                    for (NvsTimelineCaption caption : captions) {
                        List<PointF> renderPoints = caption.getBoundingRectangleVertices();
                        if (renderPoints != null) {
                            List<PointF> points = CaptionGeometry.INSTANCE.mapToView(liveWindow, renderPoints);
                            Region region = CaptionGeometry.INSTANCE.pointsToRegion(points);
                            if (region != null) {
                                if (region.contains((int) x, (int) y)) {
                                    selectedCaption = caption;
                                    refreshCaptionRect();
                                    seekTo(getCurrentPosition());
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onTouchEnd() {
            if (selectedCaption != null) {
                // Snap the rotation to the nearest right angle when it is within 10 degrees of it.
                float rotation = selectedCaption.getRotationZ();
                if (Math.abs(rotation) <= 10.0F) {
                    rotateCaption(selectedCaption, -rotation);
                }
                // Every check uses the rotation read before any snap, and the four windows do not
                // overlap, so at most one snap applies. For example, 84 degrees is within 10 of
                // 90, so the caption turns by -(84 - 90) = 6 to land on 90.
                if (Math.abs(rotation - 90) <= 10.0F) {
                    rotateCaption(selectedCaption, -(rotation - 90));
                }
                if (Math.abs(rotation + 90) <= 10.0F) {
                    rotateCaption(selectedCaption, -(rotation + 90));
                }
                if (Math.abs(rotation - 180) <= 10.0F) {
                    rotateCaption(selectedCaption, -(rotation - 180));
                }
            }
        }

        @Override
        public void onScale2(float scale, PointF pivot) {
        }

        @Override
        public void onScaleRotate(float scale, PointF pivot, float rotation) {
            if (selectedCaption != null) {
                float captionScale = selectedCaption.getScaleX();
                // The new scale is the current X scale times the gesture factor. The whole
                // gesture, rotation included, is dropped when that product falls outside
                // MIN_SCALE..MAX_SCALE; for example, 1.2 * 0.5 = 0.6 is applied only if 0.6 is in
                // that range.
                captionScale = captionScale * scale;
                if (captionScale >= VideoCaptionFragment.MIN_SCALE && captionScale <= VideoCaptionFragment.MAX_SCALE) {
                    // The pivot arrives in view pixels and is mapped to canonical coordinates,
                    // like the drag points.
                    PointF pivotPointF = liveWindow.mapViewToCanonical(pivot);
                    selectedCaption.scaleCaption(scale, pivotPointF);
                    // The remainder keeps the angle's sign while bounding it strictly between -360
                    // and 360.
                    selectedCaption.rotateCaption(rotation % 360);

                    CaptionInfo captionInfo = (CaptionInfo) selectedCaption.getAttachment("caption_info");
                    if (captionInfo != null) {
                        // Scale, anchor, rotation and translation are read back after both
                        // changes, so the stored info matches what the caption now renders.
                        captionInfo.captionScale = captionScale;
                        captionInfo.anchorX = selectedCaption.getAnchorPoint().x;
                        captionInfo.anchorY = selectedCaption.getAnchorPoint().y;
                        captionInfo.rotation = selectedCaption.getRotationZ();
                        PointF pointF = selectedCaption.getCaptionTranslation();
                        if (pointF != null) {
                            captionInfo.pos = new BPointF(pointF.x, pointF.y);
                        }
                    }
                    seekTo(getCurrentPosition());
                    refreshCaptionRect();
                }
            }
        }

        @Override
        public void onRotate(float rotation) {
            if (selectedCaption != null) {
                // Same remainder rule as onScaleRotate; the stored rotation is read back from the
                // caption, not taken from the gesture value.
                selectedCaption.rotateCaption(rotation % 360);
                seekTo(getCurrentPosition());
                refreshCaptionRect();
                CaptionInfo captionInfo = (CaptionInfo) selectedCaption.getAttachment("caption_info");
                if (captionInfo != null) {
                    captionInfo.rotation = selectedCaption.getRotationZ();
                }
            }
        }
    };

    @Nullable
    private EditTheme getCurrentEditTheme() {
        return themeInfo.getCurrentEditTheme();
    }

    private CaptionInputDialog.CaptionCallback captionInputListener = new CaptionInputDialog.CaptionCallback() {
        @Override
        public void onConfirm(String text, boolean isSave) {
            // Empty text or no selection leaves both the caption and its info unchanged.
            if (!TextUtils.isEmpty(text) && selectedCaption != null) {
                selectedCaption.setText(text);
                CaptionInfo captionInfo = (CaptionInfo) selectedCaption.getAttachment("caption_info");
                // Both text and textOrigin take the confirmed text.
                captionInfo.text = text;
                captionInfo.textOrigin = text;
                refreshCaptionRect();
                seekTo(getCurrentPosition());
            }
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * Registered with the theme manager in onResume. It refreshes the list, and if the changed
     * item has the same file id as the adapter's pending item, it commits that item and applies
     * it.
     */
    private EditThemeManager.ThemeItemListener themeChangeListener = new EditThemeManager.ThemeItemListener() {
        @Override
        public void onThemeItemChanged(EditThemeItem item) {
            if (themeAdapter != null) {
                themeAdapter.refreshThemes();
            }

            if (removeIfCurrentTheme(item)) {
                applyTheme(item);
            }
        }
    };

    /**
     * Leaves isMainEditor false.
     */
    public EditVideoThemeFragment() {
    }

    public EditVideoThemeFragment(boolean isMainEditor) {
        this.isMainEditor = isMainEditor;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // When the editor is not ready here, themeInfo stays null.
        if (isEditorReady()) {
            themeInfo = editVideoInfo.getEditInfoTheme();
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflates without attaching; the container only supplies layout parameters.
        return inflater.inflate(R.layout.layout_upper_editor_fragment_theme, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup runs only when the editor is ready. initTrackList reads themeInfo, so it depends
        // on onAttach having taken the same branch.
        if (isEditorReady()) {
            CommonReportParams.reportThemeView(isMainEditor ? "2" : "1");
            ((TextView) view.findViewById(R.id.tv_bottom_title)).setText(R.string.upper_editor_theme);
            // Both buttons end the session; each handler finishes by refreshing the host preview.
            view.findViewById(R.id.imv_bottom_cancel).setOnClickListener(v -> cancelEdit());
            view.findViewById(R.id.imv_bottom_done).setOnClickListener(v -> confirmEdit());
            initThemeList(view);
            initTrackList(view);
            liveWindow = editorHost.getLiveWindow();
            captionRect = editorHost.getCaptionRect();
            // The overlay belongs to the host; this fragment turns its outline on and attaches its
            // own touch listener, and onDestroyView undoes both.
            captionRect.setShowRect(true);
            captionRect.setOnCaptionTouchListener(captionTouchListener);
            captionInputDialog = new CaptionInputDialog();
            captionInputDialog.setListener(captionInputListener);
            // Runs last because it seeks to the start and needs captionRect to select the caption
            // found there.
            onRange(0L, 0L);
        }
    }

    @Override
    public void onDestroyView() {
        // The manager listener is removed first, so theme callbacks no longer reach this fragment
        // once its views go away.
        EditThemeManager.getInstance().setListener(null);
        super.onDestroyView();
        // The host's overlay is hidden and its listener detached, so later touches are not routed
        // into this fragment.
        if (captionRect != null) {
            captionRect.setShowRect(false);
            captionRect.setOnCaptionTouchListener(null);
            captionRect.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is paired with the removal in onDestroyView.
        EditThemeManager.getInstance().setListener(themeChangeListener);

        // A toast is shown when the manager holds at most one theme item.
        if (EditThemeManager.getInstance().getThemeItems().size() <= 1) {
            ToastUtils.showShort(getContext(), R.string.video_editor_theme_failed_get_theme);
        }
    }

    /**
     * Returns true, after committing the adapter's pending item, only when both items have themes
     * with equal file ids. A null item or a null theme on either side returns false and commits
     * nothing.
     */
    private boolean removeIfCurrentTheme(EditThemeItem item) {
        boolean isRemoved = false;
        EditThemeItem current = themeAdapter.getPendingItem();

        if (current != null && current.getEditTheme() != null
                && item != null && item.getEditTheme() != null
                && item.getEditTheme().getFileId().equals(current.getEditTheme().getFileId())) {
            themeAdapter.commitPending();
            isRemoved = true;
        }

        return isRemoved;
    }

    @Override
    public void onProgress(final long time) {
        // Each playback time is also passed to the clip overlay.
        super.onProgress(time);
        if (clipView != null) {
            clipView.onSeekStart(time);
        }
    }

    @Override
    public void onPlaybackStart() {
        if (clipView != null) {
            clipView.setVideoMode(2);
        }
        // At playback start the current position is sought again and the caption under the
        // playhead is selected.
        seekTo(getCurrentPosition());
        updateCurrentCaption(getCurrentPosition());
    }

    @Override
    public void onSeek(final long playingTimeUs) {
        super.onSeek(playingTimeUs);
        if (clipView != null) {
            clipView.setPlayingTime(playingTimeUs);
        }
        // Every seek hides the outline; updateCurrentCaption or refreshCaptionRect shows it again
        // when a caption is selected.
        captionRect.setVisibility(View.GONE);
    }

    @Override
    public void onRange(final long trimIn, final long trimOut) {
        // Seeks to the range start and selects the caption there; trimOut is not used.
        playbackPositioner.seekTo(trimIn);
        updateCurrentCaption(trimIn);
    }

    private void initThemeList(final View view) {
        RecyclerView themeList = (RecyclerView) view.findViewById(R.id.rv_theme);
        // The adapter receives the current theme, which may be null.
        themeAdapter = new ThemeAdapter(getContext(), createThemeItemListener(), getCurrentEditTheme());
        themeList.setAdapter(themeAdapter);
        themeList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * The order matters: the adapter gets its clips before clipView binds to it and copies them,
     * and the decoration is added last, once both clipView and the adapter exist.
     */
    private void initTrackList(final View view) {
        trackView = (RecyclerView) view.findViewById(R.id.rv_track);
        trackView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        trackAdapter = new FrameListAdapter(trackView, null);
        trackAdapter.setTrimmed(true);
        trackAdapter.setClips(getClipList());
        trackView.setAdapter(trackAdapter);
        TrackDecorUtils.disableItemAnimations(trackView);
        clipView = (RvObClipView) view.findViewById(R.id.ob_clip_view);
        clipView.bind(trackView, trackAdapter);
        clipView.setClips(trackAdapter.getClips());
        clipView.setOnVideoControlListener(editorHost);
        clipView.setVisibility(View.VISIBLE);
        // The border starts on only if a theme clip already exists in themeInfo.
        boolean showBorder = themeInfo.getCurrentEditThemeClip() != null;
        clipView.setShowWhiteBorder(showBorder);
        trackView.addItemDecoration(new FrameMarkDecoration(getContext(), clipView, trackAdapter));
    }

    /**
     * Preview applies the item right away. Apply only asks the manager to download it; applying
     * after that goes through themeChangeListener when the manager reports the item as changed.
     */
    private ThemeAdapter.ThemeAdapterListener createThemeItemListener() {
        return new ThemeAdapter.ThemeAdapterListener() {
            @Override
            public void onThemePreview(final EditThemeItem item) {
                applyTheme(item);
            }

            @Override
            public void onThemeApply(final EditThemeItem item) {
                EditThemeManager.getInstance().downloadTheme(getContext(), item);
            }
        };
    }

    /**
     * Replaces the working edit info with the last confirmed copy and syncs it, then cancels the
     * current task, so changes made on this screen are not kept in editVideoInfo.
     */
    private void cancelEdit() {
        CommonReportParams.reportThemeCancel();
        editVideoInfo = EditDataManager.getInstance().getConfirmedEditInfo();
        syncEditInfo();
        EditDataManager.getInstance().cancelCurrentTask();
        editorHost.refreshPreview();
    }

    private void confirmEdit() {
        // Caption infos are captured from the timeline before the theme changes anything else in
        // editVideoInfo.
        List<CaptionInfo> captionInfoList = copyCaptionInfos();
        editVideoInfo.setCaptionInfoList(captionInfoList);
        CommonReportParams.reportThemeConfirm(getCurrentThemeId());
        editVideoInfo.setEditInfoTheme(themeInfo);
        // hasTheme sets the role of every transition and the edited flag; the music role is
        // decided separately, by whether the theme clip has a volume.
        boolean hasTheme = themeInfo.getCurrentEditThemeClip() != null;
        List<TransitionInfo> transitionInfoList = editVideoInfo.getTransitionInfoList();
        int roleInTheme = hasTheme ? 4 : 0;
        for (TransitionInfo info : transitionInfoList) {
            info.setRoleInTheme(roleInTheme);
        }
        EditThemeClip editThemeClip = themeInfo.getEditThemeClip();

        // When the theme clip has a volume, the volume is enabled and added to the audio manager
        // again. Any music is then switched over: its list is cleared, its mode is set to 1 << 4
        // (16) and the host resets its music state.
        if (editThemeClip != null && editThemeClip.getEditNvsVolume() != null) {
            editThemeClip.getEditNvsVolume().setEnable(true);
            playbackPositioner.getAudioManager().addVolume(editThemeClip.getEditNvsVolume());
            EditorMusicInfo musicInfo = editVideoInfo.getEditorMusicInfo();

            if (musicInfo != null) {
                musicInfo.setRoleInTheme(4);
                musicInfo.bMusicList.clear();
                musicInfo.currentMode = 1 << 4;

                if (editorHost != null) {
                    editorHost.resetMusicState();
                }
            }
        } else {
            // Without a theme volume, the music keeps its list and only its role goes back to 0.
            if (editVideoInfo.getEditorMusicInfo() != null) {
                editVideoInfo.getEditorMusicInfo().setRoleInTheme(0);
            }
        }
        editVideoInfo.setIsEdited(hasTheme);
        editVideoInfo.setEditInfoTheme(themeInfo);
        // Captions, stickers and recordings are fitted to the clip list as it is after the theme
        // change, which may now include head and tail clips.
        List<CaptionInfo> captionList = EditUtil.trimCaptionInfoList(editVideoInfo.getCaptionInfoList(), editVideoInfo.getBClipList());
        editVideoInfo.setCaptionInfoList(captionList);
        List<EditFxStickerClip> stickerClipList = EditUtil.adjustStickerClipList(editVideoInfo.getEditFxStickerClipList(), editVideoInfo.getBClipList());
        editVideoInfo.setEditFxStickerClipList(stickerClipList);
        List<RecordInfo> recordInfoList = EditUtil.trimRecordInfoList(editVideoInfo.getRecordInfoList(), editVideoInfo.getBClipList());
        editVideoInfo.setRecordInfoList(recordInfoList);

        // Filter and visual-effect clips are copied from the live video track into the edit info.
        if (playbackPositioner != null) {
            editVideoInfo.getEditFxFilterInfo().setFilterClips(playbackPositioner.getVideoTrack().getFilterClips());
            editVideoInfo.getEditVisualEffectsInfo().clips = playbackPositioner.getVideoTrack().getVisualEffectClips();
        }

        // Syncing, saving the draft, confirming the task and refreshing run after every change to
        // the edit info, so all of them see the final state.
        syncEditInfo();
        EditVideoDraftHelper.saveTempDraft(getContext(), editVideoInfo, getTimeline());
        EditDataManager.getInstance().confirmAndStartNewTask();
        editorHost.refreshPreview();
        VideoPreviewFragment videoPreviewFragment = editorHost.getPreviewFragment();
        if (videoPreviewFragment != null) {
            videoPreviewFragment.refreshTimeline(null, true);
        }
    }

    private String getCurrentThemeId() {
        EditTheme currentTheme = themeInfo.getCurrentEditTheme();
        // Gives the fixed string "-10086" when no theme is set, otherwise the theme id as text.
        return currentTheme == null ? "-10086" : String.valueOf(currentTheme.getId());
    }

    private void applyTheme(final EditThemeItem item) {
        // Always starts from a theme-free state. A type 1 item whose theme is null only logs, so
        // the state stays cleared.
        clearThemeClips();

        if (item != null && item.getThemeType() == 1) {
            EditTheme editTheme = item.getEditTheme();

            if (editTheme == null) {
                BLog.e("EditVideoThemeFragment", "apply theme failed editTheme null");
            } else {
                // The positioner applies the theme first; updateVideoClips then reads the head and
                // tail clips it left on the native track.
                playbackPositioner.applyTheme(editTheme);
                EditThemeClip editThemeClip = themeInfo.getEditThemeClip();
                EditThemeClip newThemeClip;

                // Whether a clip object is still present after themeInfo.clear() decides between
                // creating a new one and reusing it.
                if (editThemeClip == null) {
                    newThemeClip = new EditThemeClip();
                    newThemeClip.setEditTheme(editTheme);
                    themeInfo.setEditThemeClip(newThemeClip);
                } else {
                    newThemeClip = themeInfo.getEditThemeClip();
                    newThemeClip.setEditTheme(editTheme);
                }
                // A fresh full-volume entry is registered for each applied theme; clearThemeClips
                // dropped every earlier one.
                EditNvsVolume editNvsVolume = playbackPositioner.getAudioManager().createNvsVolume();
                editNvsVolume.enableFullVolume();
                playbackPositioner.getAudioManager().addVolume(editNvsVolume);
                newThemeClip.setEditNvsVolume(editNvsVolume);
                clipView.onSeekStart(0L);
                clipView.setShowWhiteBorder(true);
                ThemeUtils.applyThemeToMusic(themeInfo.getEditThemeClip(), editVideoInfo.getEditorMusicInfo(), true);
                updateVideoClips();
            }
        } else {
            // Any other item, null included, removes the border, seeks to 0, updates music for no
            // theme and refreshes the timeline with the current clips, without computing frames.
            clipView.setShowWhiteBorder(false);
            seekTo(0);
            ThemeUtils.applyThemeToMusic(themeInfo.getEditThemeClip(), editVideoInfo.getEditorMusicInfo(), false);
            refreshTimeline(getClipList(), false);
        }
    }

    /**
     * Undoes an earlier theme: drops all volumes, clears themeInfo, and removes a role-1 first
     * entry and a role-2 last entry from both the clip list and the selected-video list. Only the
     * first and last entries are checked, so each list loses at most one head and one tail.
     */
    private void clearThemeClips() {
        playbackPositioner.getAudioManager().clearVolumes();
        themeInfo.clear();
        List<BClip> clipList = getClipList();
        BClip firstBClip = EditUtils.getFirst(clipList);

        if (firstBClip != null && firstBClip.getRoleInTheme() == 1) {
            clipList.remove(firstBClip);
        }

        // The tail is looked up after the head is removed, so a one-element list whose only clip
        // has role 1 is already empty here.
        BClip lastBClip = EditUtils.getLast(clipList);

        if (lastBClip != null && lastBClip.getRoleInTheme() == 2) {
            clipList.remove(lastBClip);
        }
        List<SelectVideo> selectVideoList = editVideoInfo.getSelectVideoList();
        SelectVideo firstSelectVideo = EditUtils.getFirst(selectVideoList);

        if (firstSelectVideo != null && firstSelectVideo.getRoleInTheme() == 1) {
            selectVideoList.remove(firstSelectVideo);
        }
        SelectVideo lastSelectVideo = EditUtils.getLast(selectVideoList);

        if (lastSelectVideo != null && lastSelectVideo.getRoleInTheme() == 2) {
            selectVideoList.remove(lastSelectVideo);
        }
    }

    /**
     * Copies the head and tail clips found on the native track into the selected-video list as
     * SelectVideo entries with the same role. With fewer than two clips on the track, nothing is
     * checked and the timeline is refreshed from the current BClip list.
     */
    private void updateVideoClips() {
        EditNvsVideoTrack editVideoTrack = getEditVideoTrack();

        if (editVideoTrack == null) {
            BLog.e("EditVideoThemeFragment", "updateVideoClip editNvs video track null");
            return;
        }
        NvsVideoTrack videoTrack = editVideoTrack.getTrack();

        if (videoTrack == null) {
            BLog.e("EditVideoThemeFragment", "updateVideoClip video track null");
            return;
        }
        int count = videoTrack.getClipCount();
        BLog.e("EditVideoThemeFragment", "updateVideoClip video clip count: " + count);
        boolean needRebuild = false;

        if (count > 1) {
            NvsVideoClip firstVideoClip = videoTrack.getClipByIndex(0);

            if (firstVideoClip.getRoleInTheme() == 1) {
                SelectVideo selectVideo = new SelectVideo(firstVideoClip.getFilePath());
                selectVideo.setRoleInTheme(1);
                // The head goes to index 0 and the tail is appended, giving the order head, user
                // videos, tail.
                editVideoInfo.getSelectVideoList().add(0, selectVideo);
                needRebuild = true;
            }
            NvsVideoClip lastVideoClip = videoTrack.getClipByIndex(count - 1);

            if (lastVideoClip.getRoleInTheme() == 2) {
                SelectVideo selectVideo = new SelectVideo(lastVideoClip.getFilePath());
                selectVideo.setRoleInTheme(2);
                editVideoInfo.getSelectVideoList().add(selectVideo);
                needRebuild = true;
            }
        }

        if (needRebuild) {
            ClipFrameUtils clipHelper = new ClipFrameUtils(null, editVideoInfo.getSingleSelectVideoList());
            // The rebuild runs asynchronously; its clips come back through onSelectVideosReady and
            // have their frames computed in refreshTimeline.
            clipHelper.buildClipsAsync(selectVideos -> onSelectVideosReady(selectVideos));
        } else {
            refreshTimeline(editVideoInfo.getBClipList(), false);
        }
    }

    private void onSelectVideosReady(final List<BClip> bClipList) {
        refreshTimeline(bClipList, true);
    }

    /**
     * Stores the clips, applying draft values when calculateFrames is true, and optionally
     * recomputes frames at ClipFrameUtils.frameWidth. It then feeds the adapter and re-derives
     * captions from the timeline. The overlay is scrolled and playback restarted only after the
     * strip's next layout, because scroll positions depend on the laid-out items.
     */
    private void refreshTimeline(final List<BClip> tClipList, boolean calculateFrames) {
        updateBClipList(tClipList, calculateFrames);

        if (calculateFrames) {
            List<BClip> newBClipList = ClipFrameUtils.updateFrames(editVideoInfo.getBClipList(), ClipFrameUtils.frameWidth);
            editVideoInfo.setBClipList(newBClipList);
            clipView.setClips(newBClipList);
        }
        trackAdapter.setClips(editVideoInfo.getBClipList());
        editVideoInfo.setCaptionInfoList(copyCaptionInfos());
        trackView.requestLayout();
        VideoUtils.runAfterLayout(trackView, () -> {
            clipView.refreshScroll();
            refreshPlayback();
        });
    }

    private void refreshPlayback() {
        // Moves the overlay back to time 0, then plays the whole timeline from 0 to its duration.
        onProgress(0);
        clipView.invalidate();
        playRange(0, getTimelineDuration());
    }

    /**
     * With no drafts, each clip takes the playRate of every selected video with the same path, the
     * last match winning, and the list is stored as given. With drafts, the result is the role-1
     * head if present, then the body, then the role-2 tail if present.
     */
    private void updateBClipList(final List<BClip> tClipList, boolean applySpeed) {
        if (editVideoInfo == null || EditUtils.isListEmpty(editVideoInfo.getBClipDraftList())) {
            for (int i = 0; i < tClipList.size(); i++) {
                BClip bClip = tClipList.get(i);

                for (int j = 0; j < editVideoInfo.getSelectVideoList().size(); j++) {
                    if (bClip.videoPath.equals(editVideoInfo.getSelectVideoList().get(j).videoPath)) {
                        bClip.playRate = editVideoInfo.getSelectVideoList().get(j).playRate;
                    }
                }
            }
            editVideoInfo.setBClipList(tClipList);
        } else {
            List<BClip> bClipList = new ArrayList<>();
            BClip firstBClip = EditUtils.getFirst(tClipList);

            if (firstBClip != null && firstBClip.getRoleInTheme() == 1) {
                bClipList.add(firstBClip);
            }

            // With applySpeed, the body has one clone for each draft and each input clip whose
            // path matches it, in draft order, taking id, rate, trim and rotation from the draft.
            // For example, two drafts cut from file A with input [head, A] give head, A for draft
            // 1, A for draft 2. Without applySpeed, the body is the whole input list.
            if (applySpeed) {
                for (BClipDraft bClipDraft : editVideoInfo.getBClipDraftList()) {
                    for (BClip tClip : tClipList) {
                        // Clips with an empty path are skipped; a draft matching several input
                        // clips adds one clone for each match.
                        if (!TextUtils.isEmpty(tClip.videoPath) && tClip.videoPath.equals(bClipDraft.getFilePath())) {
                            BClip newClip = tClip.clone();
                            newClip.id = bClipDraft.getId();
                            newClip.playRate = bClipDraft.getPlayRate();
                            newClip.startTime = bClipDraft.getTrimIn();
                            newClip.endTime = bClipDraft.getTrimOut();
                            newClip.setRotation(bClipDraft.getRotation());
                            bClipList.add(newClip);
                        }
                    }
                }
            } else {
                bClipList.addAll(tClipList);
            }
            BClip lastBClip = EditUtils.getLast(tClipList);

            if (lastBClip != null && lastBClip.getRoleInTheme() == 2) {
                bClipList.add(lastBClip);
            }
            editVideoInfo.setBClipList(bClipList);
        }
    }

    private void updateCurrentCaption(final long time) {
        // Shown first, so keeping the current selection leaves the outline visible.
        captionRect.setVisibility(View.VISIBLE);

        // The in and out points are inclusive; for example, at time 2 a caption spanning 1 to 3
        // stays selected without rescanning.
        if (selectedCaption != null && time >= selectedCaption.getInPoint() && time <= selectedCaption.getOutPoint()) {
            return;
        }
        // Otherwise the selection is cleared and the outline hidden, then the captions are walked
        // in timeline order. The first one whose range contains the time is selected and redrawn;
        // if none matches, the outline stays hidden.
        captionRect.setVisibility(View.GONE);
        selectedCaption = null;
        NvsTimelineCaption caption = getTimeline().getFirstCaption();

        while (caption != null) {
            if (time >= caption.getInPoint() && time <= caption.getOutPoint()) {
                selectedCaption = caption;
                refreshCaptionRect();
                break;
            }
            caption = getTimeline().getNextCaption(caption);
        }
    }

    private List<CaptionInfo> copyCaptionInfos() {
        // Caption infos are built from the timeline against the current BClip list and each one is
        // cloned. The result is null when the helper returns null, and empty when it returns an
        // empty list.
        List<CaptionInfo> captionInfoList = EditUtil.getCaptionInfoList(getTimeline(), editVideoInfo.getBClipList());
        List<CaptionInfo> cloneCaptionInfoList = null;

        if (captionInfoList != null) {
            cloneCaptionInfoList = new ArrayList<>();

            for (CaptionInfo captionInfo: captionInfoList) {
                cloneCaptionInfoList.add(captionInfo.clone());
            }
        }

        return cloneCaptionInfoList;
    }

    /**
     * Posts the work to the overlay's queue, so it runs later on the UI thread; the fragment may
     * be detached by then, which the attached check covers. With a selection, each canonical
     * vertex is mapped to view pixels and drawn, and null vertices hide the overlay. With no
     * selection, nothing is drawn and visibility is left as it is.
     */
    public void refreshCaptionRect() {
        if (captionRect != null) {
            captionRect.post(new Runnable() {
                @Override
                public void run() {
                    if (EditVideoThemeFragment.this.attached) {
                        if (EditVideoThemeFragment.this.selectedCaption != null) {
                            List<PointF> allPoints = selectedCaption.getBoundingRectangleVertices();
                            if (allPoints == null) {
                                captionRect.setVisibility(View.GONE);
                            } else {
                                List<PointF> mapPoints = new ArrayList<>();

                                for (int i = 0; i < allPoints.size(); i++) {
                                    mapPoints.add(liveWindow.mapCanonicalToView(allPoints.get(i)));
                                }
                                captionRect.setVisibility(View.VISIBLE);
                                captionRect.setDrawRect(mapPoints);
                            }
                        } else {
                            captionRect.setDrawRect(null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Turns the given caption by angle, taken as a change and not a target, as onTouchEnd passes
     * the offset to the snapped angle. It then re-seeks, redraws and records the resulting Z
     * rotation. The attachment is read from the selectedCaption field, which is the same caption
     * onTouchEnd passes in. A NullPointerException during these steps is logged and not rethrown.
     */
    private void rotateCaption(final NvsTimelineCaption selectedCaption, final float angle) {
        if (selectedCaption != null) {
            try {
                selectedCaption.rotateCaption(angle);
                seekTo(getCurrentPosition());
                refreshCaptionRect();
                CaptionInfo captionInfo = (CaptionInfo) EditVideoThemeFragment.this.selectedCaption.getAttachment("caption_info");
                if (captionInfo != null) {
                    captionInfo.rotation = selectedCaption.getRotationZ();
                }
            } catch (NullPointerException e) {
                ErrorLogger2.logError(e);
                BLog.e("EditVideoThemeFragment", "setCaptionRotate npe:" + e.getMessage());
            }
        }
    }
}
