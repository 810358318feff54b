/*
 * Runs the clip-editing screen of the video editor. A frame strip in a horizontal RecyclerView,
 * with an overlay that draws trim handles, tracks the playhead; the clip under the playhead
 * becomes the current clip and decides which action buttons are enabled. Rotate, delete, cut, sort
 * and speed act on that clip and rebuild the playback timeline. Done stores the result in
 * EditDataManager's task and saves a draft; cancel reloads the last confirmed info. The fragment
 * relies on an order of calls: onAttach saves the original size and rotation that cancelEdit
 * restores, and animateExpand stores a height that animateRestore reads back.
 */
package com.bilibili.studio.videoeditor;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.ActionListener2;
import app.player.EditUtils;
import app.player.EditDataManager;
import app.player.CommonReportParams;
import app.player.EditVideoDraftHelper;
import app.player.PaddedFrameAdapter;
import app.player.VideoUtils;
import app.player.TrackDecorUtils;

import com.bilibili.base.PreferenceStore;
import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.bean.BFrame;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterInfo;
import com.bilibili.studio.videoeditor.editbase.visualeffects.model.EditVisualEffectsInfo;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoClip;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.editor.editdata.Size;
import com.bilibili.studio.videoeditor.editor.sticker.EditFxStickerClip;
import com.bilibili.studio.videoeditor.help.widget.RvObClipEditView;
import com.bilibili.studio.videoeditor.ms.caption.CaptionInfo;
import com.bilibili.studio.videoeditor.ms.music.MusicInfoUtils;
import com.bilibili.studio.videoeditor.ms.record.RecordInfo;
import com.bilibili.studio.videoeditor.ms.transition.TransitionInfo;
import com.bilibili.studio.videoeditor.nvsstreaming.EditNvsTimelineInfoBase;
import com.bilibili.studio.videoeditor.nvsstreaming.EditNvsVideoTrack;
import com.bilibili.studio.videoeditor.widgets.EditorSlideView;
import com.meicam.sdk.NvsVideoClip;

import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * editVideoInfo, editorHost, playbackPositioner and the seek and playback helpers used throughout
 * are not declared here, so they come from BaseEditorFragment.
 */
public class ClipEditFragment extends BaseEditorFragment {

    private final static String TAG = "ClipEditFragment";
    /**
     * Timeline in-point of the clip whose handle was last touched. onHandleTouched captures it
     * after the clip is opened to its full length, and onRange adds the drag offset to it while a
     * handle is held.
     */
    private long clipStartTime;

    private RvObClipEditView clipEditView;
    private EditorSlideView slideView;
    private PaddedFrameAdapter frameAdapter;
    private RecyclerView recyclerView;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private TextView rotateView;
    private TextView deleteView;
    private TextView cutView;
    private TextView speedView;

    /**
     * Separate Size holding the timeline size at attach time. cancelEdit compares the current size
     * with it and restores it.
     */
    private Size videoSize;
    private int videoRotation;
    private View topView;
    private View bottomLayout;
    private View bottomBar;
    /**
     * Set true on every view creation and cleared by the first user action. That action is
     * confirm, cancel, sort, speed, arrow selection, delete, cut or a handle release; it sends its
     * own path code, so each view instance reports at most one path.
     */
    private boolean isFirstOperation;
    /**
     * A handle release that moved less than 3dp, converted to pixels, is ignored and does not
     * rebuild the timeline.
     */
    public static final int SCROLL_THRESHOLD = VideoUtils.dpToPx(3);

    /**
     * The toSpeed flag is read by openSpeedIfRequested when the expand animation finishes, so the
     * speed editor opens as soon as the screen is shown.
     */
    public static ClipEditFragment newInstance(boolean toSpeed) {
        Bundle args = new Bundle();
        args.putBoolean("toSpeed", toSpeed);
        ClipEditFragment fragment = new ClipEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Saves the timeline's rotation and size before any clip edit happens, as the originals that
     * cancelEdit restores. This is skipped when the editor is not ready or there is no edit info.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (isEditorReady() && editVideoInfo != null) {
            videoRotation = editVideoInfo.getEditNvsTimelineInfoBase().getVideoRotation();
            videoSize = editVideoInfo.getEditNvsTimelineInfoBase().getVideoSize();
            // The width and height are copied into a new Size object so the saved value is a
            // different object from the one held by the timeline info.
            videoSize = new Size(videoSize.getWidth(), videoSize.getHeight());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset here rather than in onAttach, so every new view starts its own first-operation
        // report.
        isFirstOperation = true;
        return inflater.inflate(EditorResources.LayoutRes2.bili_app_fragment_editor_clip_edit, container, false);
    }

    /**
     * Wires the host's slide view, the frame strip, the buttons and the handle listener. After the
     * first layout it places the strip at the preview's last seek time, then shows the guide if
     * needed.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a ready editor nothing is wired: the slide listener, the buttons and the strip
        // stay unset.
        if (!isEditorReady()) return;

        slideView = editorHost.getSlideView();
        // The host-owned slide view forwards gestures over the preview. A tap toggles playback. A
        // slide seeks, refreshes the buttons and moves the strip's playhead to the same time.
        slideView.setOnSlideListener(new EditorSlideView.OnSlideListener() {
            @Override
            public void onTap() {
                if (playbackPositioner.isPlaying())
                    pausePlayback();
                else
                    startPlayback();
            }

            @Override
            public long getPosition() {
                return getCurrentPosition();
            }

            @Override
            public void onSlide(long timeMicro) {
                seekTo(timeMicro);
                updateButtonStates(timeMicro);
                clipEditView.setPlayingTime(timeMicro);
            }
        });

        final TextView tvBottomTitle = (TextView) view.findViewById(EditorResources.IdRes2.tv_bottom_title);
        bottomLayout = view.findViewById(EditorResources.IdRes2.bottom_layout);
        topView = view.findViewById(EditorResources.IdRes2.top);
        bottomBar = view.findViewById(EditorResources.IdRes2.rl_bottom_bar);
        recyclerView = (RecyclerView) view.findViewById(EditorResources.IdRes2.rv);
        clipEditView = (RvObClipEditView) view.findViewById(EditorResources.IdRes2.ob_clip_edit_view);
        initRecyclerView();
        tvBottomTitle.setText(EditorResources.Str.video_editor_title_clip);

        view.findViewById(EditorResources.IdRes2.imv_bottom_cancel).setOnClickListener(v -> cancelEdit());

        view.findViewById(EditorResources.IdRes2.imv_bottom_done).setOnClickListener(v -> commitEdit());

        leftArrow = (ImageView) view.findViewById(EditorResources.IdRes2.iv_left);
        leftArrow.setOnClickListener(v -> selectAdjacentClip(false));
        rightArrow = (ImageView) view.findViewById(EditorResources.IdRes2.iv_right);
        rightArrow.setOnClickListener(v -> selectAdjacentClip(true));

        rotateView = (TextView) view.findViewById(EditorResources.IdRes2.tv_rotate);
        rotateView.setOnClickListener(v -> onRotateClick());

        deleteView = (TextView) view.findViewById(EditorResources.IdRes2.tv_delete);
        deleteView.setOnClickListener(v -> onDeleteClick());

        cutView = (TextView) view.findViewById(EditorResources.IdRes2.tv_cut);
        cutView.setOnClickListener(v -> onCutClick());

        view.findViewById(EditorResources.IdRes2.tv_sort).setOnClickListener(v -> onSortClick());

        speedView = (TextView) view.findViewById(EditorResources.IdRes2.tv_speed);
        speedView.setOnClickListener(v -> onSpeedClick());

        // Deferred until the strip is laid out, so timeToPosition works on measured frames.
        VideoUtils.runAfterLayout(recyclerView, () -> {
            if (editorHost.getPreviewFragment() != null) {
                long previewTime = editorHost.getPreviewFragment().getLastSeekTime();
                if (previewTime > 0) {
                    // Scrolls so the preview time sits at screen center. For example, a position
                    // of 900 on a 1080px-wide screen gives 900 - 540 + 1 = 361. A time of 0 or
                    // less takes the else branch, which seeks to 0 and selects through onRange.
                    int offset = clipEditView.timeToPosition(previewTime) - VideoUtils.getScreenWidth(getContext()) / 2 + 1;
                    clipEditView.scrollToOffset(offset);
                } else {
                    seekTo(0);
                    onRange(0, 0);
                }
                clipEditView.setOnVideoControlListener(editorHost);
                updateButtonStates(previewTime);
            }
        });

        clipEditView.setObViewListener(new RvObClipEditView.OnHandleTouchListener() {
            @Override
            public void onHandleReleased(float totalOffset) {
                // Handle taps or tiny drags below the threshold leave the timeline untouched and
                // send no report.
                if (Math.abs(totalOffset) < SCROLL_THRESHOLD) return;

                // The rebuild and seek wait for layout, so the playhead time read from the window
                // middle reflects the new trim.
                VideoUtils.runAfterLayout(recyclerView, () -> {
                    applyEffects();
                    long playingTime = clipEditView.positionToTime(clipEditView.getWindowMiddlePos());
                    seekTo(playingTime);
                });
                if (isFirstOperation) {
                    isFirstOperation = false;
                    CommonReportParams.reportClipPaths(6);
                }
            }

            @Override
            public void onHandleTouched() {
                if (editVideoInfo == null) return;
                BClip bClip = editVideoInfo.getEditVideoClip().currentBClip();
                if (bClip == null) return;
                EditNvsVideoTrack track = getEditVideoTrack();
                // An index of -1 means the current clip is not on the track, so nothing is
                // changed.
                int index = track.indexOfBClip(bClip.id);
                if (index == -1) return;
                if (bClip.bVideo == null) {
                    BLog.e(TAG, "wtf bClip.bVideo == null");
                    return;
                }
                NvsVideoClip nvsVideoClip = track.getClip(index);
                if (nvsVideoClip != null) {
                    nvsVideoClip.changeTrimInPoint(0, true);
                    nvsVideoClip.changeTrimOutPoint(bClip.bVideo.duration, true);
                }
                track.updateClips(editVideoInfo.getBClipList());
                if (nvsVideoClip != null) {
                    clipStartTime = nvsVideoClip.getInPoint();
                }
            }
        });

        showGuideIfNeeded();
        CommonReportParams.reportClipShow();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (slideView != null) {
            // The slide view belongs to the host and outlives this view, so the listener is
            // removed to stop callbacks into a fragment with no views.
            slideView.setOnSlideListener(null);
        }
    }

    /**
     * Confirms the session. It marks the info edited when the clips differ from the host's copy
     * and fits captions, recordings, stickers and music to the new clip list. It then takes filter
     * and visual-effect clips from the live track, stores the info in the current task, saves a
     * draft, starts a new task and returns to the preview at the same position.
     */
    private void commitEdit() {
        pausePlayback();

        if (isFirstOperation) {
            isFirstOperation = false;
            CommonReportParams.reportClipPaths(9);
        }

        // hasChanges compares against editorHost.editVideoInfo, so it must run before that info is
        // replaced.
        boolean isEdited = hasChanges();
        if (isEdited) {
            editVideoInfo.setIsEdited(true);
        }

        long duration = EditUtil.getTimelineDuration(editVideoInfo.getBClipList(), true);
        MusicInfoUtils.resetMusicIfStartsAfter(editorHost, duration);
        CommonReportParams.reportClipBehave(1, isEdited ? 1 : 0);
        CommonReportParams.reportClipBehaveConfirm(isEdited ? 1 : 0);
        // Each list is rebuilt against getClipList() as it is after editing, then written back to
        // the info.
        List<CaptionInfo> captionList = EditUtil.trimCaptionInfoList(editVideoInfo.getCaptionInfoList(), getClipList());
        editVideoInfo.setCaptionInfoList(captionList);
        List<RecordInfo> recordList = EditUtil.trimRecordInfoList(editVideoInfo.getRecordInfoList(), getClipList());
        editVideoInfo.setRecordInfoList(recordList);
        List<EditFxStickerClip> editFxStickerClipList = EditUtil.adjustStickerClipList(editVideoInfo.getEditFxStickerClipList(),
                getClipList());
        editVideoInfo.setEditFxStickerClipList(editFxStickerClipList);
        editVideoInfo.setEditVideoClip(editVideoInfo.getEditVideoClip());

        editVideoInfo.setEditorMusicInfo(EditUtil.adjustMusicToTimeline(editVideoInfo.getEditorMusicInfo(), getClipList()));

        EditFxFilterInfo editFxFilterInfo = editVideoInfo.getEditFxFilterInfo();
        EditVisualEffectsInfo nvsVisualEffectsList = editVideoInfo.getEditVisualEffectsInfo();

        // Filter and visual-effect clips are read from the live track only when a timeline wrapper
        // exists; otherwise the info keeps its current lists.
        if (playbackPositioner != null && playbackPositioner.getTimelineWrapper() != null) {
            editFxFilterInfo.setFilterClips(playbackPositioner.getVideoTrack().getFilterClips());
            nvsVisualEffectsList.clips = playbackPositioner.getVideoTrack().getVisualEffectClips();
        }
        editVideoInfo.setEditNvsTimelineInfoBase(editorHost.editVideoInfo.getEditNvsTimelineInfoBase());
        //保存到阶跃缓存起来的editinfo里面

        EditDataManager.getInstance().getCurrentTask().setEditVideoInfo(editVideoInfo);
        //保存草稿
        EditVideoDraftHelper.saveTempDraft(getContext(), editVideoInfo.clone(), getTimeline());
        // Called only after the info has been stored in the current task and the draft saved.
        EditDataManager.getInstance().confirmAndStartNewTask();
        // Read before hideClipEdit and reapplied once the preview's timeline is refreshed, so
        // playback resumes at the same time.
        long previousTime = getCurrentPosition();
        editorHost.hideClipEdit();

        VideoPreviewFragment videoPreview = editorHost.getPreviewFragment();
        if (videoPreview != null) {
            videoPreview.refreshTimeline(() -> videoPreview.seekTo(previousTime), false);
        }
    }

    /**
     * Discards the session. It reports, reloads the last confirmed info, restores a single-clip
     * timeline's original size and rotation when they changed, rebuilds the timeline from the
     * restored info, cancels the task and returns to the preview at the current position.
     */
    private void cancelEdit() {
        pausePlayback();

        if (isFirstOperation) {
            isFirstOperation = false;
            CommonReportParams.reportClipPaths(8);
        }
        // hasChanges runs before editVideoInfo is replaced below, so the report reflects the edits
        // being thrown away.
        CommonReportParams.reportClipBehave(0, hasChanges() ? 1 : 0);
        CommonReportParams.reportClipBehaveCancel();
        // Every change made in this session is dropped from this fragment's state by swapping in
        // the confirmed info.
        editVideoInfo = EditDataManager.getInstance().getConfirmedEditInfo();
        // 如果只有一个clip，重新创建timeline，还原之前的分辨率和角度
        if (editVideoInfo.getEditVideoClip().getBClipList().size() == 1) {
            EditNvsTimelineInfoBase base = editVideoInfo.getEditNvsTimelineInfoBase();
            Size size = base.getVideoSize();
            // The comparison uses the size and rotation saved in onAttach. A timeline is recreated
            // only when one of them differs.
            if (videoSize.getWidth() != size.getWidth() || videoSize.getHeight() != size.getHeight()
                    || videoRotation != base.getVideoRotation()) {
                base.setVideoSize(videoSize);
                base.setVideoRotation(videoRotation);
                editorHost.createTimelineFor(base);
            }
        }

        // The timeline is rebuilt from the restored info before the task is cancelled and the
        // editor hidden.
        applyEffects();
        //恢复上个任务会退使用的editinfo
        EditDataManager.getInstance().cancelCurrentTask();
        long previousTime = getCurrentPosition();
        editorHost.hideClipEdit();

        VideoPreviewFragment videoPreview = editorHost.getPreviewFragment();
        if (videoPreview != null) {
            videoPreview.refreshTimeline(() -> videoPreview.seekTo(previousTime), true);
        }
    }

    /**
     * Compares the edited clips with the host's info clip by clip on path, start, end, play rate
     * and rotation. A missing host info, a different count or any differing field returns true.
     * For example, two otherwise equal lists where the second clip's playRate is 1.0 in one and
     * 2.0 in the other return true.
     */
    private boolean hasChanges() {
        List<BClip> clips = editVideoInfo.getBClipList();
        if (editorHost.editVideoInfo == null) return true;
        List<BClip> originalClips = editorHost.editVideoInfo.getEditVideoClip().getBClipList();
        if (clips.size() == originalClips.size()) {
            for (int i = 0; i < clips.size(); i++) {
                BClip bc1 = clips.get(i);
                BClip bc2 = originalClips.get(i);
                if (!bc1.videoPath.equals(bc2.videoPath)
                        || bc1.startTime != bc2.startTime
                        || bc1.endTime != bc2.endTime
                        || bc1.playRate != bc2.playRate
                        || bc1.getRotation() != bc2.getRotation()) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }


    /**
     * Shows the guide dialog only once. The preference defaults to true and is set to false right
     * after the dialog is shown, so later openings skip it. It needs a context and a fragment
     * manager.
     */
    private void showGuideIfNeeded() {
        if (getContext() == null || getFragmentManager() == null) return;
        PreferenceStore store = new PreferenceStore(getContext());
        boolean isFirstEdit = store.getBoolean3("clip_edit_show_guide2", true);
        if (isFirstEdit) {
            ClipGuideDialog clipGuideDialog = new ClipGuideDialog();
            clipGuideDialog.setCancelable(true);
            clipGuideDialog.show(getChildFragmentManager(), null);
            store.putBoolean3("clip_edit_show_guide2", false);
        }
    }

    private void initRecyclerView() {
        // Orientation 0 is horizontal, not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), 0, false);
        recyclerView.setLayoutManager(layoutManager);
        TrackDecorUtils.disableItemAnimations(recyclerView);
        frameAdapter = new PaddedFrameAdapter(recyclerView, null);
        recyclerView.setAdapter(frameAdapter);
        // The overlay is bound to the same RecyclerView and adapter, so its handle positions and
        // scroll offsets use the adapter's frame positions (posInRv).
        clipEditView.bindRecyclerView(recyclerView, frameAdapter);

        // Called for its side effects: it loads the clip list into the adapter and, after layout,
        // filters the transition list. The callback itself does nothing.
        refreshTransitions(() -> {
        });
    }

    /**
     * While seeking, the slide view is hidden and the strip is set to mode 1 and moved to the seek
     * time. onPlaybackStop shows the slide view again and sets mode 2.
     */
    @Override
    public void onSeek(long timeMicro) {
        super.onSeek(timeMicro);
        if (slideView != null)
            slideView.setVisibility(View.GONE);

        if (clipEditView != null) {
            clipEditView.setVideoMode(1);
            clipEditView.setPlayingTime(timeMicro);
        }

        updateButtonStates(timeMicro);
    }

    @Override
    public void onPlaybackStop() {
        if (slideView != null)
            slideView.setVisibility(View.VISIBLE);

        if (clipEditView != null)
            clipEditView.setVideoMode(2);
    }

    /**
     * Each playback tick is passed to the strip so its playhead follows playback.
     */
    @Override
    public void onProgress(long progress) {
        super.onProgress(progress);
        if (clipEditView != null) {
            clipEditView.onPlaybackStart(progress);
        }

    }

    /**
     * Rebuilds the playback timeline from editVideoInfo and returns the builder's result. Handle
     * release, delete, cut and cancel all call it after changing the clip data.
     */
    @Override
    protected boolean applyEffects() {
        return playbackPositioner.buildTimelineWithOptions(editVideoInfo, true, 32);
    }

    /**
     * Loads the clip list into the adapter. After layout it replaces the transition list with
     * filterTransitionInfo's result, keeping the old list if that result is null, then runs the
     * callback. If editVideoInfo is null it returns at once and the callback never runs.
     */
    private void refreshTransitions(Runnable callback) {
        if (editVideoInfo == null) return;
        frameAdapter.setClips(getClipList());

        VideoUtils.runAfterLayout(recyclerView, () -> {
            if (editVideoInfo.getTransitionInfoList() != null) {
                List<TransitionInfo> transitionInfoList = EditUtil.filterTransitionInfo(editVideoInfo.getTransitionInfoList(), editVideoInfo.getBClipList());
                if (null != transitionInfoList) {
                    editVideoInfo.setTransitionInfoList(transitionInfoList);
                }
            }
            // The callback runs after layout, so callers can read the new clips' frame positions
            // to place handles.
            if (callback != null) callback.run();
        });
    }

    @Override
    public void onRange(long scrollX, long totalScroll) {
        // A touch mode other than -1 means a handle is being dragged, so scrollX counts from
        // clipStartTime, the dragged clip's timeline start captured in onHandleTouched. If
        // playbackPositioner is null, no seek happens, but the buttons are still updated.
        if (clipEditView.getTouchMode() != -1) {
            if (playbackPositioner != null) {
                seekTo(clipStartTime + scrollX);
            }
        } else {
            // 当前没有对clip进行拖动裁剪操作时，才根据playhead位置来跳转
            seekTo(scrollX);
        }
        // Runs in both branches; during a drag updateButtonStates itself returns early on the
        // touch mode.
        updateButtonStates(scrollX);
    }

    // to sort editor
    private void onSortClick() {
        pausePlayback();
        if (EditDataManager.getInstance().getCurrentEditInfo() != null) {
            // The sort screen is added as a child over bottom_layout. commitAllowingStateLoss lets
            // the transaction commit even after the state has been saved. The reports below are
            // sent whether or not it was added.
            getChildFragmentManager().beginTransaction()
                    .add(EditorResources.IdRes2.bottom_layout, new ClipSortFragment(), "ClipDragFragment")
                    .commitAllowingStateLoss();
        } else {
            BLog.e(TAG, "clickSort failed editVideoInfo null");
        }

        if (isFirstOperation) {
            isFirstOperation = false;
            CommonReportParams.reportClipPaths(2);
        }
        CommonReportParams.reportClipSortClick();
    }

    // to clip speed editor
    public void onSpeedClick() {
        slideView.setVisibility(View.GONE);
        pausePlayback();
        // The index is -1 when no clip is selected, for example when updateButtonStates finds the
        // playhead outside every clip. In that case nothing opens and nothing is reported, but the
        // slide view has already been hidden.
        int currentIndex = editVideoInfo.getEditVideoClip().getCurrentBClipIndex();
        if (currentIndex != -1) {
            editorHost.showClipSpeed(currentIndex);

            if (isFirstOperation) {
                isFirstOperation = false;
                CommonReportParams.reportClipPaths(4);
            }
            CommonReportParams.reportClipSpeedClick(1);
        }
    }

    private void selectAdjacentClip(boolean comingNext) {
        pausePlayback();
        // 如果播放头在第一个clip前面，滚动到起点
        // 如果播放头在最后一个clip后面，滚动到终点
        BFrame firstFrame = frameAdapter.getFirstContentFrame();
        BFrame lastFrame = frameAdapter.getLastContentFrame();
        // Window middle is the playhead's position in strip coordinates, the same space as
        // posInRv.
        int middlePosition = clipEditView.getWindowMiddlePos();
        if (middlePosition < firstFrame.posInRv) {
            clipEditView.scrollToStart();
        } else if (middlePosition > lastFrame.posInRv + lastFrame.indicRight - lastFrame.indicLeft + 1) {
            int offset = lastFrame.posInRv + lastFrame.indicRight - lastFrame.indicLeft
                    - VideoUtils.getScreenWidth(getContext()) / 2 + 1;
            clipEditView.scrollToOffset(offset);
        } else {
            // Between the first and last content frames, the ruler is refreshed and the clip after
            // or before the current one is selected.
            resetFrames();
            BClip targetClip = comingNext ? editVideoInfo.getEditVideoClip().getBClipBehindCurrent()
                    : editVideoInfo.getEditVideoClip().getBClipBeforeCurrent();
            // If there is no neighbour in that direction, or the neighbour has no frames, nothing
            // more happens and no choose report is sent.
            if (targetClip == null || targetClip.getFramesInClip().size() <= 0) return;
            BFrame startFrame = targetClip.getFramesInClip().get(0);
            frameAdapter.setLeftHandle(startFrame);
            BFrame endFrame = targetClip.getFramesInClip().get(targetClip.getFramesInClip().size() - 1);
            frameAdapter.setRightHandle(endFrame);
            clipEditView.showHandles(startFrame.posInRv, endFrame.posInRv + endFrame.indicRight - endFrame.indicLeft);
            // Scrolls so the window middle ends one pixel past the new left handle, just inside
            // the selected clip. For example, a handle at 700 with the middle at 540 scrolls by
            // 161.
            recyclerView.scrollBy(clipEditView.getHandleLeftPosition() - clipEditView.getWindowMiddlePos() + 1, 0);
            CommonReportParams.reportClipChooseClick();
            if (isFirstOperation) {
                isFirstOperation = false;
                CommonReportParams.reportClipPaths(1);
            }
        }
    }

    // to picture editor
    public void onRotateClick() {
        slideView.setVisibility(View.GONE);
        BLog.e(TAG, "clickPicture");
        pausePlayback();
        EditVideoClip editVideoClip = editVideoInfo.getEditVideoClip();
        // The picture editor opens only when a clip is current (index 0 or more). The scene report
        // is sent either way.
        if (editVideoClip == null || editVideoClip.getCurrentBClipIndex() < 0) {
            BLog.e(TAG, "editVideoClip:" + editVideoClip);
        } else {
            editorHost.showPicture();
        }
        CommonReportParams.reportClipSceneClick();
    }

    // to delete clip
    public void onDeleteClick() {
        pausePlayback();
        EditVideoClip editVideoClip = editVideoInfo.getEditVideoClip();
        boolean result = editVideoClip.deleteCurrentBClip();
        BLog.d(TAG, "click delete result: " + result);

        // When deleteCurrentBClip returns false nothing is refreshed and nothing is reported.
        if (!result) return;

        clipEditView.hideHandles();
        frameAdapter.setClips(editVideoClip.getBClipList());
        // The index read after deletion is set again in the post-layout action, before the frames
        // of the clip at that index are shown.
        final int index = editVideoClip.getCurrentBClipIndex();
        VideoUtils.runAfterLayout(recyclerView, new ActionListener2() {
            @Override
            public void onAction() {
                EditVideoClip clip = editVideoInfo.getEditVideoClip();
                if (clip != null) {
                    clip.setCurrentBClipIndex(index);

                    showClipFrames(clip.currentBClip());

                    // If no clip is current at the saved index, the strip scrolls to the start;
                    // otherwise the current clip's left handle is moved to center.
                    if (clip.currentBClip() == null)
                        clipEditView.scrollToStart();
                    else
                        clipEditView.alignLeftHandleToCenter();
                }
                applyEffects();
                // The time at the window middle is read after the realignment and passed to
                // onRange, which seeks there and refreshes the buttons.
                long timeMicro = clipEditView.positionToTime(clipEditView.getWindowMiddlePos());
                onRange(timeMicro, timeMicro);
            }
        });
        if (isFirstOperation) {
            isFirstOperation = false;
            CommonReportParams.reportClipPaths(5);
        }
        CommonReportParams.reportClipDeleteClick();
    }

    // to cut clip
    public void onCutClick() {
        // A cut needs laid-out frames: with no visible item or an empty frame list it returns
        // without reporting.
        if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == -1
                || EditUtils.isListEmpty(frameAdapter.getFrames())) {
            return;
        }
        EditVideoClip editVideoClip = editVideoInfo.getEditVideoClip();
        BClip bClip = editVideoClip.currentBClip();
        if (bClip == null) return;

        int playheadPos = clipEditView.getWindowMiddlePos();
        // In this Point, x and y are the clip's start and end positions in the strip, as the range
        // check below uses them.
        Point originPos = bClip.getPositionInRv();
        // A playhead outside the current clip cuts nothing but still counts as a first operation
        // for reporting.
        if (playheadPos < originPos.x || playheadPos > originPos.y) {
            if (isFirstOperation) {
                isFirstOperation = false;
                CommonReportParams.reportClipPaths(3);
            }
            return;
        }
        // The split offset is the playhead's fraction of the clip's width times the clip's
        // start-to-end span, rounded down. For example, a clip drawn at 100..500 with the playhead
        // at 200 gives 0.25; with start 0 and end 8,000,000 the split falls 2,000,000 into the
        // clip.
        float splitPercent = (playheadPos - originPos.x) * 1f / (originPos.y - originPos.x);
        long splitTime = (long) Math.floor(splitPercent * (bClip.getEndTime() - bClip.getStartTime()));

        // When splitBClip returns false the data stays unchanged and nothing is rebuilt or
        // reported.
        if (!editVideoClip.splitBClip(splitTime)) return;


        // data split
        int originIndex = editVideoClip.getBClipList().indexOf(bClip);
        // The second half is taken to be the clip right after the original in the list.
        BClip newBClip = editVideoClip.getBClipAtIndex(originIndex + 1);
        // transform2D fx
        if (newBClip != null) {
            // The second half is given the first half's 2D transform entries and clip-id
            // references in transitions, captions, recordings and scene effects. Each list is
            // handled only when present, and the transform and transition lists only when not
            // empty.
            if (editVideoInfo.getTransform2DFxInfoList() != null 
                    && editVideoInfo.getTransform2DFxInfoList().size() > 0) {
                EditUtil.copyTransform2DFxInfo(editVideoInfo.getTransform2DFxInfoList(), bClip, newBClip);
            }
            if (editVideoInfo.getTransitionInfoList() != null
                    && editVideoInfo.getTransitionInfoList().size() > 0) {
                EditUtil.replaceTransitionClipId(editVideoInfo.getTransitionInfoList(), bClip, newBClip);
            }
            if (editVideoInfo.getCaptionInfoList() != null) {
                EditUtil.replaceCaptionClipId(editVideoInfo.getCaptionInfoList(), bClip, newBClip);
            }
            if (editVideoInfo.getRecordInfoList() != null) {
                EditUtil.replaceRecordClipId(editVideoInfo.getRecordInfoList(), bClip, newBClip);
            }

            if (editVideoInfo.getSceneFxInfoList() != null) {
                EditUtil.updateSceneFxInfo(editVideoInfo.getSceneFxInfoList(), editVideoInfo.getBClipList(), bClip, newBClip);
            }

            // Timeline start of the second half, used as the cut point for splitting filters,
            // stickers and visual effects.
            long clipStartPosition = EditUtil.getClipStartPosition(editVideoClip.getBClipList(), newBClip);
            if (editVideoInfo.getEditFxFilterInfo() != null) {
                editVideoInfo.getEditFxFilterInfo().split(newBClip, clipStartPosition);
            }
            if (editVideoInfo.getEditFxStickerClipList() != null && editVideoInfo.getEditFxStickerClipList().size() > 0) {
                EditUtil.updateStickerAppendClip(editVideoInfo.getEditFxStickerClipList(), newBClip, clipStartPosition);
            }
            if (editVideoInfo.getEditVisualEffectsInfo() != null) {
                editVideoInfo.getEditVisualEffectsInfo().split(newBClip, clipStartPosition);
            }
        }

        // The timeline is rebuilt before refreshTransitions reloads the adapter with the split
        // clip list.
        applyEffects();
        // update UI and effects
        final int index = editVideoClip.getCurrentBClipIndex();
        // After layout the pre-cut index is restored. It still points at the first half, because
        // the second half sits at the next index. Its frames go into the handles and its left
        // handle is moved to center.
        refreshTransitions(() -> {
            if (editVideoClip != null) {
                editVideoClip.setCurrentBClipIndex(index);
                showClipFrames(editVideoClip.currentBClip());
                clipEditView.alignLeftHandleToCenter();
            }
        });

        CommonReportParams.reportClipCutClick();
        if (isFirstOperation) {
            isFirstOperation = false;
            CommonReportParams.reportClipPaths(3);
        }
    }


    /**
     * Finds the first loaded clip whose in..out range contains timeMicro, with both bounds
     * inclusive, so a time on a shared boundary picks the earlier clip. It then sets the button
     * states, the current clip index and the handles. It does nothing during a handle drag or
     * before the adapter has clips.
     */
    private void updateButtonStates(long timeMicro) {
        BClip selected = null;
        if (clipEditView.getTouchMode() != -1) return;
        List<BClip> clips = frameAdapter.getClips();
        if (clips == null) return;
        for (BClip bClip : clips) {
            if (timeMicro >= bClip.getInPoint() && timeMicro <= bClip.getOutPoint()) {
                selected = bClip;
                break;
            }
        }
        if (editVideoInfo == null) return;
        EditVideoClip videoClip = editVideoInfo.getEditVideoClip();
        // Playhead outside every clip: all four action buttons are dimmed to 0.5, the selection is
        // cleared and the handles hidden. The arrows are left as they were.
        if (selected == null) {
            deleteView.setEnabled(false);
            deleteView.setAlpha(0.5f);
            cutView.setEnabled(false);
            cutView.setAlpha(0.5f);
            speedView.setEnabled(false);
            speedView.setAlpha(0.5f);
            rotateView.setEnabled(false);
            rotateView.setAlpha(0.5f);
            videoClip.setCurrentBClipIndex(-1);
            showClipFrames((BClip) null);
            return;
        }

        // role 0 is an ordinary clip, 1 the theme's opening clip, 2 its closing clip
        if (selected.getRoleInTheme() != 0) {
            // A theme clip can't be edited, so all four action buttons are disabled. Only the
            // arrows change with the role.
            TrackDecorUtils.setEnabledWithAlpha(deleteView, false);
            TrackDecorUtils.setEnabledWithAlpha(cutView, false);
            TrackDecorUtils.setEnabledWithAlpha(speedView, false);
            TrackDecorUtils.setEnabledWithAlpha(rotateView, false);
            TrackDecorUtils.setEnabledWithAlpha(speedView, false);
            if (selected.getRoleInTheme() == 1) {
                TrackDecorUtils.setEnabledWithAlpha(leftArrow, false);
                TrackDecorUtils.setEnabledWithAlpha(rightArrow, true);
                // On the opening clip the index is pinned to 0 and only the right arrow works. On
                // the closing clip the index is pinned to the last clip and only the left arrow
                // works.
                videoClip.setCurrentBClipIndex(0);
            } else if (selected.getRoleInTheme() == 2) {
                TrackDecorUtils.setEnabledWithAlpha(leftArrow, true);
                TrackDecorUtils.setEnabledWithAlpha(rightArrow, false);
                videoClip.setCurrentBClipIndex(getClipList().size() -1);
            } else {
                videoClip.setCurrentBClipIndex(-1);
            }
            showClipFrames((BClip) null);
            clipEditView.setVisibility(View.VISIBLE);
            return;
        } else {
            deleteView.setEnabled(true);
            deleteView.setAlpha(1.0F);
            rotateView.setEnabled(true);
            rotateView.setAlpha(1.0F);
            // Cut needs at least 1,000,000 between the playhead and each end of the clip. For
            // example, with in 0 and out 3,000,000, a playhead at 1,500,000 enables it but one at
            // 500,000 does not.
            if (timeMicro - selected.getInPoint() >= 1000000L && selected.getOutPoint() - timeMicro >= 1000000L) {
                cutView.setEnabled(true);
                cutView.setAlpha(1.0F);
            } else {
                cutView.setEnabled(false);
                cutView.setAlpha(0.5F);
            }
            // Delete is disabled when only one clip outside the theme remains, overriding the
            // enable set above.
            if(videoClip.getBClipListExcludeRoleTheme().size() == 1) {
                deleteView.setEnabled(false);
                deleteView.setAlpha(0.5F);
            } else {
                deleteView.setEnabled(true);
                deleteView.setAlpha(1.0F);
            }
            speedView.setEnabled(true);
            speedView.setAlpha(1.0F);

            int selectedIndex = clips.indexOf(selected);
            // Handles are redrawn only when the selection changes or the strip is not visible, not
            // on every playback tick.
            if (selectedIndex != videoClip.getCurrentBClipIndex()
                    || clipEditView.getVisibility() != View.VISIBLE) {
                videoClip.setCurrentBClipIndex(selectedIndex);
                showClipFrames(selected);
            }
            // The arrows dim at the ends of the clip list: left at index 0, right at the last
            // index.
            if (selectedIndex == 0) {
                leftArrow.setEnabled(false);
                leftArrow.setAlpha(.5f);
            } else {
                leftArrow.setEnabled(true);
                leftArrow.setAlpha(1);
            }
            if (selectedIndex == clips.size() - 1) {
                rightArrow.setEnabled(false);
                rightArrow.setAlpha(.5f);
            } else {
                rightArrow.setEnabled(true);
                rightArrow.setAlpha(1);
            }
        }
    }

    public void setEditVideoInfo(EditVideoInfo editVideoInfo) {
        this.editVideoInfo = editVideoInfo;
    }

    /**
     * Replaces the info's clip data and reloads the strip. After layout it restores the incoming
     * object's current index and centers the left handle of that object's current clip.
     */
    public void setEditVideoClip(EditVideoClip editVideoClip) {
        editVideoInfo.setEditVideoClip(editVideoClip);
        final int index = editVideoClip.getCurrentBClipIndex();
        refreshTransitions(() -> {
            if (editVideoInfo.getEditVideoClip() != null) {
                editVideoInfo.getEditVideoClip().setCurrentBClipIndex(index);
                showClipFrames(editVideoClip.currentBClip());
                clipEditView.alignLeftHandleToCenter();
            }
        });
    }

    /**
     * Moves the clip's first and last frames into the adapter's handle slots. It then shows the
     * overlay handles from the first frame's position to the last frame's right edge (posInRv +
     * indicRight - indicLeft). A null clip, or one with no frames, only resets the ruler and hides
     * the handles.
     */
    public void showClipFrames(BClip clip) {
        resetFrames();
        if (clip == null || EditUtils.isListEmpty(clip.getFramesInClip())) {
            clipEditView.hideHandles();
            return;
        }
        BFrame leftHandle = clip.getFramesInClip().get(0);
        if (leftHandle != null)
            frameAdapter.setLeftHandle(leftHandle);
        BFrame rightHandle = clip.getFramesInClip().get(clip.getFramesInClip().size() - 1);
        if (rightHandle != null)
            frameAdapter.setRightHandle(rightHandle);
        if (leftHandle != null && rightHandle != null) {
            clipEditView.showHandles(leftHandle.posInRv,
                    rightHandle.posInRv + rightHandle.indicRight - rightHandle.indicLeft);
        }
    }

    /**
     * Refreshes the adapter's ruler and resyncs the overlay's scroll offset. It is called before
     * each change of handle frames.
     */
    public void resetFrames() {
        frameAdapter.updateRuler();
        clipEditView.syncScrollOffset();
    }

    /**
     * Grows the bottom panel for this screen. At progress 0 the height equals the target's, and at
     * 1 it is the bottom layout's previous height; for example, a target of 300 and a layout of
     * 600 give 450 at progress 0.5. The top bar shrinks from topBarHeight to 0 while the strip and
     * bottom panels fade in.
     */
    public void animateExpand(final View topBar, final View target, final View hiddenView, final Runnable endAction) {
        // The target's starting height is stored in its tag; animateRestore reads it back as the
        // height to return to.
        target.setTag(target.getHeight());
        ViewGroup.LayoutParams lp = bottomLayout.getLayoutParams();
        final int from = lp.height;
        final int to = target.getHeight();
        lp.height = target.getHeight();
        bottomLayout.setLayoutParams(lp);
        final float startY = bottomBar.getY();
        // The bar starts one bar-height below its place and fully transparent, then slides up as
        // progress rises.
        bottomBar.setY(startY + bottomBar.getHeight());
        bottomBar.setAlpha(0f);
        editorHost.createAnimator(400, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                int height = to + (int) ((from - to) * progress);
                ViewGroup.LayoutParams lp = bottomLayout.getLayoutParams();
                lp.height = height;
                bottomLayout.setLayoutParams(lp);

                ViewGroup.LayoutParams lp1 = target.getLayoutParams();
                lp1.height = height;
                target.setLayoutParams(lp1);

                int topHeight = (int) (VideoEditActivity.topBarHeight * (1 - progress));
                topBar.getLayoutParams().height = topHeight;
                topBar.setLayoutParams(topBar.getLayoutParams());

                if (editVideoInfo != null && editVideoInfo.getEditNvsTimelineInfoBase() != null) {
                    // On every frame the timeline's video size is passed to the host again while
                    // the panel sizes change.
                    editorHost.updateVideoSize(editVideoInfo.getEditNvsTimelineInfoBase().getVideoSize());
                }

                clipEditView.setAlpha(progress);
                bottomLayout.setAlpha(progress);
                bottomBar.setAlpha(progress);
                bottomBar.setY(height - progress * bottomBar.getHeight());

                // On the last frame (progress exactly 1) the hidden view is gone and the target is
                // re-anchored to the parent's bottom with wrap-content height. The bar is settled
                // at the bottom, then endAction and openSpeedIfRequested run in that order.
                if (progress == 1.0f) {
                    hiddenView.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    target.setLayoutParams(lp2);
                    bottomBar.setAlpha(1);
                    bottomBar.setY(bottomLayout.getHeight() - bottomBar.getHeight());
                    if (endAction != null)
                        endAction.run();
                    openSpeedIfRequested();
                }
            }
        }).start();
    }

    /**
     * Fades topView to 0.2 over 150 ms and starts animateRestore when that fade ends. If topView
     * is null, nothing runs, endAction included.
     */
    public void animateCollapse(final View topBar, final View target, final View hiddenView, final Runnable endAction) {
        if (topView != null)
            topView.animate().alpha(0.2F).setDuration(150).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // do nothing.
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animateRestore(topBar, target, hiddenView, endAction);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // do nothing.
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // do nothing.
                }
            }).start();
    }

    /**
     * Reverses animateExpand. The strip fades out over 400 ms while the bottom layout and target
     * go from the layout's current height to the height in the target's tag, and the top bar grows
     * back to topBarHeight. The target's tag must hold the Integer that animateExpand stored.
     */
    public void animateRestore(final View topBar, final View target, final View hiddenView, final Runnable endAction) {
        clipEditView.setAlpha(1);
        clipEditView.animate()
                .alpha(0)
                .setDuration(400)
                .start();
        final int to = (int) target.getTag();
        final int from = bottomLayout.getHeight();
        editorHost.createAnimator(400, new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                // On the first frame (progress 0) the hidden view is shown again and the preview's
                // views are refreshed.
                if (progress == 0.0f) {
                    hiddenView.setVisibility(View.VISIBLE);
                    if (editorHost.getPreviewFragment() != null) {
                        editorHost.getPreviewFragment().refreshAllViews();
                    } else {
                        BLog.e(TAG, "wtf getVideoPreviewFragment() is null!");
                    }
                }
                int height = from + (int) ((to - from) * progress);
                ViewGroup.LayoutParams lp = bottomLayout.getLayoutParams();
                lp.height = height;
                bottomLayout.setLayoutParams(lp);

                ViewGroup.LayoutParams lp1 = target.getLayoutParams();
                lp1.height = height;
                target.setLayoutParams(lp1);

                if (editVideoInfo != null && editVideoInfo.getEditNvsTimelineInfoBase() != null) {
                    editorHost.updateVideoSize(editVideoInfo.getEditNvsTimelineInfoBase().getVideoSize());
                }

                int topHeight = (int) (VideoEditActivity.topBarHeight * progress);
                topBar.getLayoutParams().height = topHeight;
                topBar.setLayoutParams(topBar.getLayoutParams());

                bottomLayout.setAlpha(1 - progress);
                bottomBar.setAlpha(1 - progress);
                bottomBar.setY(height - (1 - progress) * bottomBar.getHeight());

                // On the last frame the target is re-anchored to the parent's bottom with
                // wrap-content height, then endAction runs.
                if (progress == 1) {
                    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    target.setLayoutParams(lp2);
                    if (endAction != null)
                        endAction.run();
                }
            }
        }).start();
    }

    /**
     * Called when the expand animation ends. With toSpeed set it calls onSpeedClick, then sends
     * speed-click code 2, whether or not a clip was current and the editor opened.
     */
    private void openSpeedIfRequested() {
        boolean needOpenSpeed = getArguments() != null ? getArguments().getBoolean("toSpeed", false) : false;
        if (needOpenSpeed) {
            onSpeedClick();
            CommonReportParams.reportClipSpeedClick(2);
        }
    }

}
