/*
 * Runs the editor's preview screen. It shows a horizontal list of clip frames, a stack of overlay
 * rows (speed, music, filter, caption, record, sticker, theme) that scroll with that list, and a
 * bottom tab strip that opens each editor through editorHost. onViewCreated wires the timeline
 * views only when the editor is ready and playbackPositioner is editable. refreshTimeline then
 * loads clips into timelineAdapter and, after layout, refreshAllViews syncs every row with
 * editVideoInfo. New material comes from the video picker or from a generated placeholder image.
 * insertSelectedVideos writes it into editVideoInfo, saves a temp draft, rebuilds the positioner's
 * timeline and runs refreshTimeline again.
 */
package com.bilibili.studio.videoeditor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.EditUtils;
import app.player.ClipFrameUtils;
import app.player.EditDataManager;
import app.player.CommonReportParams;
import app.player.EditVideoDraftHelper;
import app.EmptyClipTip;
import app.player.FrameListAdapter;
import app.player.ItemClickListener2;
import app.player.ActionListener2;
import app.player.MaterialChooserDialog;
import app.player.PlaceholderImages;
import app.player.TaskExecutors2;
import app.player.ToastHelper;
import app.player.VideoUtils;
import app.player.TrackDecorUtils;

import bolts.Continuation;
import bolts.Task;

import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.PermissionHelper;
import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.bean.BFrame;
import com.bilibili.studio.videoeditor.bean.SelectVideo;
import com.bilibili.studio.videoeditor.bgm.Bgm;
import com.bilibili.studio.videoeditor.bgm.bgmlist.BgmListIntents;
import com.bilibili.studio.videoeditor.capture.data.CaptureUsageInfo;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterClip;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterInfo;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoGrayControl;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.editor.editdata.Size;
import com.bilibili.studio.videoeditor.editor.preview.EditTabAdapter;
import com.bilibili.studio.videoeditor.editor.sticker.EditFxStickerClip;
import com.bilibili.studio.videoeditor.editor.theme.EditTheme;
import com.bilibili.studio.videoeditor.editor.theme.ThemeUtils;
import com.bilibili.studio.videoeditor.help.widget.GestureScrollView;
import com.bilibili.studio.videoeditor.help.widget.ObCaptionView;
import com.bilibili.studio.videoeditor.help.widget.ObFilterView;
import com.bilibili.studio.videoeditor.help.widget.ObMusicView;
import com.bilibili.studio.videoeditor.help.widget.ObRecordView;
import com.bilibili.studio.videoeditor.help.widget.ObSpeedView;
import com.bilibili.studio.videoeditor.help.widget.ObStickerView;
import com.bilibili.studio.videoeditor.help.widget.ObThemeView;
import com.bilibili.studio.videoeditor.help.widget.RecyclerTouchHandler;
import com.bilibili.studio.videoeditor.help.widget.RvObClipView;
import com.bilibili.studio.videoeditor.ms.caption.CaptionInfo;
import com.bilibili.studio.videoeditor.ms.music.EditorMusicInfo;
import com.bilibili.studio.videoeditor.ms.record.RecordInfo;
import com.bilibili.studio.videoeditor.ms.transition.TransitionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tv.danmaku.android.log.BLog;

/**
 * Reads editVideoInfo, editorHost, playbackPositioner, attached and the clip and timeline
 * accessors, which it does not declare itself. The timeline views stay null unless the editable
 * branch of onViewCreated runs, so most public methods first check clipView or musicView.
 */
public class VideoPreviewFragment extends BaseEditorFragment {

    /**
     * Overlay rows. They are looked up only in the editable branch of onViewCreated, and each
     * takes clipView as its scroll source through setObserableFather.
     */
    ObSpeedView speedView;
    ObMusicView musicView;
    @Nullable
    private ObFilterView filterView;
    @Nullable
    private ObThemeView themeView;
    ObCaptionView captionView;
    ObRecordView recordView;
    GestureScrollView gestureScrollView;
    private RvObClipView clipView;
    @Nullable
    private ObStickerView stickerView;
    View topView;
    View bottomLayout;
    RelativeLayout areaVideo;
    View musicLineLayout;
    /**
     * The frame list. clipView is bound to it, and timelineAdapter supplies the frames, clip
     * positions and divider width used to work out scroll targets.
     */
    private RecyclerView timelineRecycler;
    private FrameListAdapter timelineAdapter;
    private TextView totalTimeText;
    /**
     * Clip index where the next picked or placeholder material is inserted. showVideoPicker or the
     * placeholder continuation sets it just before insertSelectedVideos reads it.
     */
    private int selectedIndex;

    private RecyclerView bottomTabRecycler;
    /**
     * The material chooser opened for the last transition tap. hideThemeTipRunnable dismisses it
     * after a delay.
     */
    private MaterialChooserDialog themeFragment;

    /**
     * Last time in ms passed to seekTo or onRange, returned by getLastSeekTime.
     */
    private long lastSeekTime;

    /**
     * Set when the caller is the small-video caller or the edit callback refuses extra clips. It
     * changes the chooser's extensible flags, the menu type, the scroll target, and how
     * refreshTimeline builds transition items.
     */
    private boolean noAddMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bili_app_fragment_editor_preview, container, false);
    }

    @Override
    public void onDestroyView() {
        // A pending delayed dismiss of the chooser is removed before the handler is released, so
        // it cannot run after the view is gone.
        handler.removeCallbacks(hideThemeTipRunnable);
        handler = null;
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 18 is the music list started by openBgmTab. Its extras carry the chosen
        // path, the start time and a Bgm object.
        if (18 == requestCode
                && resultCode == Activity.RESULT_OK) {
            if (data.getExtras() != null) {
                String bgmPath = data.getExtras().getString("key_bgm_path");
                long bgmStartTime = data.getExtras().getLong("key_bgm_start_time", 0);
                Bgm bgm = data.getExtras().getParcelable("key_bgm_instance");
                // A start time of 0 in the extras falls back to the Bgm's own startTime. This path
                // passes -1 as the last showMusic argument, whereas taps on the music row pass the
                // time under the timeline centre.
                if (bgm != null && bgmStartTime == 0) {
                    bgmStartTime = bgm.startTime;
                }
                editorHost.showMusic(bgm, bgmPath, bgmStartTime, -1);
            }
        } else if (1 == requestCode && resultCode == Activity.RESULT_OK) {
            if (isEditorReady()) {
                List<SelectVideo> selectedVideos = (List<SelectVideo>) data.getSerializableExtra("selectVideoList");
                if (!EditUtils.isListEmpty(selectedVideos)) {
                    insertSelectedVideos(selectedVideos);
                }
                // Capture usage info is merged even when the returned video list was empty.
                updateCaptureInfo((CaptureUsageInfo) data.getSerializableExtra("captureUsageInfo"));
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onDestroyView sets the handler to null, so a re-created view needs a fresh one before
        // the chooser can post its delayed dismiss.
        if (handler == null) {
            handler = new Handler();
        }
        // When the editor is not ready, no views are looked up, and later refreshes that check for
        // null views return early.
        if (!isEditorReady()) {
            return;
        }
        CommonReportParams.reportPreviewShow();

        bottomLayout = view.findViewById(R.id.bottom_layout);
        topView = view.findViewById(R.id.top);
        EditVideoGrayControl grayControl = editVideoInfo != null ? editVideoInfo.getEditVideoGrayControl() : null;

        EditCallback callback = VideoEditManager.getInstance().getCallback();
        // isSmallVideoCaller also returns true when editVideoInfo is null, so a missing edit info
        // turns on noAddMore.
        if (isSmallVideoCaller() || (callback != null && !callback.supportClipAddMore())) {
            noAddMore = true;
        }
        totalTimeText = view.findViewById(R.id.tv_time_all);

        bottomTabRecycler = view.findViewById(R.id.rv_preview_bottom_tab);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        bottomTabRecycler.setLayoutManager(layoutManager);
        // Bottom tabs are built even when the timeline is not editable; in that case the listener
        // only logs taps.
        EditTabAdapter tabAdapter = new EditTabAdapter(getContext(),
                createBottomTabListener(), grayControl);
        bottomTabRecycler.setAdapter(tabAdapter);

        // The timeline and overlay rows are wired only for an editable playbackPositioner. Until then
        // refreshAllViews returns early because musicView is null.
        if (playbackPositioner.isEditable() && editVideoInfo != null) {
            gestureScrollView = view.findViewById(R.id.gest_scroll_view);

            timelineRecycler =  view.findViewById(R.id.rv);
            clipView = view.findViewById(R.id.ob_clip_view);
            initTimelineRecycler();
            clipView.setOnVideoControlListener(editorHost);
            clipView.setTimeVisible(true);
            clipView.setShowAddButton(true);
            clipView.setOnTransitionViewClickListener(new ItemClickListener2() {
                @Override
                public void onClick(int position) {
                    onTransitionClicked(position);
                }
            });

            musicLineLayout = view.findViewById(R.id.music_line_layout);
            areaVideo = view.findViewById(R.id.area_video);

            // Scroll gestures on the wrapper are passed on to the frame list and to editorHost.
            gestureScrollView.setScrollTargets(timelineRecycler, editorHost);
            speedView = view. findViewById(R.id.ob_speed);
            musicView = view.findViewById(R.id.ob_music);
            filterView = view.findViewById(R.id.ob_filter);
            captionView = view.findViewById(R.id.ob_caption);
            recordView = view.findViewById(R.id.ob_record);
            stickerView = view.findViewById(R.id.ob_sticker);
            themeView = view.findViewById(R.id.ob_theme);
            speedView.setObserableFather(clipView);
            musicView.setObserableFather(clipView);
            filterView.setObserableFather(clipView);
            captionView.setObserableFather(clipView);
            recordView.setObserableFather(clipView);
            stickerView.setObserableFather(clipView);
            themeView.setObserableFather(clipView);

            speedView.setOnSpeedAreaClickListener(new ObSpeedView.OnSpeedAreaClickListener() {
                @Override
                public void onClick(BClip clip) {
                    editorHost.showClipEdit(true);
                }
            });
            musicView.setOnMusicAreaClickListener(new ObMusicView.OnMusicAreaClickListener() {
                @Override
                public void onClick() {
                    // Opens the music editor at the time under the middle of the visible timeline.
                    // The clip view's middle pixel position is mapped back to a time.
                    editorHost.showMusic(null, null, 0, clipView.getTimePositionMapper().timeAtPosition(clipView.getMiddlePositionInRv()));
                }
            });
            if (filterView != null) {
                filterView.setOnAreaClickedListener(new ObFilterView.OnAreaClickListener() {
                    @Override
                    public void onFilterClicked(EditFxFilterClip clip) {
                        // A tap on the filter row passes location 2; the bottom filter tab passes
                        // 1.
                        openFilterFragment(2);
                    }
                });
            }
            captionView.setOnCaptionAreaClickListener(new ObCaptionView.OnCaptionClickListener() {
                @Override
                public void onClick(CaptionInfo captionInfo) {
                    editorHost.showCaption(captionInfo);
                }
            });
            recordView.setOnRecordAreaClickListener(new ObRecordView.OnRecordAreaClickListener() {
                @Override
                public void onClick(RecordInfo recordInfo) {
                    editorHost.showRecord(recordInfo);
                }
            });
            if (stickerView != null) {
                stickerView.setOnAreaClickedListener(new ObStickerView.OnStickerAreaClickListener() {
                    @Override
                    public void onStickerClicked(EditFxStickerClip clip) {
                        openStickerFragment(clip);
                    }
                });
            }
            if (themeView != null) {
                themeView.setOnAreaClickedListener(() -> openThemeFragment(true));
            }
            // Rows are refreshed once here, before frames have positions. The post-layout step of
            // refreshTimeline refreshes them again. Playback then starts from time 0.
            refreshAllViews();
            playbackPositioner.seekTo(0);
        }
    }

    /**
     * Looks only at the saved edit info for a non-empty music list. A null edit info is logged and
     * counts as no music.
     */
    private boolean hasMusic() {
        boolean hasMusic = false;
        if (editVideoInfo == null) {
            BLog.e("VideoPreviewFragment", "click obMusicView found editVideoInfo is null");
        } else {
            EditorMusicInfo editorMusicInfo = editVideoInfo.getEditorMusicInfo();
            if (editorMusicInfo != null && editorMusicInfo.bMusicList != null && editorMusicInfo.bMusicList.size() > 0) {
                hasMusic = true;
            }
        }
        return hasMusic;
    }

    /**
     * True when the host holds its own music info, which refreshMusicView prefers over the edit
     * info's.
     */
    private boolean hasActivityMusic() {
        return editorHost != null && editorHost.editorMusicInfo != null;
    }

    private boolean isSmallVideoCaller() {
        return editVideoInfo != null ? "small_video".equals(editVideoInfo.getCaller()) : true;
    }

    /**
     * Sets up the frame list without item animations and binds it to clipView. It fills the list
     * from getClipList() without rebuilding frames and makes clipView visible once layout is done.
     * A tap on a frame goes to onFrameClicked; a long press does nothing.
     */
    private void initTimelineRecycler() {
        LinearLayoutManager horizLayoutManager = new LinearLayoutManager(timelineRecycler.getContext(), LinearLayoutManager.HORIZONTAL, false);
        timelineRecycler.setLayoutManager(horizLayoutManager);
        TrackDecorUtils.disableItemAnimations(timelineRecycler);

        timelineAdapter = new FrameListAdapter(timelineRecycler, null);
        timelineAdapter.setDividerWidth(FrameListAdapter.defaultWidth);
        timelineRecycler.setAdapter(timelineAdapter);
        clipView.bind(timelineRecycler, timelineAdapter);
        refreshTimeline(new Runnable() {
            @Override
            public void run() {
                clipView.setVisibility(View.VISIBLE);
            }
        }, false);
        timelineRecycler.addOnItemTouchListener(new RecyclerTouchHandler(timelineRecycler.getContext(), timelineRecycler, new RecyclerTouchHandler.ItemEventListener() {
            @Override
            public void onItemTap(MotionEvent ev, View view, int position) {
                VideoPreviewFragment.this.onFrameClicked(position);
            }

            @Override
            public void onItemLongPress(View view, int position) {
            }
        }));
    }

    public void setEditVideoInfo(EditVideoInfo editVideoInfo) {
        this.editVideoInfo = editVideoInfo;
    }

    /**
     * Stores the insertion index, then starts the video picker in list mode under request code 1,
     * with drafts hidden and the camera offered. onActivityResult handles the answer.
     */
    private void showVideoPicker(int index) {
        this.selectedIndex = index;
        Router.getGlobal()
               .withFragment(this)
               .withExtra("selectVideoList", true)
               .withExtra("show_drafts", false)
               .withExtra("show_camera", true)
               .withRequestCode(1)
               .getInstance("activity://uper/video-picker/");
    }

    /**
     * Takes the host's music info before the edit info's. The music row is shown, sized to the
     * timeline duration, only when the chosen info holds at least one music entry. musicView must
     * already be set.
     */
    public void refreshMusicView() {
        EditorMusicInfo editorMusicInfo = null;
        if (editorHost != null && editorHost.editorMusicInfo != null) {
            editorMusicInfo = editorHost.editorMusicInfo;
        } else if (editVideoInfo != null) {
            editorMusicInfo = editVideoInfo.getEditorMusicInfo();
        }
        if (editorMusicInfo != null && editorMusicInfo.bMusicList != null && editorMusicInfo.bMusicList.size() > 0) {
            musicView.setDuration(getTimelineDuration());
            musicView.setVisibility(View.VISIBLE);
            musicView.setShow(true);
            musicView.setEditMusicInfo(editorMusicInfo);
        } else {
            musicView.setVisibility(View.GONE);
        }
    }

    public void notifyTimelineChanged() {
        if (timelineAdapter != null) {
            // Makes the adapter recompute the full width of its frames after the clip lengths
            // change.
            timelineAdapter.measureTotalWidth();
        }
    }

    /**
     * Re-applies the positioner's current time to the scroll position. With no positioner it
     * scrolls to time 0.
     */
    public void seekToCurrent() {
        if (clipView != null) {
            long currentPosition = (playbackPositioner == null) ? 0 : getCurrentPosition();
            seekTo(currentPosition);
        }
    }

    /**
     * Maps the time to a pixel position on the frame list and scrolls so that position sits at the
     * screen centre. For example, position 900 px with a half screen width of 540 px scrolls to
     * 360 px.
     */
    public void seekTo(long timeMs) {
        if (clipView != null) {
            lastSeekTime = timeMs;
            int targetPos = clipView.getTimePositionMapper().positionAtTime(timeMs);
            clipView.scrollToPos(targetPos - clipView.getHalfScreenWidth());
        }
    }

    /**
     * Syncs every overlay row with editVideoInfo. Each row is shown and given its data when its
     * list is non-empty, or for the theme row when a theme is set, and hidden otherwise. It
     * returns early until onViewCreated has found musicView, which happens only in the editable
     * branch.
     */
    public void refreshAllViews() {
        if (musicView == null || editVideoInfo == null) {
            return;
        }
        refreshMusicView();
        EditFxFilterInfo editFxFilterInfo = editVideoInfo.getEditFxFilterInfo();

        if (filterView != null) {
            // The filter and sticker rows also get setShow(false) when hidden; the caption,
            // record, speed and music rows only change visibility.
            if (EditUtils.isListEmpty(editFxFilterInfo.getFilterClips())) {
                filterView.setVisibility(View.GONE);
                filterView.setShow(false);
            } else {
                filterView.setVisibility(View.VISIBLE);
                filterView.setShow(true);
                filterView.setFilterClips(editVideoInfo.getBClipList(), editFxFilterInfo.getFilterClips());
            }
        }

        List<CaptionInfo> captionRectList = editVideoInfo.getCaptionInfoList();
        if (captionRectList != null && !captionRectList.isEmpty()) {
            captionView.setVisibility(View.VISIBLE);
            captionView.setShow(true);
            captionView.setCaptionRectList(captionRectList);
        } else {
            captionView.setVisibility(View.GONE);
        }

        List<RecordInfo> recordRectList = editVideoInfo.getRecordInfoList();
        if (recordRectList != null && !recordRectList.isEmpty()) {
            recordView.setVisibility(View.VISIBLE);
            recordView.setShow(true);
            recordView.setRecordRectList(recordRectList);
        } else {
            recordView.setVisibility(View.GONE);
        }

        // The speed row appears when any adapter clip has a playRate other than exactly 1.0. For
        // example, rates 1.0, 2.0, 1.0 show it and pass all three clips.
        boolean hasSpeed = false;
        List<BClip> clips = timelineAdapter.getClips();
        if (clips != null) {
            if (clips.size() > 0) {
                for (BClip clip : clips) {
                    if (clip.playRate != 1.0f) {
                        hasSpeed = true;
                    }
                }
            }
        }
        if (hasSpeed) {
            speedView.setVisibility(View.VISIBLE);
            speedView.setShow(true);
            speedView.setBClipList(clips);
        } else {
            speedView.setVisibility(View.GONE);
        }


        List<EditFxStickerClip> editFxStickerClips = editVideoInfo.getEditFxStickerClipList();
        if (stickerView != null) {
            if (!EditUtils.isListEmpty(editFxStickerClips)) {
                stickerView.setVisibility(View.VISIBLE);
                stickerView.setShow(true);
                stickerView.setEditClips(editFxStickerClips);
            } else {
                stickerView.setVisibility(View.GONE);
                stickerView.setShow(false);
            }
        }

        // The theme row's label is the current theme's name. With no current theme the row is
        // hidden.
        EditTheme editTheme = editVideoInfo.getEditInfoTheme().getCurrentEditTheme();
        if (themeView != null) {
            if (editTheme != null) {
                themeView.setVisibility(View.VISIBLE);
                themeView.setDescText(editTheme.getName());
                themeView.setShow(true);
            } else {
                themeView.setVisibility(View.GONE);
                themeView.setShow(false);
            }
        }

        clipView.setIndicatorVisible(false);

        adjustMusicLineHeight();

        // Transition markers are re-applied last, after the rows have their data.
        clipView.applyTransitions(editVideoInfo.getTransitionInfoList());
    }

    /**
     * The work is posted to areaVideo so its height has been measured. The music guide line is
     * then made visible and set 3 dp shorter than the video area.
     */
    private void adjustMusicLineHeight() {
        if (musicLineLayout != null) {
            areaVideo.post(new Runnable() {
                @Override
                public void run() {
                    musicLineLayout.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams lp = musicLineLayout.getLayoutParams();
                    lp.height = areaVideo.getHeight() - VideoUtils.dpToPx(3);
                    musicLineLayout.setLayoutParams(lp);
                }
            });
        }
    }

    /**
     * Builds clips from the selected videos off the main path, then inserts them into
     * editVideoInfo at selectedIndex and keeps theme head and tail clips in place. It commits the
     * task, saves a temp draft, rebuilds the positioner's timeline and scrolls to the insertion
     * point. selectedVideos is read by the same index as the built clips.
     */
    public void insertSelectedVideos(List<SelectVideo> selectedVideos) {
        new ClipFrameUtils(getClipList(), selectedVideos).buildClipsAsync(newSelectClips -> {
            // The callback can arrive after the fragment has left its host; in that case nothing
            // is changed.
            if (!attached) {
                return;
            }
            if (EditUtils.isListEmpty(newSelectClips)) {
                EmptyClipTip.show(getContext());
                return;
            }

            List<BClip> clips = editVideoInfo.getBClipList();
            // A local copy is adjusted, so the field keeps the index that was originally picked.
            int selectedIndex = this.selectedIndex;
            boolean addToEnd = false;
            if (!EditUtils.isListEmpty(clips)) {
                BClip firstClip = clips.get(0);
                BClip lastClip = null;
                if (selectedIndex == 0) {
                    // keep the theme's head clip in front
                    if (firstClip.getRoleInTheme() == 1) {
                        // For example, with a theme head clip at 0, index 0 becomes 1, so new
                        // clips go after the head.
                        selectedIndex += 1;
                    }
                }
                if (clips.size() > 1) {
                    lastClip = clips.get(clips.size() - 1);
                    // keep the theme's tail clip at the end
                    if (lastClip.getRoleInTheme() == 2) {
                        // Example with a theme tail clip and 4 clips. Index 4 drops to 3, which
                        // equals size minus 1, so addToEnd is set and each select-video entry goes
                        // before the list's last entry. Index 2 inserts before the tail without
                        // addToEnd.
                        if (selectedIndex == clips.size()) {
                            selectedIndex -= 1;
                        }
                        if (selectedIndex == clips.size() - 1) {
                            addToEnd = true;
                        }
                    }
                }
                // Inserting from the last new clip backwards at one fixed index keeps the picked
                // order. For example, A and B inserted at 1 into X, Y give X, A, B, Y.
                for (int i = newSelectClips.size() - 1; i >= 0; i--) {
                    BClip newClip = newSelectClips.get(i);
                    editVideoInfo.getEditVideoClip().insertBClipAtIndex(selectedIndex, newClip);
                    if (addToEnd) {
                        editVideoInfo.getSelectVideoList().add(editVideoInfo.getSelectVideoList().size() - 1, selectedVideos.get(i));
                    } else {
                        editVideoInfo.getSelectVideoList().add(selectedVideos.get(i));
                    }
                }
            }
            // The edit info is committed to the current task and saved as a temp draft before the
            // playbackPositioner and timeline are rebuilt from it.
            EditDataManager.getInstance().getCurrentTask().setEditVideoInfo(editVideoInfo);
            EditDataManager.getInstance().confirmCurrentTask();
            EditVideoDraftHelper.saveTempDraft(getContext(), editVideoInfo, getTimeline());
            // Every transition is tagged with role 4 while the theme has clips, and role 0
            // otherwise.
            boolean hasThemeTransition = !EditUtils.isListEmpty(editVideoInfo.getEditInfoTheme().getEditThemeClipList());
            if (!EditUtils.isListEmpty(editVideoInfo.getTransitionInfoList())) {
                for (TransitionInfo transitionInfo : editVideoInfo.getTransitionInfoList()) {
                    if (hasThemeTransition) {
                        transitionInfo.setRoleInTheme(4);
                    } else {
                        transitionInfo.setRoleInTheme(0);
                    }
                }
            }
            if (playbackPositioner != null) {
                // The positioner rebuilds its timeline from the updated edit info. The adapter is
                // then refreshed with rebuilt frames, because useInternal is true.
                playbackPositioner.buildTimelineWithOptions(editVideoInfo, true, 32);
                final int pos = selectedIndex;
                refreshTimeline(new Runnable() {
                    @Override
                    public void run() {
                        // After layout, scrolls so the divider in front of the clip at the
                        // insertion index sits at the screen centre. This is skipped when no clip
                        // exists at that index.
                        if (editVideoInfo.getEditVideoClip() == null || editVideoInfo.getEditVideoClip().getBClipAtIndex(pos) == null) {
                            return;
                        }
                        BClip bClip = timelineAdapter.getClips().get(pos);
                        // The target is the clip's x minus half the divider width. For example, x
                        // 1200 with divider 40 gives 1180, and then half the screen width is
                        // subtracted.
                        int targetPos = bClip.getPositionInRv().x - timelineAdapter.getDividerWidth() / 2;
                        clipView.smoothScrollToPos(targetPos - clipView.getHalfScreenWidth());
                        refreshAllViews();
                    }
                }, true);
            }
        });
    }

    /**
     * Makes sure a capture info object exists before merging the returned one into it. A null
     * result or a null edit info leaves everything unchanged.
     */
    private void updateCaptureInfo(@Nullable CaptureUsageInfo captureInfo) {
        if (editVideoInfo != null && captureInfo != null) {
            if (editVideoInfo.getCaptureUsageInfo() == null) {
                editVideoInfo.setCaptureUsageInfo(new CaptureUsageInfo());
            }
            editVideoInfo.updateCaptureUsageInfo(captureInfo);
        }
    }

    @Override
    public void onPlaybackStop() {
        if (clipView != null) {
            clipView.setVideoMode(2);
        }
    }

    @Override
    public void onSeek(long timeMs) {
        super.onSeek(timeMs);
        // Keeps the clip view's play-time marker in step with each seek, in ms.
        if (clipView != null) {
            clipView.setPlayingTime(timeMs);
        }
    }

    @Override
    public void onRange(long startTime, long endTime) {
        // A range selection moves both the stored seek time and the playbackPositioner to its start.
        lastSeekTime = startTime;
        if (playbackPositioner != null) {
            playbackPositioner.seekTo(startTime);
        }
    }

    /**
     * Progress arrives in microseconds, unlike the millisecond seek callbacks, and is passed to
     * the clip view unchanged.
     */
    @Override
    public void onProgress(long timeUs) {
        super.onProgress(timeUs);
        if (clipView != null) {
            clipView.onSeekStart(timeUs);
        }
    }

    /**
     * Adds up each clip's getDuration(true) and shows the total divided by 1000 (integer
     * division), formatted, after a label. The host then sets its switch visibility from the raw
     * total. For example, 3000 and 4500 give 7500, which is formatted as 7.
     */
    private void updateTotalTime() {
        if (totalTimeText != null && editorHost != null) {
            long totalDuration = 0;
            if (!EditUtils.isListEmpty(getClipList())) {
                for (BClip clip : getClipList()) {
                    totalDuration += clip.getDuration(true);
                }
            }
            String totalTime = getString(R.string.fragment_video_preview_time_all) + VideoUtils.formatDuration(totalDuration / 1000);
            totalTimeText.setText(totalTime);
            editorHost.updateSwitchVisibility(totalDuration);
        }
    }

    public View getTopView() {
        return this.topView;
    }

    public long getLastSeekTime() {
        return lastSeekTime;
    }

    private EditTabAdapter.OnTabClickListener createBottomTabListener() {
        return item -> {
            // Tabs act only while the playbackPositioner exists and is editable. Other taps are only
            // logged.
            if (playbackPositioner != null && playbackPositioner.isEditable()) {
                onBottomTabSelected(item.getTabType());
            } else {
                BLog.e("VideoPreviewFragment", "click bottom failed due nvsStreamingVideo null or timeline cannot support editable: " + playbackPositioner);
            }
        };
    }

    /**
     * Tab types 0 to 5 open theme, filter, caption, music, sticker and record in that order; any
     * other type does nothing.
     */
    private void onBottomTabSelected(int type) {
        switch (type) {
            case 0:
                openThemeTab();
                break;
            case 1:
                openFilterTab();
                break;
            case 2:
                openCaptionTab();
                break;
            case 3:
                openBgmTab();
                break;
            case 4:
                openStickerTab();
                break;
            case 5:
                openRecordTab();
                break;
            default:
                break;
        }
    }

    private void openThemeTab() {
        CommonReportParams.reportThemeClick();
        openThemeFragment(false);
    }

    /**
     * click is true when the theme row was tapped and false from the bottom tab. The clip view's
     * current horizontal scroll is passed along with it.
     */
    private void openThemeFragment(boolean click) {
        if (editorHost != null) {
            editorHost.showTheme(clipView.getxScrolled(), click);
        } else {
            BLog.e("VideoPreviewFragment", "failed add theme fragment without correspond activity");
        }
    }

    private void openFilterTab() {
        CommonReportParams.reportFilterClick();
        openFilterFragment(1);
    }

    private void openFilterFragment(int addLocation) {
        if (editorHost != null) {
            editorHost.showFilter(addLocation);
        } else {
            BLog.e("VideoPreviewFragment", "failed add filter fragment without correspond activity");
        }
    }

    private void openCaptionTab() {
        editorHost.showCaption(null);
        CommonReportParams.reportSubtitleClick();
    }

    private void openStickerTab() {
        CommonReportParams.reportStickerClick();
        openStickerFragment(null);
    }

    private void openStickerFragment(@Nullable EditFxStickerClip clip) {
        if (editorHost != null) {
            editorHost.showSticker(clip);
        } else {
            BLog.e("VideoPreviewFragment", "failed add sticker fragment without correspond activity");
        }
    }

    /**
     * Fast repeated taps are ignored. With no music in either the edit info or the host, the music
     * list opens for a result under request code 18. Otherwise the music editor opens at the time
     * under the timeline centre. The music click is reported in both cases.
     */
    private void openBgmTab() {
        if (EditUtils.isFastClick()) {
            return;
        }

        if (!hasMusic() && !hasActivityMusic()) {
            // 打开列表
            startActivityForResult(BgmListIntents.createIntent(getActivity()), 18);
            CommonReportParams.reportMusicListShow(1);
        } else {
            editorHost.showMusic(null, null, 0, clipView.getTimePositionMapper().timeAtPosition(clipView.getMiddlePositionInRv()));
        }
        CommonReportParams.reportMusicClick();
    }

    private void openRecordTab() {
        String[] permissions = {Manifest.permission.RECORD_AUDIO};
        // The record editor opens only after the RECORD_AUDIO request (code 19) finishes with
        // neither task.isCancelled() nor task.isFaulted() true. The continuation runs on the UI executor.
        PermissionHelper.requestPermissions(editorHost,
                permissions, 19,
                R.string.dialog_msg_request_record_permissions_for_record)
                .continueWith(new Continuation<Void, Object>() {
                    @Override
                    public Object then(Task<Void> task) throws Exception {
                        if (!task.isCancelled() && !task.isFaulted()) {
                            editorHost.showRecord(null);
                            CommonReportParams.reportRecordClick();
                        }
                        return null;
                    }
                }, TaskExecutors2.getUiExecutor());
    }

    /**
     * Opens the material chooser for a transition slot between clips; positions outside the clip
     * view's transition items are ignored. The slot decides which sides of the chooser can be
     * extended and which menu type is reported, and the timeline scrolls to the matching clip.
     */
    private void onTransitionClicked(int position) {
        List<RvObClipView.ViewTransitionItem> items = clipView.getViewTransitionInfoList();
        if (position < 0 || position >= items.size()) {
            return;
        }
        // The live window ignores taps while the chooser is open; onDismiss enables it again.
        editorHost.setLiveWindowEnabled(false);
        final boolean themeRole = ThemeUtils.isValidThemeRole(items.get(position).roleInTheme);
        boolean mLeftMaterialExtensible;
        boolean mRightMaterialExtensible;
        // With noAddMore, the left flag is false and the right true, with menu type 3. At the
        // first or last slot, the left is true and the right false. Otherwise both are true.
        // Without noAddMore, the menu type is 1 at slot 0, 2 at the last slot, and 3 in between.
        if (noAddMore) {
            mLeftMaterialExtensible = false;
            mRightMaterialExtensible = true;
        } else if (position == 0 || position == items.size() - 1) {
            mLeftMaterialExtensible = true;
            mRightMaterialExtensible = false;
        } else {
            mLeftMaterialExtensible = true;
            mRightMaterialExtensible = true;
        }
        int menuType = 1;
        if (noAddMore) {
            menuType = 3;
        } else {
            if (position == 0) {
                menuType = 1;
            } else if (position == items.size() - 1) {
                menuType = 2;
            } else {
                menuType = 3;
            }
        }

        List<BClip> clips = timelineAdapter.getClips();
        int scrollPos = -1;
        if (clips != null && position < clips.size()) {
            // With noAddMore, the target moves to the next clip, capped at the last one. With 5
            // clips, slot 2 becomes 3, and slots 3 and 4 both become 4. The shifted value also
            // becomes transitionIndex.
            if (noAddMore) {
                position++;
                if (position >= clips.size() - 1) {
                    position = clips.size() - 1;
                }
                scrollPos = clips.get(position).getPositionInRv().x - timelineAdapter.getDividerWidth() / 2;
            } else {
                scrollPos = clips.get(position).getPositionInRv().x - timelineAdapter.getDividerWidth() / 2;
            }
            clipView.smoothScrollToPos(scrollPos - clipView.getHalfScreenWidth());
        }

        final int transitionIndex = position;
        final int menu = menuType;

        // The chooser is sized from the bottom layout's height. newInstance takes the right flag
        // before the left flag.
        themeFragment = MaterialChooserDialog.newInstance(bottomLayout.getHeight(), mRightMaterialExtensible, mLeftMaterialExtensible);
        themeFragment.setListener2(new MaterialChooserDialog.MaterialChooserCallback() {
            @Override
            public void onClick(int choice) {
                // Choice 1 opens the video picker at this slot. Choices 2 and 3 build a black or
                // blank image path at the video size in the background and insert it as a clip.
                // Choice 4 opens the transition editor unless the slot has a theme role. result
                // records the action for the report.
                int result = 0;
                switch (choice) {
                    case 1:
                        result = 1;
                        showVideoPicker(transitionIndex);
                        break;
                    case 2:
                    case 3:
                        final Size videoSize = editVideoInfo.getEditNvsTimelineInfoBase().getVideoSize();
                        result = choice == 2 ? 3 : 4;
                        Task.callInBackground(new Callable<String>() {
                            @Override
                            public String call() throws Exception {
                                return buildPath();
                            }

                            public String buildPath() throws Exception {
                                if (choice == 2) {
                                    return PlaceholderImages.getBlackImagePath(videoSize.getWidth(), videoSize.getHeight());
                                } else {
                                    return PlaceholderImages.getBlankImagePath(videoSize.getWidth(), videoSize.getHeight());
                                }
                            }
                        }).continueWith(new Continuation<String, Object>() {
                            @Override
                            public Object then(Task<String> task) throws Exception {
                                // The image can finish after the fragment has left its host; then
                                // nothing is inserted. An empty path shows a failure toast
                                // instead.
                                if (!attached) {
                                    return null;
                                }
                                String path = task.getResult();
                                if (TextUtils.isEmpty(path)) {
                                    ToastHelper.showLong(getContext(), R.string.video_editor_mater_add_fail);
                                } else {
                                    // selectedIndex is set on the UI thread right before
                                    // insertion, so the placeholder lands at the tapped slot.
                                    selectedIndex = transitionIndex;
                                    List<SelectVideo> selectedVideos = new ArrayList<>();
                                    selectedVideos.add(new SelectVideo(path));
                                    insertSelectedVideos(selectedVideos);
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
                        break;
                    case 4:
                        if (themeRole) {
                            ToastHelper.showLong(getContext(), getString(R.string.video_editor_theme_not_support_transition));
                        } else {
                            // The transition editor is given the slot index minus one.
                            editorHost.showTransition(transitionIndex-1);
                            CommonReportParams.reportPreviewTransferClick();
                        }
                        result = 2;
                        break;
                    default:
                        break;
                }
                // After a non-theme transition choice, the chooser is dismissed 300 ms later, and
                // any earlier pending dismiss is removed first. After a theme-role toast it stays
                // open. Every other choice dismisses it at once.
                if (choice == 4) {
                    if (!themeRole) {
                        handler.removeCallbacks(hideThemeTipRunnable);
                        handler.postDelayed(hideThemeTipRunnable, 300);
                    }
                } else {
                    themeFragment.dismissWithAnimation();
                }
                CommonReportParams.reportAddMaterialClick(menu, result);
            }

            @Override
            public void onDismiss() {
                editorHost.setLiveWindowEnabled(true);
            }
        });
        themeFragment.show(getChildFragmentManager(), null);
        CommonReportParams.reportClipAddClick(menuType);
    }

    /**
     * Opens the clip editor for a tapped frame only when the frame index is in range and the
     * frame's clip has frames of its own.
     */
    private void onFrameClicked(int position) {
        if (timelineAdapter != null && timelineAdapter.getFrames2() != null) {
            List<BFrame> frames = timelineAdapter.getFrames2();
            if (position >= 0 && position < frames.size()) {
                BClip clip = frames.get(position).bClip;
                if (clip == null ||
                        EditUtils.isListEmpty(clip.getFramesInClip())) {
                    return;
                }
                editorHost.showClipEdit(false);
            }
        }
    }

    /**
     * Created with the fragment; onViewCreated replaces it if onDestroyView has cleared it.
     */
    private Handler handler = new Handler();
    private Runnable hideThemeTipRunnable = new Runnable() {
        @Override
        public void run() {
            if (themeFragment != null) {
                themeFragment.dismissWithAnimation();
            }
        }
    };

    /**
     * Rebuilds the timeline adapter from the edit info. useInternal true takes the clips from
     * getClipsForWidth(ClipFrameUtils.frameWidth), and false uses getClipList(). Seek handling stays
     * blocked from here until the post-layout step has placed the frames and refreshed the rows.
     * postAdapter runs last.
     */
    public void refreshTimeline(Runnable postAdapter, boolean useInternal) {
        if (editVideoInfo == null) {
            return;
        }
        clipView.setInterceptSeek(true);
        List<BClip> mClips;
        // The adapter is told whether the theme holds clips, whichever clip source is used.
        boolean hasThemeClip = !EditUtils.isListEmpty(editVideoInfo.getEditInfoTheme().getEditThemeClipList());
        if (useInternal) {
            mClips = ClipFrameUtils.updateFrames(getClipList(), ClipFrameUtils.frameWidth);
        } else {
            mClips = getClipList();
        }
        timelineAdapter.applyClips(mClips, hasThemeClip);
        clipView.setClips(timelineAdapter.getClips());
        VideoUtils.runAfterLayout(timelineRecycler, new ActionListener2() {
            @Override
            public void onAction() {
                // With noAddMore, transition items come from the frame dividers only. Otherwise
                // clipView gets the frames together with the first and last frame.
                if (noAddMore) {
                    clipView.setViewTransitionItemsByDivider(timelineAdapter.getFrames());
                } else {
                    clipView.setFrames(timelineAdapter.getFrames(), timelineAdapter.getFirstFrame(), timelineAdapter.getLastFrame());
                }
                refreshAllViews();
                clipView.setInterceptSeek(false);
                if (postAdapter != null) {
                    postAdapter.run();
                }
            }
        });
        // Total time is updated at once from getClipList(), without waiting for the layout pass.
        updateTotalTime();
    }
}
