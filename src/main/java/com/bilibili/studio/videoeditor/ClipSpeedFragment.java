/*
 * Lets the user pick a range inside the current clip with two handles and give it a new playback
 * speed, previews the result by splitting the live video track, and on confirm writes the split
 * and speed into a cloned clip list that is handed to editorCallback. Times come in two kinds:
 * "stand" times measured on the clip at its unscaled length, which the handle view reports, and
 * timeline times with speeds applied. The two map methods convert between them using the current
 * handles and both rates. onAttach and onViewCreated only set anything up when the activity's
 * timeline is ready, and initClipData records the baseline values. Each speed change or
 * restorePlayback rebuilds the preview through applySpeedToTrack, which compares against the last
 * applied values so that calls with nothing changed leave the track alone. While shown, the
 * fragment is the activity's playback listener, and finishEditing hands that role back.
 */
package com.bilibili.studio.videoeditor;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ActionListener2;
import app.player.EditUtils;
import app.player.ClipFrameUtils;
import app.player.EditDataManager;
import app.player.CommonReportParams;
import app.player.FrameListAdapter;
import app.player.PlaybackListener;
import app.player.ToastHelper;
import app.player.VideoUtils;

import com.alibaba.fastjson.JSON;
import com.bilibili.base.PreferenceStore;
import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.bean.BFrame;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterClip;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoClip;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.help.widget.RvObClipChooseView;
import com.bilibili.studio.videoeditor.help.widget.SpeedGrillView;
import com.bilibili.studio.videoeditor.nvsstreaming.NvsStreamingController;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoTrack;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class ClipSpeedFragment extends Fragment implements PlaybackListener {

    RecyclerView recyclerView;
    TextView allButton;
    RvObClipChooseView clipChooseView;
    FrameListAdapter clipAdapter;

    private VideoEditActivity editActivity;
    private NvsStreamingController streamingContext;
    private EditVideoInfo editVideoInfo;
    /**
     * Working copy taken in onAttach; confirmSpeedChange splits it and passes it to
     * editorCallback, while cancel never passes it on.
     */
    private EditVideoClip editVideoClip;

    /**
     * Clone of the selected clip; its playRate, trim points and duration stay at their values from
     * before this screen and serve as the baseline for every track rebuild.
     */
    private BClip currentClip;
    /**
     * Timeline position where the selected clip starts: the sum of getDuration(true) over the
     * clips before it. It is used as the base for every seek.
     */
    private long clipStartTime;
    /**
     * Sum of getDuration(false) over the clips before the selected one; currentClipEnd adds the
     * selected clip's own getDuration(false).
     */
    private long currentClipOffset;
    private long currentClipEnd;

    private static final String EXTRA_CLIP_INDEX = "clipIndex";
    private static final String SHOW_SPEED_DIALOG = "show_speed_dialog";

    /**
     * Bit flags in the int returned by splitBClip; a result of 3 means both the left and right
     * edges produced a new clip.
     */
    private static final int RIGHT_CHANGED = 2;
    private static final int LEFT_CHANGED = 1;

    /**
     * Index of the selected clip in the live track, looked up by id in initClipData and used for
     * every split and speed change.
     */
    private int clipIndex;

    /**
     * Timeline end of the range being played, not a length: both refreshPreview and
     * restorePlayback add a start offset before passing it to playRange as the end.
     */
    private long videoDuration;
    /**
     * Handle positions in stand time, read from clipChooseView only while playback is stopped.
     */
    private long handleLeftTime;
    private long handleRightTime;

    /**
     * Handles and speed last written to the track; hasSpeedChanged compares against them so an
     * unchanged selection does not split the track again.
     */
    private long lastHandleLeft;
    private long lastHandleRight;
    private float lastAppliedSpeed;

    private float editedSpeed = 1;
    private SpeedGrillView speedGrillView;

    ClipEditFragment editorCallback;
    /**
     * Cleared in onDestroyView so that delayed callbacks (runAfterLayout, track rebuilds) do
     * nothing once the view is gone.
     */
    boolean isViewActive;

    public static ClipSpeedFragment newInstance(int clipIndex) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_CLIP_INDEX, clipIndex);
        ClipSpeedFragment fragment = new ClipSpeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a VideoEditActivity, or this cast throws.
        this.editActivity = (VideoEditActivity) activity;
        // When the timeline is not ready, the streaming and edit fields stay null, and
        // onViewCreated skips all setup as well.
        if (isEditorReady()) {
            streamingContext = this.editActivity.getTimelineHelper();
            editVideoInfo = EditDataManager.getInstance().getCurrentTask().getEditVideoInfo();
            // The clip list is cloned so that speed edits stay local until confirmSpeedChange
            // hands them back.
            editVideoClip = editVideoInfo.getEditVideoClip().clone();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Routes progress, seek and range callbacks to this fragment while it is visible.
        editActivity.setPlayStatusListener(this);
        if (isEditorReady()) {
            // Seeks to the current position again so the preview frame refreshes on return.
            seekTo(streamingContext.getCurrentPosition());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bili_app_fragment_editor_clip_speed, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a ready timeline the layout stays inflated but no listeners or data are set up.
        if (isEditorReady()) {
            isViewActive = true;
            //视频轨
            recyclerView = (RecyclerView) view.findViewById(R.id.rv);
            setupRecyclerView(recyclerView);
            //时间轴
            clipChooseView = (RvObClipChooseView) view.findViewById(R.id.clip_choose_ob_view);
            // Stand time makes the handle view report positions on the clip's unscaled length,
            // which the mapping methods expect.
            clipChooseView.setUseStandTime(true);
            clipChooseView.setShowMiddleTime(false);
            clipChooseView.bindRecyclerView(recyclerView, clipAdapter);
            //播放
            clipChooseView.setOnVideoControlListener(editActivity);

            View cancelButton = view.findViewById(R.id.imv_bottom_cancel);
            View v_btn_done = view.findViewById(R.id.imv_bottom_done);
            TextView titleText = (TextView) view.findViewById(R.id.tv_bottom_title);
            titleText.setText(R.string.fragment_editor_clip_string_speed);
            cancelButton.setOnClickListener(v -> cancelSpeedChange());
            v_btn_done.setOnClickListener(v -> confirmSpeedChange());


            speedGrillView = (SpeedGrillView) view.findViewById(R.id.speedView);
            // Repeated reports of the same speed are ignored. A new one pauses playback, resets
            // the handle view's playback and schedules a preview rebuild.
            speedGrillView.setOnSpeedListener((progress) -> {
                if (progress != editedSpeed) {
                    showSpeedToast(progress);
                    editedSpeed = progress;
                    pauseVideo();
                    clipChooseView.resetPlayback();
                    // The rebuild is posted to run on a later main-thread pass, not inline;
                    // applySpeedToTrack only edits the track while streamingContext reports it is
                    // not playing.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshPreview();
                        }
                    });
                }
            });
            // The posted call runs after initClipData below has set editedSpeed to the clip's
            // current rate, so the selector shows that rate and not the default of 1.
            speedGrillView.post(()->{
                speedGrillView.setNowSelect(editedSpeed);

            });
            initClipData();

            allButton = (TextView) view.findViewById(R.id.tv_all);
            allButton.setOnClickListener(clickAllButton -> {
                //选中全部
                pauseVideo();
                // The Point packs the clip's left and right edges in the recycler as x and y;
                // snapping the handles there selects the whole clip.
                Point posInRv = currentClip.getPositionInRv();
                clipChooseView.showHandlesAt(posInRv.x, posInRv.y);
                allButton.setEnabled(false);
                allButton.setAlpha(0.5f);
                CommonReportParams.reportSpeedCtrlA();
            });

            clipChooseView.setOnHandleListener(new RvObClipChooseView.HandleListener() {
                @Override
                public void onHandle(float cursorPosition) {
                    Point posInRv = currentClip.getPositionInRv();
                    // The handles count as covering the whole clip when each one is within 10 px
                    // of its edge; the "all" button is then dimmed and disabled because it would
                    // change nothing.
                    if (Math.abs(posInRv.x - clipChooseView.getHandleLeftPosition()) <= 10 &&
                            Math.abs(posInRv.y - clipChooseView.getHandleRightPosition()) <= 10) {
                        allButton.setEnabled(false);
                        allButton.setAlpha(0.5f);
                    } else {
                        allButton.setEnabled(true);
                        allButton.setAlpha(1.0f);
                    }
                }
            });
            showSpeedRiskDialog(editVideoInfo);
            CommonReportParams.reportSpeedShow();
        }
    }

    /**
     * Warns only when the project has recording entries or sticker clips. Once the negative button
     * has been pressed, the stored flag turns false and the dialog is not shown again.
     */
    private void showSpeedRiskDialog(EditVideoInfo editInfo) {
        if (editInfo != null) {
            boolean isRecordInfoNotEmpty = !EditUtils.isListEmpty(editInfo.getRecordInfoList());
            boolean isEditFxStickerClipInfoNotEmpty = !EditUtils.isListEmpty(editInfo.getEditFxStickerClipList());
            if (isRecordInfoNotEmpty || isEditFxStickerClipInfoNotEmpty) {
                PreferenceStore mEditPreference = new PreferenceStore(this.getActivity().getApplicationContext());
                // The flag defaults to true, so the dialog shows until the user opts out.
                boolean showMessage = mEditPreference.getBoolean3(SHOW_SPEED_DIALOG, true);
                if (showMessage) {
                    new AlertDialog.Builder(this.getActivity())
                            .setMessage(this.getString(R.string.edit_speed_risk_dialog_message))
                            .setCancelable(true)
                            .setNegativeButton(this.getString(R.string.edit_risk_dialog_negative_btn_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    PreferenceStore mEditPreference = new PreferenceStore(ClipSpeedFragment.this.getActivity().getApplicationContext());
                                    mEditPreference.edit2().putBoolean(SHOW_SPEED_DIALOG, false).apply();
                                }
                            })
                            .setPositiveButton(this.getString(R.string.edit_risk_dialog_positive_btn_text), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
            }
        }
    }

    private void confirmSpeedChange() {
        // Pausing first keeps the handle times read below fixed.
        pauseVideo();
        BLog.e("ClipSpeedFragment", "onClickBtnDone clip play rate: " + currentClip.playRate + " edited playRate: " + editedSpeed);
        long tryCutLeftTime = clipChooseView.getHandleLeftTimeStand();
        long tryCutRightTime = clipChooseView.getHandleRightTimeStand();
        // The data model is changed only when the speed differs from the clip's original rate;
        // moving the handles alone leaves the clip list unsplit.
        if (editedSpeed != currentClip.playRate) {

            // Splits the working clip list at the stand-time handles; the current clip then
            // becomes the middle piece that gets the new rate.
            int split = editVideoClip.splitBClip(tryCutLeftTime, tryCutRightTime);
            BLog.e("ClipSpeedFragment", "on confirm split result:" + split + " duration: " +
                    currentClip.getDuration(true) + " : " + currentClip.getDuration(false) +
                    " left time: " + tryCutLeftTime + " right time: " + tryCutRightTime + " current clip index: " + this.editVideoClip.getCurrentBClipIndex());
            BClip bClipMiddle = editVideoClip.currentBClip();
            if (bClipMiddle == null) {
                BLog.e("ClipSpeedFragment", "wtf bClipMiddle is null! mEditVideoClip:" + JSON.toJSONString(editVideoClip));
            } else {
                bClipMiddle.playRate = editedSpeed;
                //分裂后处理特效
                if (editVideoInfo.getEditFxFilterInfo() != null) {
                    // When a left piece was cut off, the filter info is split at the middle
                    // piece's start position in the list.
                    if ((split & LEFT_CHANGED) > 0) {
                        long startPosition = EditUtil.getClipStartPosition(editVideoClip.getBClipList(), bClipMiddle);
                        editVideoInfo.getEditFxFilterInfo().split(bClipMiddle, startPosition);
                    }
                    // When a right piece was cut off, the filter info is also split at the start
                    // of the clip after the middle piece.
                    if ((split & RIGHT_CHANGED) > 0) {
                        BClip bClipBehindCurrent = editVideoClip.getBClipBehindCurrent();
                        if (bClipBehindCurrent != null) {
                            long startPosition = EditUtil.getClipStartPosition(editVideoClip.getBClipList(), bClipBehindCurrent);
                            editVideoInfo.getEditFxFilterInfo().split(bClipBehindCurrent, startPosition);
                        }
                    }
                }
            }
            // Frames are rebuilt for the whole list because the split changed the clip boundaries
            // and the speed changed the middle clip's length.
            List<BClip> bClipList = ClipFrameUtils.updateFrames(editVideoClip.getBClipList(), ClipFrameUtils.frameWidth);
            editVideoClip.setBClipList(bClipList);
            editVideoInfo.setEditVideoClip(editVideoClip);
            //更新editInfo
            editorCallback.setEditVideoInfo(editVideoInfo);
            editorCallback.setEditVideoClip(editVideoClip);
        }
        // The reported length is the selected stand range divided by the new speed and then by
        // 1000; for example, a 4,000,000 range at speed 2 gives 2000.
        CommonReportParams.reportClipSpeedBehave(1, editedSpeed, (long) ((tryCutRightTime - tryCutLeftTime) / editedSpeed / 1000));
        CommonReportParams.reportClipSpeedBehaveConfirm(editedSpeed, (long) ((tryCutRightTime - tryCutLeftTime) / editedSpeed / 1000));
        finishEditing();
    }

    private void cancelSpeedChange() {
        BLog.e("ClipSpeedFragment", "onClickBtnCancel");
        pauseVideo();
        CommonReportParams.reportSpeedCancel();
        // Cancel reports a zero speed and length and never writes editVideoClip or editVideoInfo
        // back to editorCallback.
        CommonReportParams.reportClipSpeedBehave(0, 0, 0);
        CommonReportParams.reportClipSpeedBehaveCancel();
        finishEditing();
    }

    private void finishEditing() {
        // Hands the playback listener back to editorCallback so it receives playback callbacks
        // again before the screen returns.
        editorCallback.applyEffects();
        editActivity.setPlayStatusListener(editorCallback);
        editActivity.backToClipSpeed();
    }

    @Override
    public void onDestroyView() {
        isViewActive = false;
        super.onDestroyView();
    }

    private void setupRecyclerView(RecyclerView rv) {
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        clipAdapter = new FrameListAdapter(rv, null);
        rv.setAdapter(clipAdapter);
    }

    private void initClipData() {
        editorCallback = editActivity.getClipEditFragment();
        // Cloned so that later track rebuilds always start from the clip's pre-edit trim and rate.
        currentClip = editVideoClip.currentBClip();
        if (currentClip != null) {
            currentClip = currentClip.clone();
            clipIndex = streamingContext.getVideoTrack().indexOfBClip(currentClip.id);
            long durationTmp = 0l;
            long standTimeTemp = 0;
            // Walks the list up to the selected clip, summing unscaled and speed-applied durations
            // separately. If the id is never found, both offsets stay 0.
            for (BClip bClipTmp : editVideoClip.getBClipList()) {
                if (!bClipTmp.id.equals(currentClip.id)) {
                    durationTmp += bClipTmp.getDuration(false);
                    standTimeTemp += bClipTmp.getDuration(true);
                    continue;
                } else {
                    currentClipOffset = durationTmp;
                    currentClipEnd = currentClipOffset + bClipTmp.getDuration(false);
                    clipStartTime = standTimeTemp;
                    break;
                }
            }
            seekTo(clipStartTime);
            // Both the edited and last-applied speeds start at the clip's rate, so hasSpeedChanged
            // is false until the user moves something.
            editedSpeed = currentClip.playRate;
            lastAppliedSpeed = editedSpeed;
            handleLeftTime = currentClipOffset;
            handleRightTime = currentClipEnd;
            lastHandleLeft = currentClipOffset;
            lastHandleRight = currentClipEnd;

            List<BClip> clipList = new ArrayList<BClip>();
            clipList.add(currentClip);
            // The recycler shows only this one clip, so handle positions map onto this clip alone.
            clipAdapter.setClips(buildClipList(clipList));
            // clipChooseView must be inited after the views ready
            VideoUtils.runAfterLayout(recyclerView, new ActionListener2() {
                @Override
                public void onAction() {
                    if (isViewActive) {
                        // Assumes the clip has at least one frame. The right handle goes at the
                        // last frame's position plus that frame's width (indicRight - indicLeft).
                        BFrame firstFrame = currentClip.getFramesInClip().get(0);
                        BFrame lastFrame = currentClip.getFramesInClip().get(currentClip.getFramesInClip().size() - 1);
                        clipChooseView.showHandlesAt(firstFrame.posInRv, lastFrame.posInRv + lastFrame.indicRight - lastFrame.indicLeft);
                        allButton.setAlpha(0.5f);
                        allButton.setEnabled(false);
                    }
                }
            });
        } else {
            BLog.e("ClipSpeedFragment", "wtf mCurrentBClip is null! mCurrentBClip:" + JSON.toJSONString(editVideoClip));
            // With no current clip, the screen leaves at once without setting up handles.
            editActivity.backToClipSpeed();
        }
    }

    private void refreshPreview() {
        // Playback starts only when the track was actually rebuilt.
        if (applySpeedToTrack()) {
            // Worked example: clipStartTime 10,000,000, rate 1, handles at 2,000,000 and
            // 6,000,000, new speed 2, clip length 8,000,000. The seek is 12,000,000 and the end is
            // 2,000,000 + 2,000,000 + 12,000,000 = 16,000,000, which plays from the left handle to
            // the end of the clip.
            long seekTime = (long) (clipStartTime + handleLeftTime / currentClip.playRate);
            this.videoDuration = (long)(((handleRightTime - handleLeftTime) / editedSpeed
                    + (currentClip.getDuration(false) - handleRightTime) / currentClip.playRate)) + seekTime;
            onProgress(seekTime);
            BLog.e("ClipSpeedFragment", "startTime: " + seekTime + " duration: " + this.videoDuration);
            playRange(seekTime, this.videoDuration);
        }
    }

    private boolean applySpeedToTrack() {
        if (isViewActive && streamingContext.getTimeline() != null) {
            NvsVideoTrack videoTrack = getVideoTrack();
            // The track is only rebuilt while paused, so the handle times read here match a
            // stopped playhead.
            if (!streamingContext.isPlaying()) {
                handleLeftTime = clipChooseView.getHandleLeftTimeStand();
                handleRightTime = clipChooseView.getHandleRightTimeStand();
                if (hasSpeedChanged()) {
                    // Rebuild step one: the clip at clipIndex, which may be the left piece of an
                    // earlier preview split, gets back the original trim points and rate.
                    NvsVideoClip trackClip = videoTrack.getClipByIndex(clipIndex);
                    if (trackClip == null) {
                        return false;
                    }
                    trackClip.changeTrimInPoint(currentClip.getStartTime(), true);
                    trackClip.changeTrimOutPoint(currentClip.getEndTime(), true);
                    trackClip.changeSpeed(currentClip.playRate, true);
                    //移除上次分裂产生的片段
                    int beBeforeIndex = clipIndex + 1;
                    NvsVideoClip beBehindClip = videoTrack.getClipByIndex(beBeforeIndex);
                    if (beBehindClip != null && beBehindClip.getAttachment("bclip_id") == null) {
                        videoTrack.removeClip(beBeforeIndex, true);
                    } else {
                        beBeforeIndex++;
                    }
                    NvsVideoClip beBehindBehindClip = videoTrack.getClipByIndex(beBeforeIndex);
                    if (beBehindBehindClip != null && beBehindBehindClip.getAttachment("bclip_id") == null) {
                        videoTrack.removeClip(beBeforeIndex, true);
                    }

                    //执行分裂操作
                    int splitIndex = clipIndex;
                    // Cuts at timeline positions; for example, with clipStartTime 10,000,000, rate
                    // 1 and handles at 2,000,000 and 6,000,000 of an 8,000,000 clip, the cuts fall
                    // at 12,000,000 and 16,000,000. After a left cut, splitIndex points at the
                    // middle piece.
                    if (handleLeftTime > 0) {
                        videoTrack.splitClip(splitIndex, clipStartTime + (long) (handleLeftTime / currentClip.playRate));
                        splitIndex++;
                    }
                    if (handleRightTime < currentClipEnd) {
                        videoTrack.splitClip(splitIndex, clipStartTime + (long) (handleRightTime / currentClip.playRate));
                    }
                    // The filter attachment of the first piece is copied onto the middle and right
                    // pieces so that the effects carry over the new boundaries.
                    EditFxFilterClip fxFilterClip = (EditFxFilterClip) trackClip.getAttachment("attachment_key_fx_filter");
                    // The clip at splitIndex is the selected middle piece, or the whole clip when
                    // no left cut was made, and it gets the edited speed.
                    NvsVideoClip leftClip = videoTrack.getClipByIndex(splitIndex);
                    if (leftClip != null) {
                        leftClip.changeSpeed(editedSpeed, true);
                        streamingContext.getVideoTrack().applyFilterClip(leftClip, fxFilterClip);
                    }
                    splitIndex++;
                    // A right piece exists only when a right cut was made; it keeps the clip's
                    // original rate.
                    NvsVideoClip rightClip = handleRightTime < currentClipEnd ? videoTrack.getClipByIndex(splitIndex) : null;
                    if (rightClip != null) {
                        rightClip.changeSpeed(currentClip.playRate, true);
                        streamingContext.getVideoTrack().applyFilterClip(rightClip, fxFilterClip);
                    }
                    isFxFilterReady();
                    // Recording the applied state makes the next call a no-op until the speed or
                    // the handles change.
                    lastAppliedSpeed = editedSpeed;
                    lastHandleLeft = handleLeftTime;
                    lastHandleRight = handleRightTime;
                    return true;
                } else {
                    lastAppliedSpeed = editedSpeed;
                    lastHandleLeft = handleLeftTime;
                    lastHandleRight = handleRightTime;
                }
            }
        } else {
            BLog.e("ClipSpeedFragment", "failed play video live:" + isViewActive + " time line: " + streamingContext.getTimeline());
        }
        return false;
    }

    private boolean hasSpeedChanged() {
        // Floats are compared exactly, so any change of the selector value triggers a rebuild.
        return lastAppliedSpeed != editedSpeed || lastHandleLeft != handleLeftTime || lastHandleRight != handleRightTime;
    }

    public void restorePlayback() {
        pauseVideo();
        applySpeedToTrack();
        // Resumes from the current playhead unless it is within 100,000 of the clip's timeline
        // end.
        long startTime = streamingContext.getCurrentPosition();
        // mapToOriginalTime of the full clip length gives the clip's length on the timeline with
        // the preview speeds applied; adding clipStartTime gives its end.
        this.videoDuration = mapToOriginalTime(currentClip.getDuration(false),
                handleLeftTime, handleRightTime, currentClip.playRate, editedSpeed) + this.clipStartTime;
        // restart from the clip start when less than 100 ms are left
        if (this.videoDuration - startTime < 100000L) {
            startTime = this.clipStartTime;
        }
        this.onProgress(startTime);
        playRange(startTime, this.videoDuration);
    }

    @Override
    public void onProgress(long currentPosition) {
        // The position is made local to the clip, then mapped back to stand time so the handle
        // view's cursor lines up with unscaled frames.
        long stanadTime = currentPosition - clipStartTime;
        long floatingTime = mapToTimelineTime(stanadTime, handleLeftTime, handleRightTime,
                currentClip.playRate, editedSpeed);
        BLog.e("ClipSpeedFragment", "startTime: " + stanadTime);
        if (clipChooseView != null) {
            clipChooseView.seekTo(floatingTime);
        }
    }

    @Override
    public void onSeek(long seek) {
        // Mode 1 is set on seeks and mode 2 when playback starts.
        clipChooseView.setVideoMode(1);
        long floatingPosition = mapToTimelineTime((seek - clipStartTime), this.handleLeftTime,
                this.handleRightTime, this.currentClip.playRate, this.editedSpeed);
        if (clipChooseView != null) {
            clipChooseView.setPlayingTime(floatingPosition);
        }
    }

    @Override
    public void onRange(long startTimeStand, long endTimeStand) {
        // The handle view reports stand time, so it is converted to a timeline position before
        // seeking.
        long startPosition = mapToOriginalTime(startTimeStand, handleLeftTime, handleRightTime,
                currentClip.playRate, editedSpeed) + clipStartTime;
        seekTo(startPosition);
    }

    @Override
    public void onPlaybackStart() {
        if (clipChooseView != null) {
            clipChooseView.setVideoMode(2);
        }
    }

    @Override
    public void onPlaybackStop() {

    }

    @Override
    public void onEnd() {
        if (clipChooseView != null) {
            // Parks the cursor on the right handle, where previews started by refreshPreview
            // finish their selected range.
            clipChooseView.setPlayingTime(handleRightTime);
        }
    }

    // converts a time on the unscaled clip into a timeline time with the edited speed applied to the selected range
    private long mapToOriginalTime(long standTime, long leftCutTime, long rightCutTime, float nowPlayRate, float editPlayRate) {
        long originalTime = standTime;
        // With both rates at 1, the mapping is the identity.
        if (nowPlayRate != 1 || editPlayRate != 1) {
            // Worked example: rate 1, speed 2, handles 2,000,000 and 6,000,000. Stand time
            // 4,000,000 maps to 2,000,000 + 1,000,000 = 3,000,000, and stand time 8,000,000 maps
            // to 4,000,000 + 2,000,000 = 6,000,000.
            if (standTime <= leftCutTime) {
                originalTime = (long) (standTime / nowPlayRate);
            } else if (standTime >= rightCutTime) {
                // For a time after the range, the part outside the handles is scaled by the
                // original rate and the whole range is scaled by the edited speed.
                originalTime = (long) ((standTime - rightCutTime + leftCutTime) / nowPlayRate + (rightCutTime - leftCutTime) / editPlayRate);
            } else {
                originalTime = (long) (leftCutTime / nowPlayRate + (standTime - leftCutTime) / editPlayRate);
            }
        }
        return originalTime;
    }

    // inverse of mapToOriginalTime: converts a timeline time back to a time on the unscaled clip
    private long mapToTimelineTime(long standTime, long leftCutTime, long rightCutTime, float nowPlayRate, float editPlayRate) {
        long floatingTime = standTime;
        if (nowPlayRate != 1 || editPlayRate != 1) {
            // Timeline positions of the two handles; with rate 1, speed 2 and handles 2,000,000
            // and 6,000,000 they are 2,000,000 and 4,000,000.
            long floatingLeftTime = (long) (leftCutTime / nowPlayRate);
            long floatingRightTime = (long) (leftCutTime / nowPlayRate + (rightCutTime - leftCutTime) / editPlayRate);
            if (standTime <= floatingLeftTime) {
                floatingTime = (long) (standTime * nowPlayRate);
            } else if (standTime >= floatingRightTime) {
                // Continuing the example, timeline 6,000,000 maps to 6,000,000 + 2,000,000 =
                // 8,000,000, and timeline 3,000,000 falls in the middle branch and maps to
                // 4,000,000.
                floatingTime = (long) (rightCutTime + (standTime - floatingRightTime) * nowPlayRate);
            } else {
                floatingTime = (long) ((standTime - floatingLeftTime) * editPlayRate + leftCutTime);
            }
        }
        return floatingTime;
    }

    private void playRange(long start, long end) {
        editActivity.seekPlayback(start, end);
    }

    private void pauseVideo() {
        // Pausing goes through the activity, which owns playback.
        editActivity.onPause2();
    }

    private NvsVideoTrack getVideoTrack() {
        return streamingContext.getNvsVideoTrack();
    }

    private boolean isFxFilterReady() {
        return editorCallback != null ? editorCallback.isEditorReady() : false;
    }

    private void seekTo(long time) {
        streamingContext.seekTo(time);
    }

    protected boolean isEditorReady() {
        // Fragment setup depends on this; it is false before attach or when the activity's
        // timeline is not built.
        return editActivity != null ? editActivity.isTimelineReady() : false;
    }

    private void showSpeedToast(float progress) {
        // The toast appears only when the selector lands exactly on 8.
        if (progress == 8f) {
            ToastHelper.showLong(getContext(), R.string.video_editor_speed_rate_eight_toast);
        }
    }

    private List<BClip> buildClipList(List<BClip> bClipList) {
        // Builds recycler frames for the given clips at a scale of 1.0, so the frame strip
        // reflects the clip's unscaled length.
        return ClipFrameUtils.updateFramesWithScale(bClipList, ClipFrameUtils.frameWidth, 1.0f);
    }
}
