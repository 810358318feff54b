/*
 * Picture editing panel for the timeline clip under the playhead, with a two-tab pager for
 * rotation and scene effects. When the view is created, it takes the clip editor from the host
 * activity and snapshots the scene list, the playhead and the clip rotation. It also finds or
 * creates the transform info for the clip's id. Cancel restores the snapshotted rotation and
 * scene. Done writes the tabs' results into the shared edit info. Both then seek back to the saved
 * playhead and return to the picture view. Public helpers give other code the clip range, seeking,
 * range playback and transform application.
 */
package com.bilibili.studio.videoeditor;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.EditUtils;
import app.player.CommonReportParams;
import app.player.PlaybackListener;

import com.bilibili.studio.videoeditor.editor.editdata.EditVideoClip;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.ms.picture.PictureRotateFragment;
import com.bilibili.studio.videoeditor.ms.picture.SceneFragment;
import com.bilibili.studio.videoeditor.ms.picture.SceneFxInfo;
import com.bilibili.studio.videoeditor.ms.picture.Transform2DFxInfo;
import com.bilibili.studio.videoeditor.nvsstreaming.EditNvsVideoTrack;
import com.bilibili.studio.videoeditor.nvsstreaming.NvsStreamingController;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoTrack;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.widget.PagerSlidingTabStrip;

public class PictureEditFragment extends Fragment {

    /**
     * Clip editor from the host activity and the source of playback, the track and the shared edit
     * info. It is set in onViewCreated, so the helpers below work only after the view exists.
     */
    private ClipEditFragment controller;

    /**
     * Transform for the current clip: either the matching entry from the edit info's list, or a
     * new object that carries only the clip id.
     */
    private Transform2DFxInfo transformInfo;
    /**
     * Clone of transformInfo, taken once when the view is created.
     */
    private Transform2DFxInfo backupTransformInfo;

    /**
     * Filled by getSceneFxInfos from the edit info's scene list clone; cancel restores from this
     * snapshot.
     */
    private List<SceneFxInfo> sceneFxInfos;

    private PictureRotateFragment rotateFragment;
    private SceneFragment sceneFragment;

    private ViewPager viewPager;
    private VideoEditActivity editActivity;

    /**
     * Playhead time when the panel opened; cancel and done both seek back here.
     */
    private long savedPosition;
    private View playButton;
    /**
     * Rotation of the current clip when the panel opened; cancel compares it with the clip's
     * rotation at that moment. It stays 0 when there is no current clip.
     */
    private int rotation;

    public static PictureEditFragment newInstance() {
        return new PictureEditFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be VideoEditActivity; any other host makes this cast throw.
        editActivity = (VideoEditActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(EditorResources.Layout.bili_app_fragment_upper_editor_picture, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        controller = editActivity.getClipEditFragment();
        // The scene list and playhead are captured here, before either tab can change them, so
        // cancel has a baseline.
        sceneFxInfos = getSceneFxInfos();
        savedPosition = getPlayheadTime();

        List<Transform2DFxInfo> transform2DFxInfos = getEditInfo().getTransform2DFxInfoList();

        NvsVideoClip nvsVideoClip = getCurrentClip();
        if (nvsVideoClip != null) {
            // The id comes from the clip's "bclip_id" attachment and links the timeline clip to
            // entries in the edit info.
            String bClipId = (String) nvsVideoClip.getAttachment("bclip_id");

            if (TextUtils.isEmpty(bClipId)) {
                BLog.e("VideoPictureFragment", "bClipId==null");
            } else {
                transformInfo = new Transform2DFxInfo();
                transformInfo.bClipId = bClipId;

                // The first stored entry with the same id replaces the blank info, so earlier
                // edits to this clip are kept.
                if (EditUtils.isListNotEmpty(transform2DFxInfos)) {
                    for (Transform2DFxInfo transform2DFxInfo : transform2DFxInfos) {
                        if (bClipId.equals(transform2DFxInfo.bClipId)) {
                            transformInfo = transform2DFxInfo;
                            break;
                        }
                    }
                }
            }

            backupTransformInfo = transformInfo.clone();

            view.findViewById(EditorResources.Id.imv_bottom_cancel).setOnClickListener(v -> onCancel());

            view.findViewById(EditorResources.Id.imv_bottom_done).setOnClickListener(v -> onDone());

            TextView titleView = view.findViewById(EditorResources.Id.tv_bottom_title);
            titleView.setText(EditorResources.Str.fragment_editor_clip_string_picture);

            PagerSlidingTabStrip tab_strip = view.findViewById(EditorResources.Id.tab_strip);
            viewPager = view.findViewById(EditorResources.Id.vp);
            List<Fragment> fragments = new ArrayList<>();
            rotateFragment = PictureRotateFragment.newInstance();
            sceneFragment = SceneFragment.newInstance();
            fragments.add(rotateFragment);
            fragments.add(sceneFragment);
            PictureEditPagerAdapter viewPagerAdapter = new PictureEditPagerAdapter(getActivity(),
                    getChildFragmentManager(), fragments);
            viewPager.setAdapter(viewPagerAdapter);
            // A limit of 3 is more than the two pages, so both tabs stay alive and keep their
            // state when the user switches between them.
            viewPager.setOffscreenPageLimit(3);
            tab_strip.setViewPager(viewPager);
            tab_strip.setOnTabClickListener(new PagerSlidingTabStrip.OnTabClickListener() {
                @Override
                public void onTabClick(int i) {
                    onHiddenChanged(false);
                    // Index 0 is the rotate tab and 1 is the scene tab; a click only reports the
                    // matching click event.
                    switch (i) {
                        case 0:
                            //旋转
                            CommonReportParams.reportClipSceneRotateClick();
                            break;
                        case 1:
                            //镜头
                            CommonReportParams.reportClipSceneLensClick();
                            break;
                    }
                }
            });

            playButton = editActivity.getPlayButton();
            // Takes over the activity's play button; onDestroyView calls initPlayButton to hand it
            // back.
            playButton.setOnClickListener(playClickListener);

            EditVideoClip editVideoClip = getEditInfo().getEditVideoClip();
            if (editVideoClip != null && editVideoClip.currentBClip() != null)
                rotation = editVideoClip.currentBClip().getRotation();

            CommonReportParams.reportClipSceneView();

        } else {
            BLog.e("VideoPictureFragment", "nvsVideoClip==null");
            // With no clip under the playhead, the panel closes at once and no buttons are wired.
            editActivity.backToPicture();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the activity's playback listener while this panel is in front; onPause gives it
        // back to the clip editor and pauses playback.
        editActivity.setPlayStatusListener((PlaybackListener) null);
    }

    @Override
    public void onPause() {
        super.onPause();
        editActivity.setPlayStatusListener(controller);
        controller.pausePlayback();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        controller.pausePlayback();
        editActivity.initPlayButton();
    }

    void onCancel() {
        EditVideoClip editVideoClip = getEditInfo().getEditVideoClip();
        // Rotation is applied again only when the clip's rotation differs from the value saved on
        // open.
        if (editVideoClip != null && editVideoClip.currentBClip() != null && rotation != editVideoClip.currentBClip().getRotation()) {
            rotateFragment.applyRotation(rotation);
        }
        rotateFragment.refreshTransform();

        // Re-applies the scene entry found in the snapshot list, then stores that snapshot as the
        // edit info's scene list.
        SceneFxInfo backSceneFxinfo = sceneFragment.findSceneFxInfo(getSceneFxInfos());
        sceneFragment.applyFxInfo(backSceneFxinfo);
        getEditInfo().setSceneFxInfoList(getSceneFxInfos());

        controller.seekTo(savedPosition);
        editActivity.backToPicture();

        CommonReportParams.reportClipSceneCancel();
    }

    void onDone() {
        // Done first merges the rotate tab's transform into the edit info by clip id.
        Transform2DFxInfo transform2DFxInfo = rotateFragment.getTransformInfo();
        updateTransformInfo(transform2DFxInfo);

        EditVideoInfo editVideoInfo = getEditInfo();
        SceneFxInfo currentSceneFxInfo = sceneFragment.getCurrentInfo();
        // Swaps this clip's scene entry in the live list. The old match is removed if found, and
        // the tab's current entry is added if not null, so the clip can end with no entry.
        SceneFxInfo currentSceneFxInfo2 = sceneFragment.findSceneFxInfo(getEditInfo().getSceneFxInfoList());
        List<SceneFxInfo> sceneFxInfoList = editVideoInfo.getSceneFxInfoList();
        if (currentSceneFxInfo2 != null) {
            sceneFxInfoList.remove(currentSceneFxInfo2);
        }

        if (currentSceneFxInfo != null) {
            sceneFxInfoList.add(currentSceneFxInfo);
        }

        editVideoInfo.setSceneFxInfoList(sceneFxInfoList);

        // When the scene tab reports apply-all, it is also asked to apply its scenes to the
        // timeline.
        if (sceneFragment.isApplyAll()) {
            sceneFragment.applyScenesToTimeline();
        }

        // Marks the info as edited when either list has entries; this method never clears the
        // flag.
        if (EditUtils.isListNotEmpty(editVideoInfo.getTransform2DFxInfoList()) || EditUtils
                .isListNotEmpty(editVideoInfo.getSceneFxInfoList())) {
            editVideoInfo.setIsEdited(true);
        }

        // The scene type for the report is 0 when this clip has no scene entry.
        int sceneType = sceneFragment.findSceneFxInfo(getEditInfo().getSceneFxInfoList()) == null ? 0 :
                sceneFragment.findSceneFxInfo(getEditInfo().getSceneFxInfoList()).type;

        CommonReportParams.reportClipSceneConfirm(rotateFragment.rotated, rotateFragment.flipped, sceneType);

        controller.seekTo(savedPosition);
        editActivity.backToPicture();
    }

    /**
     * Replaces by clip id and ignores null input or input without an id. It removes the first
     * entry with the same id and appends the new one. Example: list [A(id1), B(id2)] with new
     * C(id1) becomes [B, C].
     */
    public void updateTransformInfo(Transform2DFxInfo transform2DFxInfo) {

        if (transform2DFxInfo == null || TextUtils.isEmpty(transform2DFxInfo.bClipId))
            return;

        EditVideoInfo info = getEditInfo();

        List<Transform2DFxInfo> fxInfoList = info.getTransform2DFxInfoList();
        // A missing list is replaced with a new one, which is stored back into the edit info
        // below.
        if (fxInfoList == null)
            fxInfoList = new ArrayList<>();

        Transform2DFxInfo targetInfo = null;

        for (Transform2DFxInfo f : fxInfoList) {
            if (transform2DFxInfo.bClipId.equals(f.bClipId)) {
                targetInfo = f;
                break;
            }
        }

        fxInfoList.remove(targetInfo);
        fxInfoList.add(transform2DFxInfo);

        info.setTransform2DFxInfoList(fxInfoList);
    }

    public long getPlayheadTime() {
        return controller.getCurrentPosition();
    }

    public void seekTo(long time) {
        controller.seekTo(time);
    }

    public NvsStreamingController getStreamingContext() {
        return controller.playbackPositioner;
    }

    /**
     * Scans the track in order for the first clip whose in..out range holds the playhead, with
     * both bounds inclusive. At a time shared by two adjacent clips, the earlier clip wins. It
     * logs and returns null when nothing matches or the track is null.
     */
    public NvsVideoClip getCurrentClip() {
        long time = getPlayheadTime();
        NvsVideoTrack track = controller.getEditVideoTrack().getTrack();

        if (track != null) {
            for (int i = 0; i < track.getClipCount(); i++) {
                NvsVideoClip clip = track.getClipByIndex(i);
                if (time >= clip.getInPoint() && time <= clip.getOutPoint()) {
                    return clip;
                }
            }
        }

        BLog.e("VideoPictureFragment", "getCurrNvsVideoClip NvsVideoClip==NULL");
        return null;
    }


    public EditVideoInfo getEditInfo() {
        return controller.editVideoInfo;
    }

    public NvsVideoTrack getVideoTrack() {
        EditNvsVideoTrack editNvsVideoTrack = controller.getEditVideoTrack();
        return (editNvsVideoTrack == null) ? null : editNvsVideoTrack.getTrack();
    }

    public void playRange(long inPoint, long outPoint) {
        controller.pausePlayback();
        controller.playRange(inPoint, outPoint);
    }

    public long getClipInPoint() {
        NvsVideoClip nvsVideoClip = getCurrentClip();
        // Returns 0 when no clip is under the playhead.
        return nvsVideoClip != null ? nvsVideoClip.getInPoint() : 0;
    }

    public long getClipDuration() {
        NvsVideoClip nvsVideoClip = getCurrentClip();
        // Returns the out point minus the in point of the clip under the playhead, or 0 if there
        // is none.
        return nvsVideoClip != null ? (nvsVideoClip.getOutPoint() - nvsVideoClip.getInPoint()) : 0;
    }

    public void applyTransform(Transform2DFxInfo transform2DFxInfo) {
        NvsVideoClip nvsVideoClip = getCurrentClip();

        if (nvsVideoClip == null) {
            BLog.e("VideoPictureFragment", "updateTransform2DFx nvsVideoClip==null");
        } else {
            // Writes scale, rotation and translation onto the clip, then seeks to the current
            // playhead to refresh the preview.
            EditUtil.setTransform2DFx(nvsVideoClip, transform2DFxInfo.scaleValueX,
                    transform2DFxInfo.scaleValueY, transform2DFxInfo.rotateAngle,
                    transform2DFxInfo.transX, transform2DFxInfo.transY);
            seekTo(getPlayheadTime());
        }
    }

    /**
     * The play button's tag holds its state. "play" plays from the playhead to the end of the
     * current clip, "pause" pauses playback, and any other tag does nothing.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playButton != null) {
                if ("play".equals(playButton.getTag())) {
                    long time = getPlayheadTime();
                    NvsVideoClip nvsVideoClip = getCurrentClip();

                    // Playback never starts before the clip's in point.
                    time = Math.max(time, nvsVideoClip.getInPoint());

                    // 接近片段末尾时从片段起点开始播放
                    if (Math.abs(time - nvsVideoClip.getOutPoint()) <= 100000) {
                        time = nvsVideoClip.getInPoint();
                    }
                    // Example: with in 0, out 5000000 and playhead 4950000, the gap of 50000 is
                    // within 100000, so playback runs from 0 to 5000000.
                    controller.playRange(time, nvsVideoClip.getOutPoint());
                } else if ("pause".equals(playButton.getTag())) {
                    controller.pausePlayback();
                }
            }
        }
    };

    public Transform2DFxInfo getTransformInfo() {
        return transformInfo;
    }

    public Transform2DFxInfo getBackupTransformInfo() {
        return backupTransformInfo;
    }

    public List<SceneFxInfo> getSceneFxInfos() {
        // Filled only on the first call; later calls return the same list even if the edit info
        // changes.
        if (sceneFxInfos == null) {
            sceneFxInfos = getEditInfo().getScenInfoListClone();
        }
        return sceneFxInfos;
    }

    /**
     * Pager over the given fragments. The titles are fixed to rotate and then scene, so
     * getPageTitle supports at most two pages.
     */
    public class PictureEditPagerAdapter extends FragmentStatePagerAdapter {

        private String[] titles;
        private List<Fragment> fragments;

        public PictureEditPagerAdapter(Context context, FragmentManager fm, @NonNull List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
            titles = new String[]{context.getString(EditorResources.Str.video_editor_picture_rotate),
                    context.getString(EditorResources.Str.video_editor_scene)};
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
