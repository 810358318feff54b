/*
 * Runs the picture-ratio editing screen. It shows a bottom bar with cancel and done, a child
 * PictureRatioFragment that edits the ratio and the per-clip 2D transform, and a horizontal
 * filmstrip of clips bound to a scrub overlay. initRatioInfo snapshots the stored ratio and
 * transform lists when the view is created. Whenever the playhead settles, onRangeChanged seeks,
 * and updateTransformFx hands the child the Transform2DFxInfo whose bClipId matches the clip under
 * the playhead, creating one if needed. Cancel writes initialTransforms back onto the video track
 * and cancels the edit task; done stores the ratio, the working transform list and the fill mode
 * into the EditVideoInfo and commits the task.
 */
package com.bilibili.studio.videoeditor.ms.picture;

import app.player.EditDataManager;
import android.content.Context;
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

import app.player.CommonReportParams;
import app.player.ActionListener2;
import app.player.EditUtils;
import app.player.VideoUtils;
import app.player.FrameListAdapter;
import app.player.TrackDecorUtils;

import com.bilibili.studio.videoeditor.BaseEditorFragment;
import com.bilibili.studio.videoeditor.EditUtil;
import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.VideoEditActivity;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.help.widget.FrameMarkDecoration;
import com.bilibili.studio.videoeditor.help.widget.RvObClipView;
import com.bilibili.studio.videoeditor.nvsstreaming.EditNvsVideoTrack;
import com.bilibili.studio.videoeditor.nvsstreaming.NvsStreamingController;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoTrack;

import java.util.List;

import tv.danmaku.android.log.BLog;

public class PictureRatioFragment2 extends BaseEditorFragment {

    /**
     * Host activity, set by a cast in onAttach, so attaching this fragment to any other activity
     * type throws ClassCastException; both bottom-bar handlers use it to go back to the ratio
     * screen.
     */
    private VideoEditActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (VideoEditActivity) context;
    }

    /**
     * Working list of per-clip transforms, matched to clips by bClipId; updateTransformFx appends
     * to it, saveTransform replaces entries in it, and onDoneClick stores it into the
     * EditVideoInfo.
     */
    private List<Transform2DFxInfo> transformList;
    /**
     * List taken from getTransform2DFxInfoList at start, kept apart from transformList so
     * onCancelClick can push it back onto the track.
     */
    private List<Transform2DFxInfo> initialTransforms;
    /**
     * Entry of transformList for the clip under the playhead, as last handed to the child
     * fragment.
     */
    private Transform2DFxInfo currentTransform;
    private PictureRatioFragment containerFragment;
    /**
     * Ratio being edited; initialRatio is cloned from it in initRatioInfo after width and height
     * are filled in, so both start with equal values.
     */
    private PictureRatioInfo currentRatio;
    private PictureRatioInfo initialRatio;

    public static PictureRatioFragment2 newInstance() {
        return new PictureRatioFragment2();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(EditorResources.LayoutRes2.bili_app_fragment_upper_editor_picture_ratio_container, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run first, since updateTransformFx and the cancel and done handlers read the lists
        // and ratios it fills.
        initRatioInfo();

        view.findViewById(EditorResources.IdRes2.imv_bottom_cancel).setOnClickListener(view1 -> onCancelClick());
        view.findViewById(EditorResources.IdRes2.imv_bottom_done).setOnClickListener(view1 -> onDoneClick());
        ((TextView) view.findViewById(EditorResources.IdRes2.tv_bottom_title)).setText(EditorResources.Str.video_editor_picture_ratio);

        containerFragment = PictureRatioFragment.newInstance();
        // commitNow attaches the child synchronously, so containerFragment is live before the
        // filmstrip's after-layout callback reaches setTransformInfo through onRangeChanged.
        getChildFragmentManager().beginTransaction().replace(EditorResources.IdRes2.content, containerFragment).commitNowAllowingStateLoss();

        recyclerView = (RecyclerView) view.findViewById(EditorResources.IdRes2.rv);
        clipView = (RvObClipView) view.findViewById(EditorResources.IdRes2.ob_clip_view);

        // recyclerView and clipView have to be assigned before this call, because
        // setupRecyclerView dereferences both.
        setupRecyclerView();
        clipView.bind(recyclerView, adapter);
    }

    @Override
    public void resetVideoMode() {
        // clipView stays null until onViewCreated assigns it, so this and the other playback
        // callbacks do nothing before then.
        if (clipView != null) {
            clipView.setVideoMode(2);
        }
    }

    private RecyclerView recyclerView;
    private RvObClipView clipView;
    @Override
    public void setPlayingTime(long clipPos) {
        if (clipView != null) {
            clipView.setPlayingTime(clipPos);
        }
    }

    @Override
    public void onTimeChanged(long timelinePos) {
        super.onTimeChanged(timelinePos);
        if (clipView != null) {
            clipView.onSeekStart(timelinePos);
        }
    }

    /**
     * actualStart is not read; the seek uses timeline time, and then the transform for the clip
     * now under the playhead is selected.
     */
    @Override
    public void onRangeChanged(long actualStart, long timelinePos) {
        playbackPositioner.seekTo(timelinePos);
        updateTransformFx();
    }

    /**
     * Does nothing when no clip is under the playhead; a clip whose bclip_id attachment is empty
     * is logged and skipped.
     */
    void updateTransformFx() {
        NvsVideoClip videoClip = getCurrentClip();
        if (videoClip != null) {
            String bClipId = (String) videoClip.getAttachment("bclip_id");
            if (TextUtils.isEmpty(bClipId)) {
                BLog.e("VideoPictureRatioFragment", "bClipId==null");
                return;
            }
            boolean defFx = false;
            if (EditUtils.isListNotEmpty(transformList)) {
                for (Transform2DFxInfo fxInfo : transformList) {
                    if (bClipId.equals(fxInfo.bClipId)) {
                        defFx = true;
                        // The child is notified only when the clip changes, so repeated seeks
                        // inside one clip do not re-send its transform. Because the match is by
                        // bClipId, currentTransform keeps the older object if saveTransform has
                        // since swapped in a new entry for that clip.
                        if (currentTransform != null && currentTransform.bClipId != null) {
                            if (!currentTransform.bClipId.equals(fxInfo.bClipId)) {
                                currentTransform = fxInfo;
                                containerFragment.setTransformInfo(currentTransform);
                            }
                        } else {
                            currentTransform = fxInfo;
                            containerFragment.setTransformInfo(currentTransform);
                        }
                        break;
                    }
                }
            }

            // With no entry for this clip, a default Transform2DFxInfo is created, appended and
            // sent to the child; for example, the first seek into a clip with no stored transform
            // adds one list entry.
            if (!defFx) {
                currentTransform = new Transform2DFxInfo();
                currentTransform.bClipId = bClipId;
                transformList.add(currentTransform);
                containerFragment.setTransformInfo(currentTransform);
            }
        }
    }

    /**
     * Starts from a new PictureRatioInfo when none is stored; otherwise edits start from clone()
     * of the stored ratio.
     */
    void initRatioInfo() {
        EditVideoInfo editVideoInfo = getEditVideoInfo();

        if (editVideoInfo.getPictureRatioInfo() == null) {
            currentRatio = new PictureRatioInfo();
        } else {
            currentRatio = editVideoInfo.getPictureRatioInfo().clone();
        }
        // Width and height always come from the timeline's current video size, overriding whatever
        // the stored ratio held.
        currentRatio.width = editVideoInfo.getEditNvsTimelineInfoBase().getVideoSize().getWidth();
        currentRatio.height = editVideoInfo.getEditNvsTimelineInfoBase().getVideoSize().getHeight();

        initialRatio = currentRatio.clone();

        // The two lists come from separate getters; edits go only into transformList.
        initialTransforms = editVideoInfo.getTransform2DFxInfoList();
        transformList = editVideoInfo.getTransform2DFxInfoListClone();
    }

    void onCancelClick() {
        // Runs only if the ratio changed during the session, and picks the child call from
        // currentRatio.ratio: 0 goes to checkRatioChanged, while any other value, say 2, goes to
        // setRatio(false, 2) followed by applyRatio(2).
        if (currentRatio.ratio != initialRatio.ratio) {
            if (currentRatio.ratio == 0) {
                containerFragment.checkRatioChanged();
            } else {
                containerFragment.setRatio(false, currentRatio.ratio);
                containerFragment.applyRatio(currentRatio.ratio);
            }
        }

        // Transforms are restored on the track before the task is cancelled and the screen is
        // left; the fill mode is saved through the child in between.
        EditUtil.updateTrackTransform2D(getVideoTrack(), initialTransforms);

        containerFragment.saveFillMode();
        EditDataManager.getInstance().cancelCurrentTask();
        activity.backToPictureRatio();

        CommonReportParams.reportRatioCancelClick();
    }

    void onDoneClick() {
        //Transform2D Fx entrance to editVideoInfo
        EditVideoInfo editVideoInfo = getEditVideoInfo();
        // Stores the object held in initialRatio, which is the same object getInitialRatioInfo
        // returns.
        editVideoInfo.setPictureRatioInfo(initialRatio);
        editVideoInfo.setTransform2DFxInfoList(transformList);

        editVideoInfo.setTimeLineFillMode(containerFragment.getFillMode());
        // The edited flag is only set here, never cleared. A nonzero ratio is enough, and so is
        // any transform entry, including a default one that updateTransformFx added on a seek.
        if (initialRatio.ratio != 0 || EditUtils.isListNotEmpty(editVideoInfo.getTransform2DFxInfoList())) {
            editVideoInfo.setIsEdited(true);
        }

        //commit the task
        EditDataManager.getInstance().confirmAndStartNewTask();
        // A fill mode equal to 26505 is reported as "1" and any other as "2"; scaled and panned
        // are read from the child fragment.
        CommonReportParams.reportRatioConfirmClick(containerFragment.getCurrentRatioName(), editVideoInfo.getTimeLineFillMode() == 26505 ? "1" : "2", containerFragment.scaled, containerFragment.panned);

        activity.backToPictureRatio();
    }

    private FrameListAdapter adapter;
    /**
     * Builds a horizontal filmstrip with item animations off. The clip list and the initial seek
     * are set up only when the edit info has a bclip list; the decoration and overlay binding
     * happen either way.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        TrackDecorUtils.disableItemAnimations(recyclerView);
        adapter = new FrameListAdapter(recyclerView, null);
        recyclerView.setAdapter(adapter);
        if (editVideoInfo.getEditVideoClip().getBClipList() != null) {
            adapter.setTrimmed(true);
            adapter.setClips(getClipList());
            VideoUtils.runAfterLayout(recyclerView, new ActionListener2() {
                @Override
                public void onAction() {
                    clipView.setVisibility(View.VISIBLE);
                    clipView.setOnVideoControlListener(editorHost);
                    clipView.setVideoMode(2);

                    long timelinePos = editorHost.getTimelineHelper().getCurrentPosition();
                    if (timelinePos > 0) {
                        // Centres the playhead on screen: if timeToPos gives 1500 and the screen
                        // is 1080 pixels wide, the scroll target is 1500 - 540 = 960.
                        int x = clipView.timeToPos(timelinePos) - VideoUtils.getScreenWidth(getContext()) / 2;
                        clipView.scrollToPos(x);

                        // The timeline position is converted to standard time against the bclip
                        // list before both values go to onRangeChanged.
                        long actualPos = EditUtil.toStandardTime(timelinePos, editVideoInfo.getBClipList());
                        onRangeChanged(actualPos, timelinePos);
                    } else {
                        // At position 0 or below, the preview seeks to 0 so that the first clip's
                        // transform is selected.
                        seekTo(0);
                        onRangeChanged(0, 0);
                    }
                }
            });
        }

        recyclerView.addItemDecoration(new FrameMarkDecoration(getContext(), clipView, adapter));
        clipView.bind(recyclerView, adapter);
        clipView.setBgCoverColor(EditorResources.ColorRes2.video_editor_theme_pink);
        clipView.setShowWhiteBorder(true);
        clipView.setClips(adapter.getClips());
    }

    public EditVideoInfo getEditVideoInfo() {
        return editVideoInfo;
    }

    public List<Transform2DFxInfo> getTransformList() {
        return transformList;
    }

    /**
     * Walks the track's clips in order and returns the first whose range holds the playhead. With
     * clips spanning 0–2 s and 2–5 s, a position of 2 s returns the second clip, and so does 5 s,
     * because that clip is last. Returns null without logging when there is no edit track, and
     * with a log line when the NvsVideoTrack is null or no clip matches.
     */
    public NvsVideoClip getCurrentClip() {
        NvsVideoClip nvsVideoClip = null;
        if (getEditVideoTrack() == null) {
            return nvsVideoClip;
        }

        long time = getCurrentPosition();
        NvsVideoTrack track = getEditVideoTrack().getTrack();
        if (track != null) {
            for (int i = 0; i < track.getClipCount(); i++) {
                nvsVideoClip = track.getClipByIndex(i);
                // The out point is exclusive except for the last clip, so at a shared boundary the later clip wins.
                if (time >= nvsVideoClip.getInPoint() && (time < nvsVideoClip.getOutPoint() || (i == track.getClipCount() - 1 && time == nvsVideoClip.getOutPoint()))) {
                    return nvsVideoClip;
                }
            }
        }

        BLog.e("VideoPictureRatioFragment", "getCurrNvsVideoClip NvsVideoClip==NULL");
        return null;
    }

    /**
     * Applies the transform values to the clip under the playhead, then seeks to the same position
     * so the preview frame is rendered again with them; nothing happens if no clip is there.
     */
    public void updateTransform(Transform2DFxInfo fxInfo) {
        NvsVideoClip videoClip = getCurrentClip();
        if (videoClip == null) {
            BLog.e("VideoPictureRatioFragment", "updateTransform2DFx nvsVideoClip==null");
            return;
        }
        EditUtil.setTransform2DFx(videoClip, fxInfo.scaleValueX, fxInfo.scaleValueY, fxInfo.rotateAngle, fxInfo.transX, fxInfo.transY);
        seekTo(getCurrentPosition());
    }

    public NvsVideoTrack getVideoTrack() {
        EditNvsVideoTrack videoTrack = getEditVideoTrack();
        return videoTrack != null ? videoTrack.getTrack() : null;
    }

    /**
     * Same effect call as updateTransform but for the given clip and without the seek, so the
     * preview is not refreshed here.
     */
    public void updateTransformForClip(Transform2DFxInfo fxInfo, NvsVideoClip nvsVideoClip) {
        if (nvsVideoClip == null) {
            BLog.e("VideoPictureRatioFragment", "updateTransform2DFx nvsVideoClip==null");
            return;
        }
        EditUtil.setTransform2DFx(nvsVideoClip, fxInfo.scaleValueX, fxInfo.scaleValueY, fxInfo.rotateAngle, fxInfo.transX, fxInfo.transY);
    }

    /**
     * Replaces the first entry with the same bClipId by the given object, or adds it if there is
     * none; a null argument or an empty bClipId is ignored. The entry moves to the end, so with
     * entries A, B, C, saving a new B leaves A, C, B.
     */
    public void saveTransform(Transform2DFxInfo transform2DFxInfo) {
        if (transform2DFxInfo == null || TextUtils.isEmpty(transform2DFxInfo.bClipId)) {
            return;
        }
        Transform2DFxInfo info = null;
        for (Transform2DFxInfo fxInfo : transformList) {
            if (transform2DFxInfo.bClipId.equals(fxInfo.bClipId)) {
                info = fxInfo;
                break;
            }
        }
        if (info != null)
            transformList.remove(info);
        transformList.add(transform2DFxInfo);
    }

    public Transform2DFxInfo getCurrentTransform() {
        return currentTransform;
    }

    public NvsStreamingController getTimelineHelper() {
        return playbackPositioner;
    }

    public PictureRatioInfo getRatioInfo() {
        return currentRatio;
    }

    public PictureRatioInfo getInitialRatioInfo() {
        return initialRatio;
    }
}
