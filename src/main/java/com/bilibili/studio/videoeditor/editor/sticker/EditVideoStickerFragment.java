/*
 * Runs the sticker editing screen of the video editor, switching between two panels recorded in
 * mode: a preview panel over the clip track with add, change and delete, and a settings panel with
 * sticker tabs and items. Timeline work is delegated to an EditStickerPresenter that onAttach
 * builds only when the editor is ready; onViewCreated and onResume stop early otherwise. Sticker
 * taps from EditStickerAdapter, installs reported by EditStickerItemProvider and gestures on the
 * host's CaptionRect overlay all end in presenter calls. Playback callbacks drive the track mask
 * view, the enabled action buttons and the overlay. Done and cancel commit or roll back, returning
 * from settings to preview or leaving the screen through editorHost.backToSticker().
 */
package com.bilibili.studio.videoeditor.editor.sticker;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.EditUtils;
import app.player.DownloadManager;
import app.player.CommonReportParams;
import app.player.FrameListAdapter;
import app.player.VideoUtils;
import app.player.TrackDecorUtils;

import com.bilibili.studio.videoeditor.BaseEditorFragment;
import com.bilibili.studio.videoeditor.EditorResources.ColorRes2;
import com.bilibili.studio.videoeditor.EditorResources.IdRes2;
import com.bilibili.studio.videoeditor.EditorResources.LayoutRes2;
import com.bilibili.studio.videoeditor.EditorResources.Str;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.editor.sticker.customize.ui.EditStickerTabAdapter;
import com.bilibili.studio.videoeditor.editor.track.EditTrackMaskView;
import com.bilibili.studio.videoeditor.editor.track.TrackClipPresenter;
import com.bilibili.studio.videoeditor.editor.track.TrackMaskConfig;
import com.bilibili.studio.videoeditor.help.widget.FrameMarkDecoration;
import com.bilibili.studio.videoeditor.ms.caption.CaptionRect;
import com.bilibili.studio.videoeditor.nvsstreaming.NvsStreamingController;
import com.meicam.sdk.NvsFx;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.meicam.sdk.NvsTimelineVideoFx;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class EditVideoStickerFragment extends BaseEditorFragment implements View.OnClickListener,
        StickerPlaybackListener {
    /**
     * Registered with EditStickerItemProvider as a change listener in setupStickerLists, so
     * provider changes rebind it.
     */
    public EditStickerAdapter stickerAdapter;
    private EditStickerAdapter.OnStickerActionListener stickerActionListener;
    private LinearLayoutManager tabLayoutManager;
    private EditStickerTabAdapter tabAdapter;
    private LinearLayoutManager itemLayoutManager;
    /**
     * Last first-visible item position seen by the item scroll listener; the tab highlight moves
     * only when this changes.
     */
    private int lastFirstVisible;
    /**
     * Tab type whose items stickerAdapter currently shows; type 0 turns off tab syncing on scroll
     * and is the only type for which refreshStickerList asks the provider to refresh.
     */
    private int tabType;

    private RecyclerView trackRecycler;
    private EditTrackMaskView trackMaskView;
    private LinearLayout previewPanel;
    private LinearLayout settingsPanel;
    private RecyclerView tabRecycler;
    private RecyclerView itemRecycler;
    private TextView deleteText;
    private TextView addText;
    private TextView changeText;
    private ImageView cancelButton;
    private TextView titleText;
    private ImageView doneButton;

    /**
     * fromChannel and startTime are filled from the arguments written by newInstance.
     */
    private boolean fromChannel = false;
    /** Set for a bangumi clip: its captions are not edited here. */
    private boolean isBangumi;
    private long startTime = 0L;
    private int mode; //0 preview mode    1edit mode
    private CaptionRect.CaptionTouchListener captionTouchListener;

    /**
     * The arguments are read back by readArguments during onViewCreated.
     */
    public static EditVideoStickerFragment newInstance(boolean fromChannel, long startTime) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("key_from_channel", fromChannel);
        arguments.putLong("key_start_time", startTime);
        EditVideoStickerFragment fragment = new EditVideoStickerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public PointF toCanonicalPoint(PointF point) {
        // Converts a point in view coordinates to the live window's canonical coordinates, the
        // reverse of the mapping used in updateCaptionRect.
        return getLiveWindow().mapViewToCanonical(point);
    }

    public NvsStreamingController getStreamingContext() {
        return playbackPositioner;
    }

    public EditVideoInfo getEditVideoInfo() {
        return editVideoInfo;
    }

    public void selectItem(EditStickerItem item) {
        stickerAdapter.setSelectedItem(item);
    }

    /**
     * True in the preview panel; in the settings panel only while the presenter holds a current
     * clip.
     */
    public boolean hasEditableClip() {
        return mode != 1 || stickerController.getCurrentClip() != null;
    }

    /**
     * Null when isEditorReady() was false at attach; most handlers below call it without a null
     * check.
     */
    private EditStickerPresenter stickerController;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (isEditorReady()) {
            stickerController = new EditStickerPresenter(this);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        return layoutInflater.inflate(LayoutRes2.bili_app_fragment_editor_sticker, viewGroup, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a ready editor no view is bound, no listener is set and no panel is shown.
        if (!isEditorReady()) {
            return;
        }
        // Order matters: views are found before listeners are set on them, and arguments are read
        // before setupViews uses fromChannel and startTime.
        bindViews(view);
        setClickListeners();
        readArguments();
        setupViews();
        CommonReportParams.reportStickerView();
    }

    private void bindViews(View view) {
        titleText = view.findViewById(IdRes2.tv_bottom_title);
        cancelButton = view.findViewById(IdRes2.imv_bottom_cancel);
        doneButton = view.findViewById(IdRes2.imv_bottom_done);
        previewPanel = view.findViewById(IdRes2.ll_preview);
        deleteText = view.findViewById(IdRes2.tv_delete);
        addText = view.findViewById(IdRes2.tv_add);
        changeText = view.findViewById(IdRes2.tv_change);
        trackRecycler = view.findViewById(IdRes2.rv_track);
        trackMaskView = view.findViewById(IdRes2.ob_clip_view);
        tabRecycler = view.findViewById(IdRes2.rv_sticker_tabs);
        itemRecycler = view.findViewById(IdRes2.rv_sticker_items);
        settingsPanel = view.findViewById(IdRes2.ll_settings);
    }

    private void setClickListeners() {
        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        addText.setOnClickListener(this);
        changeText.setOnClickListener(this);
    }

    private void readArguments() {
        if (getArguments() != null) {
            fromChannel = getArguments().getBoolean("key_from_channel");
            startTime = getArguments().getLong("key_start_time");
        }
    }

    private void setupViews() {
        titleText.setText(Str.edit_video_func_sticker);
        setupTrack();
        setupStickerLists();

        // Scrolling needs the measured track, so it waits for layout; the track then moves to
        // startTime and the panel is chosen again: preview when sticker clips already exist,
        // otherwise straight into the settings panel.
        VideoUtils.runAfterLayout(trackRecycler, () -> {
            int xScrolled = stickerController.toViewPosition(startTime);
            BLog.e("EditVideoStickerFragment", "onLayoutReady xScrolled: " + xScrolled +
                    " getTimelineCurrentPosition: " + getCurrentPosition());
            trackRecycler.smoothScrollBy(xScrolled, 0);
            updateControlPanel(!EditUtils.isListEmpty(editVideoInfo.getEditFxStickerClipList()), "");
        });
        if (!fromChannel) {
            stickerController.setApplyPosition(getCurrentPosition());
        }
        // Preview is shown at once, with view source "2" for the channel entry; the after-layout
        // callback may switch to the settings panel.
        updateControlPanel(true, fromChannel ? "2" : "");
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; ids not listed are ignored.
        int visibility = view.getId();
        if (visibility == IdRes2.imv_bottom_cancel) {
            onCancelClicked();
        } else if (visibility == IdRes2.imv_bottom_done) {
            onDoneClicked();
        } else if (visibility == IdRes2.tv_add) {
            onAddClicked();
        } else if (visibility == IdRes2.tv_change) {
            onChangeClicked();
        } else if (visibility == IdRes2.tv_delete) {
            onDeleteClicked();
        }
    }

    /**
     * 更新底部控制面板
     */
    private void updateControlPanel(boolean previewMode, String viewSrc) {
        BLog.e("EditVideoStickerFragment", "updateControlPanel showPreview: " + previewMode + " viewSrc: " + viewSrc);
        // Preview sets mode 0 and brings back the host's top bar and play button; the settings
        // branch hides both and sets mode 1.
        if (previewMode) {
            CommonReportParams.reportStickerSetView(viewSrc);
            mode = 0;
            settingsPanel.setVisibility(View.GONE);
            previewPanel.setVisibility(View.VISIBLE);
            if (editorHost != null) {
                editorHost.setTopBarVisible(true);
                editorHost.getPlayButton().setVisibility(View.VISIBLE);
            }
        } else {
            if (editorHost != null) {
                editorHost.setTopBarVisible(false);
                editorHost.getPlayButton().setVisibility(View.GONE);
            }

            CommonReportParams.reportStickerSelectView();

            mode = 1;
            settingsPanel.setVisibility(View.VISIBLE);
            previewPanel.setVisibility(View.GONE);
            // The settings panel opens on the default tab with nothing selected, unless the
            // presenter is not in add mode and has a current clip, in which case that clip's tab
            // and item are used. Example: after onAddClicked clears the current clip, the lookup
            // is skipped and the default tab opens.
            EditStickerItemProvider provider = EditStickerItemProvider.getInstance();
            EditFxStickerClip currentClip = stickerController.getCurrentClip();
            EditStickerItem selectedItem = null;
            EditStickerTabItem tab = provider.getDefaultTab();
            if (!stickerController.isAddMode() && currentClip != null) {
                tab = provider.findTabForClip(currentClip);
                selectedItem = provider.findItemForClip(currentClip);
            }
            tabType = tab.getTabType();
            List<EditStickerItem> items = provider.getStickerItems(tabType);
            // setData replaces the selection, so a highlight from an earlier visit is dropped.
            stickerAdapter.setData(items, selectedItem);
            int position = items.indexOf(selectedItem);
            itemRecycler.scrollToPosition(position);
            List<EditStickerTabItem> tabs = provider.getTabItems(getContext());
            tabAdapter.setData(tabs, tab);
            position = tabs.indexOf(tab);
            tabRecycler.scrollToPosition(position);
            // A new backup is taken on every entry into the settings panel.
            stickerController.backupEditData();
        }
    }

    private void setupTrack() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        trackRecycler.setLayoutManager(layoutManager);
        // The track shows frame thumbnails of the clips, marked as trimmed; the mask view is laid
        // over this recycler and sends playback control to editorHost.
        FrameListAdapter frameListAdapter = new FrameListAdapter(trackRecycler, null);
        frameListAdapter.setTrimmed(true);
        frameListAdapter.setClips(getClipList());
        trackRecycler.setAdapter(frameListAdapter);
        TrackDecorUtils.disableItemAnimations(trackRecycler);
        trackMaskView.setViewConfig(createTrackMaskConfig());
        trackMaskView.setVideoControllerListener(editorHost);
        trackMaskView.bindRecyclerView(trackRecycler);
        TrackClipPresenter trackClipPresenter = new TrackClipPresenter(trackMaskView,
                frameListAdapter, playbackPositioner);
        stickerController.bindTrackView(trackClipPresenter);
        FrameMarkDecoration markDecoration = new FrameMarkDecoration(getContext(),
                trackMaskView, frameListAdapter);
        trackRecycler.addItemDecoration(markDecoration);
    }

    private TrackMaskConfig createTrackMaskConfig() {
        TrackMaskConfig viewConfig = new TrackMaskConfig(getContext());
        viewConfig.setColor(ContextCompat.getColor(getContext(), ColorRes2.uper_edit_track_mask_color));
        return viewConfig;
    }

    private void setupStickerLists() {
        tabLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        tabRecycler.setLayoutManager(tabLayoutManager);
        // A tab tap reloads the items only when its type differs from the current one, then always
        // scrolls so the tab's first item sits at the left edge.
        tabAdapter = new EditStickerTabAdapter(getContext(), tab -> {
            if (tab.getTabType() != tabType) {
                tabType = tab.getTabType();
                List<EditStickerItem> items =
                        EditStickerItemProvider.getInstance().getStickerItems(tabType);
                stickerAdapter.setStickerList(items);
            }
            itemLayoutManager.scrollToPositionWithOffset(tab.getStartPosition(), 0);
        });
        tabRecycler.setAdapter(tabAdapter);

        itemLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        itemRecycler.setLayoutManager(itemLayoutManager);
        stickerAdapter = new EditStickerAdapter(getContext(), getStickerActionListener());
        EditStickerItemProvider.getInstance().addChangeListener(stickerAdapter);
        itemRecycler.setAdapter(stickerAdapter);
        itemRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While tabType is 0 the tab highlight does not follow the item list's scroll.
                if (tabType == 0) {
                    return;
                }

                // 列表滚动时同步选中对应的分类标签
                int firstVisible = itemLayoutManager.findFirstVisibleItemPosition();
                // Acts only when the first visible item changes, not on every scroll pixel; the
                // tab that owns that item is highlighted and scrolled to the left edge.
                if (firstVisible != lastFirstVisible) {
                    lastFirstVisible = firstVisible;
                    int position = tabAdapter.getTabIndexAt(firstVisible);
                    tabAdapter.selectTab(position);
                    tabLayoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // An installed sticker is applied at once, but only while the settings panel is open.
        EditStickerItemProvider.getInstance().addInstallListener((item) -> {
            if (mode == 1) {
                applyStickerItem(item);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing was set up when the editor was not ready at attach time.
        if (stickerController == null) {
            return;
        }
        // Recomputes the action buttons and refreshes the list with type 0, which keeps the
        // adapter's selection through updateList.
        updateActionButtons();
        refreshStickerList(0);
    }

    private void refreshStickerList(int refreshType) {
        boolean added = false;
        // Only tab type 0 asks the provider to refresh; when that reports an addition, the item at
        // index 1 of the refreshed list is selected in the presenter.
        if (tabType == 0) {
            added = EditStickerItemProvider.getInstance().refreshItems(getContext());
        }
        List<EditStickerItem> items = EditStickerItemProvider.getInstance().getStickerItems(tabType);
        if (added) {
            EditStickerItem item = items.get(1);
            stickerController.selectStickerItem(item);
        }
        // Type 2, passed by resetEditing, clears the adapter's selection; any other type keeps it.
        if (refreshType == 2) {
            stickerAdapter.setData(items, null);
        } else {
            stickerAdapter.updateList(items);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The overlay comes from the host, so its listener is detached and it is hidden when this
        // view goes away.
        editorHost.getCaptionRect().setOnCaptionTouchListener(null);
        editorHost.getCaptionRect().setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        DownloadManager.getInstance().cancelAll();
        super.onDestroy();
    }

    @Override
    public void onProgress(long currentPosition) {
        super.onProgress(currentPosition);
        if (trackMaskView != null) {
            trackMaskView.onProgress(currentPosition);
        }
        // Passing false hides the overlay during playback: isCaptionEditable(false) is false, so
        // updateCaptionRect takes its hide branch.
        updateCaptionRect(false);
    }

    @Override
    public void onPlaybackStart() {
        if (trackMaskView != null) {
            trackMaskView.onPlaybackStart();
        }
        updateCaptionRect(true);
    }

    @Override
    public void onSeek(long currentPosition) {
        super.onSeek(currentPosition);
        if (trackMaskView != null) {
            trackMaskView.onSeek(currentPosition);
        }
        // A seek can land inside or outside a sticker, so the add, change and delete buttons are
        // recomputed for the new position.
        updateActionButtons();
    }

    @Override
    public void onPlaybackStop() {
        super.onPlaybackStop();
        if (trackMaskView != null) {
            trackMaskView.onPlaybackStop();
        }
        updateCaptionRect(true);
    }

    @Override
    public void onEnd() {
        super.onEnd();
        if (trackMaskView != null) {
            trackMaskView.onEnd();
        }
        updateCaptionRect(true);
    }

    @Override
    public void onRange(long inPoint, long outPoint) {
        if (playbackPositioner != null) {
            // A selected range moves the playhead to its start before the buttons are recomputed
            // for that position.
            playbackPositioner.seekTo(inPoint);
        }
        updateActionButtons();
    }

    public void updateActionButtons() {
        // Codes 2 and 4 enable all three actions and show the overlay; code 1 enables only add and
        // hides it; any other code disables all three and hides it.
        EditStickerCheckResult result = stickerController.checkPositionStatus(getCurrentPosition());
        if (result.getResultCode() == 1) {
            TrackDecorUtils.setEnabledWithAlpha(addText, true);
            TrackDecorUtils.setEnabledWithAlpha(changeText, false);
            TrackDecorUtils.setEnabledWithAlpha(deleteText, false);
            updateCaptionRect(false);
        } else if (result.getResultCode() == 2) {
            TrackDecorUtils.setEnabledWithAlpha(addText, true);
            TrackDecorUtils.setEnabledWithAlpha(changeText, true);
            TrackDecorUtils.setEnabledWithAlpha(deleteText, true);
            updateCaptionRect(true);
        } else if (result.getResultCode() == 4) {
            TrackDecorUtils.setEnabledWithAlpha(addText, true);
            TrackDecorUtils.setEnabledWithAlpha(changeText, true);
            TrackDecorUtils.setEnabledWithAlpha(deleteText, true);
            updateCaptionRect(true);
        } else {
            TrackDecorUtils.setEnabledWithAlpha(addText, false);
            TrackDecorUtils.setEnabledWithAlpha(changeText, false);
            TrackDecorUtils.setEnabledWithAlpha(deleteText, false);
            updateCaptionRect(false);
        }
    }

    private void onAddClicked() {
        // The span of 3000000L starting at the playhead is checked before a new sticker may be
        // added there.
        EditStickerCheckResult result = stickerController.checkTimeRange(getCurrentPosition(),
                3000000L);
        if (EditStickerCheckResult.canAddSticker(result.getResultCode())) {
            pausePlayback();
            CommonReportParams.reportStickerAddClick(
                    stickerController.countClipsAt(getCurrentPosition()) > 0 ? "1" : "0");
            // Clearing the current fx and clip makes updateControlPanel open the default tab with
            // nothing selected, since its clip lookup needs a current clip.
            stickerController.setCurrentFx((NvsFx) null);
            stickerController.setCurrentClip((EditFxStickerClip) null);
            updateCaptionRect(false);
            stickerController.setEditMode(0);
            updateControlPanel(false,"");
        } else {
            if (result.getResultCode() == 2) {
                result.update(600);
            }
            StickerHelp.showApplyError(getContext(), result);
        }
    }

    private void onChangeClicked() {
        pausePlayback();
        CommonReportParams.reportStickerChangeClick();
        // Edit mode 1 keeps the current clip, so the settings panel can open on that clip's tab
        // and item.
        stickerController.setEditMode(1);
        updateControlPanel(false,"");
    }

    private void onDeleteClicked() {
        CommonReportParams.reportStickerDeleteClick();
        resetEditing();
    }

    private void onCancelClicked() {
        // In preview, cancel reloads the edit data and leaves the screen; in the settings panel it
        // resets the edit state and returns to preview.
        if (mode == 0) {
            CommonReportParams.reportStickerSetCancel();
            stickerController.reloadEditData();
            if (editorHost != null) {
                editorHost.backToSticker();
            }
        } else if (mode == 1) {
            CommonReportParams.reportStickerSelectCancel();
            stickerController.resetEditState();
            updateControlPanel(true, "1");
            // After the switch back to preview, the track handles are moved to match the state
            // left by the reset.
            trackMaskView.updateHandlePositions();
            pausePlayback();
        }
    }

    private void onDoneClicked() {
        if (mode == 0) {
            CommonReportParams.reportStickerSetConfirm(stickerController.buildStickerIds());
            // Stickers are saved and the screen left only when a host exists to return to.
            if (editorHost != null) {
                stickerController.saveStickers();
                editorHost.backToSticker();
            }
        } else if (mode == 1) {
            CommonReportParams.reportStickerSelectConfirm(stickerController.buildStickerIds());
            // Commits the choice made in the settings panel, then returns to preview the same way
            // cancel does.
            stickerController.confirmEdit();
            updateControlPanel(true, "1");
            trackMaskView.updateHandlePositions();
            pausePlayback();
        }
    }

    @Override
    public void onPositionChanged(long oldPosition, long newPosition) {

    }

    @Override
    public void onStickerBound(int clipIndex) {
        BLog.e("EditVideoStickerFragment", "onBind index: " + clipIndex);
        // Index -1 means no sticker clip is bound, which hides the overlay.
        updateCaptionRect(clipIndex != -1);
    }

    private void refreshCaptionState(boolean isStop) {
        // Re-seeks to the playhead so the frame is rendered again, then redraws the overlay.
        seekTo(getCurrentPosition());
        updateCaptionRect(isStop);
    }

    private void updateCaptionRect(boolean isStop) {
        // The overlay is drawn only when isStop holds and the clip is not a bangumi clip;
        // otherwise the last branch hides it.
        boolean supportSticker = isCaptionEditable(isStop);
        CaptionRect captionRect = editorHost.getCaptionRect();
        if (captionRect == null) {
            BLog.e("EditVideoStickerFragment", "updateCaptionRect captionRect null");
            return;
        }
        NvsFx fx = stickerController.getCurrentFx();
        if (supportSticker && fx instanceof NvsTimelineAnimatedSticker) {
            // An animated sticker's corners come back in canonical coordinates and are mapped to
            // view coordinates; a null list hides the overlay.
            List<PointF> captionCvList = ((NvsTimelineAnimatedSticker) fx).getBoundingRectangleVertices();
            if (captionCvList == null) {
                captionRect.setVisibility(View.GONE);
            } else {
                List<PointF> captionPts = new ArrayList<>();
                for (int i = 0; i < captionCvList.size(); i++) {
                    captionPts.add(getLiveWindow().mapCanonicalToView(captionCvList.get(i)));
                }
                captionRect.setVisibility(View.VISIBLE);
                captionRect.updateRect(captionPts, false);
                // Both shown cases attach the shared touch listener, so gestures on the overlay
                // reach the presenter.
                captionRect.setOnCaptionTouchListener(getCaptionTouchListener());
            }
        } else if (supportSticker && fx instanceof NvsTimelineVideoFx) {
            List<PointF> drawRectPointList = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                drawRectPointList.add(null);
            }
            captionRect.setVisibility(View.VISIBLE);
            captionRect.updateRect(drawRectPointList, false);
            captionRect.setOnCaptionTouchListener(getCaptionTouchListener());
        } else {
            // Any other fx, no fx, or a non-editable state clears the rectangle, detaches the
            // listener and hides the overlay.
            captionRect.setDrawRect(null);
            captionRect.setOnCaptionTouchListener(null);
            captionRect.setVisibility(View.GONE);
        }
    }

    private boolean isCaptionEditable(boolean editable) {
        return !isBangumi && editable;
    }

    private CaptionRect.CaptionTouchListener getCaptionTouchListener() {
        // Built once and reused, so attaching it on every redraw registers the same object each
        // time.
        if (captionTouchListener == null) {
            captionTouchListener = new CaptionRect.CaptionTouchListener() {

                @Override
                public void onMove(PointF prePoint, PointF point) {
                    // Each move updates the sticker, re-seeks so the frame shows its new position,
                    // and redraws the overlay at once.
                    stickerController.onMove(prePoint, point);
                    seekTo(getCurrentPosition());
                    updateCaptionRect(true);
                }

                @Override
                public void onTouchEnd() {

                }

                @Override
                public void onDelete() {
                    // The list selection and current sticker are cleared first, then the presenter
                    // handles the delete.
                    resetEditing();
                    stickerController.onDelete();
                }

                @Override
                public void onTap(boolean isHitBtn, float offsetX, float offsetY) {
                    stickerController.onTap(isHitBtn, offsetX, offsetY);
                }

                @Override
                public void onScaleRotate(float scale, PointF previousScalePointPx, float rotate) {
                    // Scale-rotate, two-finger scale and rotate all redraw through
                    // refreshCaptionState, which seeks to the playhead again.
                    stickerController.onScaleRotate(scale, previousScalePointPx, rotate);
                    seekTo(getCurrentPosition());
                    refreshCaptionState(true);
                }

                @Override
                public void onScale2(float scale, PointF curScalePointPx) {
                    stickerController.onScale2(scale, curScalePointPx);
                    seekTo(getCurrentPosition());
                    refreshCaptionState(true);
                }

                @Override
                public void onRotate(float rotate) {
                    stickerController.onRotate(rotate);
                    refreshCaptionState(true);
                }
            };
        }
        return captionTouchListener;
    }

    private EditStickerAdapter.OnStickerActionListener getStickerActionListener() {
        if (stickerActionListener == null) {
            stickerActionListener = new EditStickerAdapter.OnStickerActionListener() {
                @Override
                public void onStickerSelected(EditStickerItem item) {
                    // Taps on add, manage, DIY and ready stickers all land here and go to the
                    // presenter.
                    applyStickerItem(item);
                }

                @Override
                public void onStickerDownload(EditStickerItem item) {
                    // Downloads are started through the provider with the host activity.
                    EditStickerItemProvider.getInstance().downloadSticker(getActivity(), item);
                }
            };
        }
        return stickerActionListener;
    }

    private void applyStickerItem(EditStickerItem item) {
        // Shared by adapter taps and provider installs; playback is paused before the presenter
        // applies the sticker.
        pausePlayback();
        stickerController.selectStickerItem(item);
    }

    private void resetEditing() {
        // Order: pause, clear the list selection, delete the current sticker, then redraw with
        // isStop false, which hides the overlay because isCaptionEditable(false) is false.
        pausePlayback();
        refreshStickerList(2);
        stickerController.deleteCurrentSticker();
        refreshCaptionState(false);
    }

}
