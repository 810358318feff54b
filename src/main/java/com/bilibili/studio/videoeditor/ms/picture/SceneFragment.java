/*
 * Lets the user pick a scene effect for the clip under the playhead, either none (0), pull-in (1)
 * or pull-out (2), and previews it at once. When the view is created, it records the clip's in
 * point and duration from the PictureEditFragment, looks up any saved SceneFxInfo for that clip by
 * bclip_id, reapplies it without playback and highlights the matching option. Tapping an option
 * updates currentInfo, attaches or removes the storyboard effect on the clip, and plays the clip's
 * range. The apply-all button snapshots the chosen type; applyScenesToTimeline later resizes the
 * per-clip list to match the track, assigns types and writes the effects across the timeline.
 */
package com.bilibili.studio.videoeditor.ms.picture;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.AssetTextReader;
import app.player.CommonReportParams;
import app.player.EditUtils;
import app.player.ToastUtils;

import com.bilibili.magicasakura.widgets.TintLinearLayout;
import com.bilibili.studio.videoeditor.EditUtil;
import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.PictureEditFragment;
import com.bilibili.studio.videoeditor.VideoEditActivity;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoTrack;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class SceneFragment extends Fragment {

    private VideoEditActivity activity;
    /**
     * Taken from the host activity in onViewCreated; every effect method reads the current clip
     * through it, so none of them can run before then.
     */
    private PictureEditFragment editor;

    TintLinearLayout pullNullLayout;
    TintLinearLayout pullInLayout;
    TintLinearLayout pullOutLayout;

    TextView pullNullText;
    TextView pullInText;
    TextView pullOutText;

    ImageView pullNullIcon;
    ImageView pullInIcon;
    ImageView pullOutIcon;

    /**
     * Selection for the clip under the playhead. When it came from findSceneFxInfo, it is the very
     * object held in the edit info's list, so saveCurrentInfo changes that list entry in place.
     */
    private SceneFxInfo currentInfo;
    /**
     * In point and duration of the clip under the playhead at view creation; they fix the range
     * that is played after each tap.
     */
    private long startTime;
    private long duration;
    private boolean applyAll;

    public static SceneFragment newInstance() {
        return new SceneFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (VideoEditActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(EditorResources.LayoutRes2.bili_app_fragment_upper_editor_scene, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editor = activity.getPictureFragment();

        startTime = editor.getClipInPoint();
        duration = editor.getClipDuration();

        bindViews(view);
    }

    private void bindViews(View view) {
        pullNullLayout = (TintLinearLayout) view.findViewById(EditorResources.IdRes2.lv_pull_null);
        pullInLayout = (TintLinearLayout) view.findViewById(EditorResources.IdRes2.lv_pull_in);
        pullOutLayout = (TintLinearLayout) view.findViewById(EditorResources.IdRes2.lv_pull_out);

        pullNullText = (TextView) view.findViewById(EditorResources.IdRes2.tv_pull_null);
        pullInText = (TextView) view.findViewById(EditorResources.IdRes2.tv_pull_in);
        pullOutText = (TextView) view.findViewById(EditorResources.IdRes2.tv_pull_out);

        pullNullIcon = (ImageView) view.findViewById(EditorResources.IdRes2.iv_pull_null);
        pullInIcon = (ImageView) view.findViewById(EditorResources.IdRes2.iv_pull_in);
        pullOutIcon = (ImageView) view.findViewById(EditorResources.IdRes2.iv_pull_out);

        view.findViewById(EditorResources.IdRes2.tv_apply_all).setOnClickListener(view1 -> {
            ToastUtils.showShort(getContext(), EditorResources.Str.video_editor_scene_apply_all_toast);
            applyAll = true;
            // applyType is captured at tap time, so picking another option afterwards does not
            // change it unless the button is tapped again.
            applyType = currentApplyType();
            CommonReportParams.reportSceneLensAllClick();
        });

        // Option 0 only strips the scene effect and replays the clip.
        pullNullLayout.setOnClickListener(view1 -> {
            selectTypeView(0);
            saveCurrentInfo(0);
            setClipRange(startTime, duration);
        });

        pullInLayout.setOnClickListener(view1 -> {
            selectTypeView(1);
            saveCurrentInfo(1);
            applyPullIn(startTime, true);
        });

        pullOutLayout.setOnClickListener(view1 -> {
            selectTypeView(2);
            saveCurrentInfo(2);
            applyPullOut(startTime, true);
        });

        // Restores the saved choice for this clip without starting playback; with no saved entry,
        // the none option is highlighted and the clip's scene effect is removed.
        SceneFxInfo sceneFxInfo = findSceneFxInfo(editor.getEditInfo().getSceneFxInfoList());
        applyFxInfo(sceneFxInfo);
        selectTypeView(sceneFxInfo == null ? 0 : sceneFxInfo.type);
    }

    /**
     * Rebuilds the list only when its size differs from the track's clip count. Each clip then
     * gets one entry with its bclip_id, in point, duration and the default type; for example, 3
     * entries against 4 clips are replaced by 4 new ones. Equal sizes leave the list untouched.
     */
    private void syncSceneFxInfo(NvsVideoTrack videoTracks, List<SceneFxInfo> sceneFxInfoList) {
        if (videoTracks == null) {
            return;
        }

        if (sceneFxInfoList == null) {
            sceneFxInfoList = new ArrayList<>();
        }
        if (videoTracks.getClipCount() != sceneFxInfoList.size()) {
            sceneFxInfoList.clear();
            for (int i = 0; i < videoTracks.getClipCount(); i++) {
                SceneFxInfo fxInfo = new SceneFxInfo();

                NvsVideoClip clip = videoTracks.getClipByIndex(i);
                fxInfo.bClipId = (String) clip.getAttachment("bclip_id");
                fxInfo.start = clip.getInPoint();
                fxInfo.duration = clip.getOutPoint() - clip.getInPoint();

                sceneFxInfoList.add(fxInfo);
            }
            editor.getEditInfo().setSceneFxInfoList(sceneFxInfoList);
        }
    }

    private int currentApplyType() {
        return currentInfo == null ? 0 : currentInfo.type;
    }

    /**
     * Type given to every clip other than the current one in applyScenesToTimeline; it stays 0
     * until apply-all is tapped.
     */
    private int applyType;

    public boolean isApplyAll() {
        return applyAll;
    }

    /**
     * The entry whose bClipId matches currentInfo keeps currentInfo's type, and every other entry,
     * including those with a null bClipId, gets applyType. With clips A, B, C, where current clip
     * B is set to 1 and applyType is 2, the result is A=2, B=1, C=2.
     */
    private void applyTypeToScenes(List<SceneFxInfo> sceneFxInfoList, int applyType) {
        if (sceneFxInfoList != null) {
            for (SceneFxInfo sceneFxInfo : sceneFxInfoList) {
                if (currentInfo != null && sceneFxInfo.bClipId != null && sceneFxInfo.bClipId.equals(currentInfo.bClipId)) {
                    sceneFxInfo.type = currentInfo.type;
                    continue;
                }

                sceneFxInfo.type = applyType;
            }
        }
    }

    public void applyScenesToTimeline() {
        // The list is fetched again after the sync because syncSceneFxInfo may have stored a new
        // list on the edit info.
        syncSceneFxInfo(editor.getVideoTrack(), editor.getEditInfo().getSceneFxInfoList());
        applyTypeToScenes(editor.getEditInfo().getSceneFxInfoList(), applyType);
        EditUtil.setSceneFxToTimeline(getContext(), editor.getVideoTrack(), editor.getEditInfo().getSceneFxInfoList(), null);
    }

    public SceneFxInfo getCurrentInfo() {
        return currentInfo;
    }

    private void applyPullIn(long start, boolean needPlay) {
        NvsVideoClip videoClip = editor.getCurrentClip();
        // Old scene effects are removed first so that the new storyboard does not stack on them;
        // the removal still happens when the asset text is empty, which leaves the clip with no
        // scene effect.
        EditUtil.removeFxByAttachment(videoClip, "FX_TYPE_SCENE");

        String bClipId = (String) videoClip.getAttachment("bclip_id");

        NvsVideoTrack track = editor.getStreamingContext().getNvsVideoTrack();
        // This local is the clip length on the timeline and shadows the field of the same name.
        long duration = videoClip.getOutPoint() - videoClip.getInPoint();
        long dynamicDuration = duration;
        // Each track clip with the same bclip_id adds 500000 µs (0.5 s) for a transition after it
        // and another for a transition after its predecessor. A 3000000 µs clip with transitions
        // on both sides gets 4000000 µs.
        for (int i = 0; i < track.getClipCount(); i++) {
            if (TextUtils.isEmpty(bClipId) || !bClipId.equals(track.getClipByIndex(i).getAttachment("bclip_id"))) {
                continue;
            }

            // 叠加影响，判断是否有前后转场
            if (track.getTransitionBySourceClipIndex(i) != null) {
                dynamicDuration += 500000L;
            }

            if (i - 1 >= 0 && track.getTransitionBySourceClipIndex(i - 1) != null) {
                dynamicDuration += 500000L;
            }
        }
        String storyboard = AssetTextReader.readText(getContext(), "pull_in.xml", "scene");
        if (!TextUtils.isEmpty(storyboard)) {
            // The dynamicLength placeholder is replaced by the length in milliseconds, truncated
            // to int (4000 in the example above); the FX_TYPE_SCENE tag lets removeFxByAttachment
            // find this effect next time.
            storyboard = storyboard.replace("dynamicLength", String.valueOf((int) (dynamicDuration / 1000f)));
            NvsVideoFx videoFx = videoClip.appendBuiltinFx("Storyboard");
            videoFx.setStringVal("Description String", storyboard);
            videoFx.setAttachment("FX_TYPE", "FX_TYPE_SCENE");
        }

        // start is only used here, so calls with needPlay false ignore it.
        if (needPlay) {
            editor.playRange(start, start + duration);
        }
    }

    /**
     * Follows the same steps as applyPullIn, but reads the pull_out.xml storyboard.
     */
    private void applyPullOut(long start, boolean needPlay) {
        NvsVideoClip videoClip = editor.getCurrentClip();
        EditUtil.removeFxByAttachment(videoClip, "FX_TYPE_SCENE");

        String bClipId = (String) videoClip.getAttachment("bclip_id");
        long duration = videoClip.getOutPoint() - videoClip.getInPoint();

        NvsVideoTrack nvsVideoTrack = editor.getStreamingContext().getNvsVideoTrack();
        long dynamicDuration = duration;
        for (int i = 0; i < nvsVideoTrack.getClipCount(); i++) {
            if (TextUtils.isEmpty(bClipId) || !bClipId.equals(nvsVideoTrack.getClipByIndex(i).getAttachment("bclip_id"))) {
                continue;
            }

            // 叠加影响，判断是否有前后转场
            if (nvsVideoTrack.getTransitionBySourceClipIndex(i) != null) {
                dynamicDuration += 500000L;
            }

            if (i - 1 >= 0 && nvsVideoTrack.getTransitionBySourceClipIndex(i - 1) != null) {
                dynamicDuration += 500000L;
            }
        }

        String storyboard = AssetTextReader.readText(getContext(), "pull_out.xml", "scene");
        if (!TextUtils.isEmpty(storyboard)) {
            storyboard = storyboard.replace("dynamicLength", String.valueOf((int) (dynamicDuration / 1000f)));
            NvsVideoFx videoFx = videoClip.appendBuiltinFx("Storyboard");
            videoFx.setStringVal("Description String", storyboard);
            videoFx.setAttachment("FX_TYPE", "FX_TYPE_SCENE");
        }

        if (needPlay) {
            editor.playRange(start, start + duration);
        }
    }

    /**
     * Removes the scene effect without adding one, then replays the clip range.
     */
    private void setClipRange(long startTime, long duration) {
        NvsVideoClip videoClip = editor.getCurrentClip();
        EditUtil.removeFxByAttachment(videoClip, "FX_TYPE_SCENE");
        editor.playRange(startTime, startTime + duration);
    }

    /**
     * Returns the entry whose bClipId matches the clip under the playhead. Returns null when there
     * is no clip, when the clip's bclip_id is empty (this case is logged), when the list is empty,
     * or when nothing matches.
     */
    public SceneFxInfo findSceneFxInfo(List<SceneFxInfo> infoList) {
        SceneFxInfo info = null;
        NvsVideoClip clip = editor.getCurrentClip();
        if (clip != null) {
            String bClipId = (String) clip.getAttachment("bclip_id");
            if (!TextUtils.isEmpty(bClipId)) {
                if (EditUtils.isListNotEmpty(infoList)) {
                    for (SceneFxInfo fxInfo : infoList) {
                        if (bClipId.equals(fxInfo.bClipId)) {
                            info = fxInfo;
                            break;
                        }
                    }
                }
            } else
                BLog.e("SceneFragment", "bClipId==null");
        }
        return info;
    }

    /**
     * A null argument, or a type other than 1 or 2, removes the scene effect; currentInfo is
     * replaced only for a non-null argument.
     */
    public void applyFxInfo(SceneFxInfo fxInfo) {
        NvsVideoClip videoClip = editor.getCurrentClip();
        if (fxInfo == null) {
            EditUtil.removeFxByAttachment(videoClip, "FX_TYPE_SCENE");
        } else {
            switch (fxInfo.type) {
                case 1:
                    applyPullIn(fxInfo.start, false);
                    break;
                case 2:
                    applyPullOut(fxInfo.start, false);
                    break;
                default:
                    EditUtil.removeFxByAttachment(videoClip, "FX_TYPE_SCENE");
                    break;
            }
            currentInfo = fxInfo;
        }
    }

    /**
     * Exactly one option is highlighted afterwards; any unknown type falls back to the none
     * option.
     */
    private void selectTypeView(int type) {
        clearSelection();
        switch (type) {
            case 1:
                pullInText.setSelected(true);
                pullInIcon.setSelected(true);
                break;
            case 2:
                pullOutText.setSelected(true);
                pullOutIcon.setSelected(true);
                break;
            default:
                pullNullText.setSelected(true);
                pullNullIcon.setSelected(true);
                break;
        }
    }

    private void clearSelection() {
        pullNullText.setSelected(false);
        pullNullIcon.setSelected(false);
        pullInText.setSelected(false);
        pullInIcon.setSelected(false);
        pullOutText.setSelected(false);
        pullOutIcon.setSelected(false);
    }

    /**
     * Reuses the existing currentInfo object and fills it from the clip under the playhead and the
     * range captured at view creation; a type outside 0–2 leaves the previous type in place.
     */
    private void saveCurrentInfo(int type) {
        if (currentInfo == null) {
            currentInfo = new SceneFxInfo();
        }
        NvsVideoClip clip = editor.getCurrentClip();
        currentInfo.bClipId = (String) clip.getAttachment("bclip_id");
        currentInfo.start = startTime;
        currentInfo.duration = duration;
        switch (type) {
            case 0:
                currentInfo.type = 0;
                break;
            case 1:
                currentInfo.type = 1;
                break;
            case 2:
                currentInfo.type = 2;
                break;
        }
    }
}
