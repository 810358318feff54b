/*
 * Keeps the editor's saved data (clips, scene effects, 2D transforms, captions, recordings,
 * stickers, transitions, music, filters and themes) in step with a Meishe NvsTimeline and its
 * tracks. It has two kinds of static method. One kind reconciles info lists against the current
 * BClip list: it recomputes timeline in and out points in microseconds and drops entries that fall
 * outside the clips, are shorter than one second or overlap too much. The other kind clears a
 * track or timeline and rebuilds it from those lists. Video clips are linked back to their BClip
 * through the "bclip_id" attachment written by setBClipListToVideoTrack, so the video track must
 * be built before the scene and transform setters run.
 */
package com.bilibili.studio.videoeditor;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.FxFilterUtils;
import app.player.AssetTextReader;
import app.player.EditUtils;

import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.bean.BMusic;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilter;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterClip;
import com.bilibili.studio.videoeditor.editbase.filter.model.EditFxFilterInfo;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.editor.sticker.EditFxStickerClip;
import com.bilibili.studio.videoeditor.editor.theme.EditTheme;
import com.bilibili.studio.videoeditor.editor.theme.EditThemeClip;
import com.bilibili.studio.videoeditor.editor.theme.ThemeUtils;
import com.bilibili.studio.videoeditor.ms.caption.BPointF;
import com.bilibili.studio.videoeditor.ms.caption.CaptionInfo;
import com.bilibili.studio.videoeditor.ms.music.EditorMusicInfo;
import com.bilibili.studio.videoeditor.ms.picture.SceneFxInfo;
import com.bilibili.studio.videoeditor.ms.picture.Transform2DFxInfo;
import com.bilibili.studio.videoeditor.ms.record.RecordInfo;
import com.bilibili.studio.videoeditor.ms.transition.TransitionInfo;
import com.bilibili.studio.videoeditor.nvsstreaming.EditNvsVolume;
import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsAudioClip;
import com.meicam.sdk.NvsAudioResolution;
import com.meicam.sdk.NvsAudioTrack;
import com.meicam.sdk.NvsColor;
import com.meicam.sdk.NvsFx;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineAnimatedSticker;
import com.meicam.sdk.NvsTimelineCaption;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.meicam.sdk.NvsVideoResolution;
import com.meicam.sdk.NvsVideoTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * Holds no state; every member is static, so calls share data only through the lists, tracks and
 * timelines passed in.
 */
public class EditUtil {
    /**
     * Works in two modes. With a null or empty list it strips the first builtin "Transform 2D"
     * effect from every clip. Otherwise it matches each clip's bclip_id to the first info with the
     * same id and lets setTransform2DFx create or update the effect. Clips with no matching info
     * keep whatever transform they already had. Returns false at the first clip without an id;
     * clips handled before that point stay changed.
     */
    public static boolean updateTrackTransform2D(NvsVideoTrack videoTrack, List<Transform2DFxInfo> transform2DFxInfoList) {
        if (EditUtils.isListEmpty(transform2DFxInfoList)) {
            for (int clipIndex = 0; clipIndex < videoTrack.getClipCount(); clipIndex++) {
                NvsVideoClip videoClip = videoTrack.getClipByIndex(clipIndex);
                int fxIndex = -1;
                // Only the first matching effect is recorded; the break stops the search there,
                // and -1 means the clip has none.
                for (int i = 0; i < videoClip.getFxCount(); i++) {
                    NvsVideoFx nvsVideoFx = videoClip.getFxByIndex(i);
                    // The builtin name is compared only for effects of type 0, the same test
                    // setTransform2DFx uses to find the effect it writes.
                    if (nvsVideoFx.getVideoFxType() == 0) {
                        String fxName = nvsVideoFx.getBuiltinVideoFxName();
                        if ("Transform 2D".equals(fxName)) {
                            fxIndex = i;
                            break;
                        }
                    }
                }
                // Removal happens after the search loop, so the index found is still valid when
                // removeFx is called.
                if (fxIndex >= 0) {
                    videoClip.removeFx(fxIndex);
                }
            }
        } else {
            for (int clipIndex = 0; clipIndex < videoTrack.getClipCount(); clipIndex++) {
                NvsVideoClip videoClip = videoTrack.getClipByIndex(clipIndex);
                if (videoClip != null) {
                    // This attachment is written by setBClipListToVideoTrack; clips appended any
                    // other way have no id and make the method return false.
                    String bClipId = (String) videoClip.getAttachment("bclip_id");
                    if (TextUtils.isEmpty(bClipId)) {
                        BLog.e("EditUtil", "transform2DFxInfo bClipId is null or empty");
                        // Returning here skips every later clip, so a track may be left with only
                        // its first few clips updated.
                        return false;
                    }

                    for (Transform2DFxInfo usedTransform2DFxInfo : transform2DFxInfoList) {
                        if (bClipId.equals(usedTransform2DFxInfo.bClipId)) {
                            setTransform2DFx(videoClip, usedTransform2DFxInfo.scaleValueX, usedTransform2DFxInfo.scaleValueY,
                                    usedTransform2DFxInfo.rotateAngle, usedTransform2DFxInfo.transX,
                                    usedTransform2DFxInfo.transY);
                            // The first info with this clip's id wins; later duplicates for the
                            // same id are ignored.
                            break;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Removes only the first effect whose "FX_TYPE" attachment equals type. The break keeps the
     * loop from reading shifted indices after removeFx, so a clip carrying two such effects keeps
     * the second one. A null clip is a no-op.
     */
    public static void removeFxByAttachment(@Nullable NvsVideoClip videoClip, @NonNull String type) {
        if (videoClip != null) {
            for (int i = 0; i < videoClip.getFxCount(); i++) {
                NvsVideoFx videoFx = videoClip.getFxByIndex(i);
                if (type.equals((String) videoFx.getAttachment("FX_TYPE"))) {
                    videoClip.removeFx(i);
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds the storyboard "scene" effect on each clip from its matching SceneFxInfo. A
     * non-empty bClipId limits the work to that one clip; an empty or null one processes every
     * clip. The effect length follows the clip, lengthened for neighbouring transitions, and is
     * written into an XML template read from assets. Returns false only for null arguments.
     */
    public static boolean setSceneFxToTimeline(Context context, NvsVideoTrack nvsVideoTrack, List<SceneFxInfo> sceneFxInfoList,
                                               String bClipId) {
        if (context == null || nvsVideoTrack == null || sceneFxInfoList == null) {
            BLog.e("EditUtil", "setSceneInTimeLine failed context is " + context
                    + ", nvsVideoTrack is " + nvsVideoTrack
                    + ", sceneFxInfoList is " + sceneFxInfoList);
            return false;
        }
        int clipCount = nvsVideoTrack.getClipCount();
        for (int i = 0; i < clipCount; i++) {
            NvsVideoClip currentClip = nvsVideoTrack.getClipByIndex(i);
            String currentClipBClipId = (String) currentClip.getAttachment("bclip_id");
            // Clips that lack a bclip_id are still visited when bClipId is empty, but no
            // SceneFxInfo can match them because a null info id is skipped below.
            if (!TextUtils.isEmpty(bClipId) && !TextUtils.equals(bClipId, currentClipBClipId)) {
                continue;
            }
            for (SceneFxInfo sceneFxInfo : sceneFxInfoList) {
                // When several infos share one clip id, each one clears the scene effect before
                // adding its own, so only the last one shapes the clip.
                if (sceneFxInfo.bClipId != null && sceneFxInfo.bClipId.equals(currentClipBClipId)) {
                    // Worked example: a clip from 0 to 3,000,000 with a transition after it and
                    // one before it ends up at 4,000,000, because each transition adds 500,000
                    // microseconds.
                    long clipDuration = currentClip.getOutPoint() - currentClip.getInPoint();
                    // The first lookup finds the transition whose source is this clip, meaning the
                    // one leaving it. The second finds the one whose source is the previous clip,
                    // meaning the one entering it. Index 0 has no previous clip, so only the first
                    // check applies.
                    if (nvsVideoTrack.getTransitionBySourceClipIndex(i) != null) {
                        clipDuration += 500 * 1000;
                    }
                    if (i - 1 >= 0 && nvsVideoTrack.getTransitionBySourceClipIndex(i - 1) != null) {
                        clipDuration += 500 * 1000;
                    }

                    // The old scene effect is cleared before the switch, so an info whose type is
                    // neither 1 nor 2 leaves the clip with no scene effect at all.
                    removeFxByAttachment(currentClip, "FX_TYPE_SCENE");
                    switch (sceneFxInfo.type) {
                        case 1:
                            //拉入
                            String pullInText = AssetTextReader.readText(context, "pull_in.xml", "scene");
                            // If the asset text is missing or empty, nothing is appended and the
                            // clip stays without a scene effect.
                            if (!TextUtils.isEmpty(pullInText)) {
                                // The "dynamicLength" placeholder becomes whole milliseconds:
                                // 4,000,000 / 1000f = 4000. The int cast truncates any fraction.
                                String result = pullInText.replace("dynamicLength", String.valueOf((int) (clipDuration / 1000f)));
                                NvsVideoFx nvsVideoFx = currentClip.appendBuiltinFx("Storyboard");
                                nvsVideoFx.setStringVal("Description String", result);
                                // The "FX_TYPE_SCENE" attachment is what removeFxByAttachment
                                // looks for, so the next call can replace this effect instead of
                                // stacking another one.
                                nvsVideoFx.setAttachment("FX_TYPE", "FX_TYPE_SCENE");
                            }
                            break;
                        case 2:
                            //拉出
                            String pullOutText = AssetTextReader.readText(context, "pull_out.xml", "scene");
                            // Same flow as case 1, but it uses the pull-out template from the same
                            // asset folder.
                            if (!TextUtils.isEmpty(pullOutText)) {
                                String result = pullOutText.replace("dynamicLength", String.valueOf((int) (clipDuration / 1000f)));
                                NvsVideoFx nvsVideoFx = currentClip.appendBuiltinFx("Storyboard");
                                nvsVideoFx.setStringVal("Description String", result);
                                nvsVideoFx.setAttachment("FX_TYPE", "FX_TYPE_SCENE");
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Gives every BClip of media type 0 a SceneFxInfo. Each info's start is the clip's timeline
     * position and its duration is the clip's play-rate-scaled length. Existing entries are
     * refreshed in place and missing ones are added as type 1. Returns true only when an entry was
     * added; refreshing start or duration alone does not count. Infos for clips that are no longer
     * present are kept.
     */
    public static boolean fillSceneFxInfo(EditVideoInfo editVideoInfo) {
        boolean isModify = false;
        List<BClip> usedBClipList = editVideoInfo.getBClipList();
        if (!EditUtils.isListEmpty(usedBClipList)) {
            List<SceneFxInfo> sceneFxInfoList = editVideoInfo.getSceneFxInfoList();
            // Running sum of the scaled durations of earlier clips, including clips of other media
            // types. Example: A (2 s, type 0), B (3 s, other type), C (1 s, type 0) gives A a
            // start of 0 and C a start of 5,000,000.
            long inPoint = 0;
            for (int i = 0; i < usedBClipList.size(); i++) {
                BClip bClip = usedBClipList.get(i);
                if (bClip.clipMediaType == 0) {
                    boolean isExist = false;
                    if (EditUtils.isListNotEmpty(sceneFxInfoList)) {
                        for (int j = 0; j < sceneFxInfoList.size(); j++) {
                            SceneFxInfo sceneFxInfo = sceneFxInfoList.get(j);
                            if (bClip.id.equals(sceneFxInfo.bClipId)) {
                                sceneFxInfo.start = inPoint;
                                sceneFxInfo.duration = bClip.getDuration(true);
                                sceneFxInfoList.set(j, sceneFxInfo);

                                isExist = true;
                                break;
                            }
                        }
                    }
                    if (!isExist) {
                        SceneFxInfo sceneFxInfo = new SceneFxInfo();
                        sceneFxInfo.type = 1;
                        sceneFxInfo.bClipId = bClip.id;
                        sceneFxInfo.start = inPoint;
                        sceneFxInfo.duration = bClip.getDuration(true);

                        // The list is created lazily, so a null stored list becomes non-null only
                        // when a media type 0 clip needs an entry.
                        if (sceneFxInfoList == null) {
                            sceneFxInfoList = new ArrayList<>();
                        }
                        sceneFxInfoList.add(sceneFxInfo);

                        isModify = true;
                    }
                }
                inPoint += bClip.getDuration(true);
            }
            // Written back even when nothing changed; it stays null if it was null and no media
            // type 0 clip exists.
            editVideoInfo.setSceneFxInfoList(sceneFxInfoList);
        }
        return isModify;
    }

    /**
     * Finds the clip's first builtin "Transform 2D" effect of type 0, appending one if there is
     * none, and then writes scale, rotation and translation into it. A null clip or a failed
     * append is logged, and the method returns without changing anything.
     */
    public static void setTransform2DFx(NvsVideoClip videoClip,
                                        double scaleValueX, double scaleValueY,
                                        double rotateAngle, double transX, double transY) {
        if (videoClip != null) {
            int index = -1;

            int videoFxCount = videoClip.getFxCount();
            for (int j = 0; j < videoFxCount; j++) {
                NvsVideoFx videoFx = videoClip.getFxByIndex(j);
                if (videoFx.getVideoFxType() == 0 &&
                        videoFx.getBuiltinVideoFxName().equals("Transform 2D")) {
                    index = j;
                    break;
                }
            }
            if (index == -1) {
                NvsVideoFx videoFx = videoClip.appendBuiltinFx("Transform 2D");
                if (videoFx == null) {
                    BLog.e("EditUtil", "videoClip.appendBuiltinFx(MS_TRANSFORM_2D) fail");
                    return;
                }
                // appendBuiltinFx adds to the end of the effect list, so the new effect sits at
                // count minus one and the shared setter code below can fetch it by index.
                index = videoClip.getFxCount() - 1;
            }

            NvsVideoFx nvsVideoFx = videoClip.getFxByIndex(index);
            //缩放
            nvsVideoFx.setFloatVal("Scale X", scaleValueX);
            // Both axes are set independently, so non-uniform scaling is possible.
            nvsVideoFx.setFloatVal("Scale Y", scaleValueY);
            //旋转
            nvsVideoFx.setFloatVal("Rotation", rotateAngle);
            //平移
            nvsVideoFx.setFloatVal("Trans X", transX);
            nvsVideoFx.setFloatVal("Trans Y", transY);
        } else {
            BLog.e("EditUtil", "updateTransform2DFx:videoClip==null");
        }
    }

    /**
     * 将二维调整信息进行拷贝
     * @param transform2DFxInfoList
     * @param oldBClip
     * @param newBClip
     */
    public static void copyTransform2DFxInfo(@NonNull List<Transform2DFxInfo> transform2DFxInfoList,
                                             @Nullable BClip oldBClip, @Nullable BClip newBClip) {
        // The list is rebuilt so that each clone sits right after its source and the order is
        // kept. Example: [a (old id), b] becomes [a, a', b], where a' carries newBClip's id. Every
        // entry that matches the old id gets its own clone. clear() and addAll() keep the caller's
        // list object, so other holders of that reference see the result.
        List<Transform2DFxInfo> tempTransform2DFxInfoList = new ArrayList<>();
        for (Transform2DFxInfo transform2DFxInfo : transform2DFxInfoList) {
            tempTransform2DFxInfoList.add(transform2DFxInfo);
            if (transform2DFxInfo.bClipId.equals(oldBClip.id)) {
                Transform2DFxInfo newTransform2DFxInfo = transform2DFxInfo.clone();
                newTransform2DFxInfo.bClipId = newBClip.id;
                tempTransform2DFxInfoList.add(newTransform2DFxInfo);
            }
        }
        transform2DFxInfoList.clear();
        transform2DFxInfoList.addAll(tempTransform2DFxInfoList);
    }

    /**
     * 使用新的片段替换转场中的ClipId
     * @param transitionInfoList
     * @param oldBClip
     * @param newBClip
     */
    public static void replaceTransitionClipId(@NonNull List<TransitionInfo> transitionInfoList,
                                               @Nullable BClip oldBClip, @Nullable BClip newBClip) {
        // Only preBClipId is rewritten, and nextBClipId is left as it is. A transition that leaves
        // the old clip therefore leaves the new clip afterwards, while one entering the old clip
        // still points at the old id.
        if (transitionInfoList.size() != 0) {
            for (TransitionInfo transitionInfo : transitionInfoList) {
                if (transitionInfo.preBClipId.equals(oldBClip.id)) {
                    transitionInfo.preBClipId = newBClip.id;
                }
            }
        }
    }

    /**
     * 使用新的片段替换字幕中的ClipId
     * @param captionInfoList
     * @param oldBClip
     * @param newBClip
     */
    public static void replaceCaptionClipId(@NonNull List<CaptionInfo> captionInfoList,
                                            @Nullable BClip oldBClip, @Nullable BClip newBClip) {
        // Moves to the new clip only those captions of the old clip whose source-video time lies
        // outside the old clip's start to end range; captions inside the range stay with the old
        // clip. Example: old clip covers 2 s to 5 s, so a caption at 6 s moves and one at 3 s
        // stays.
        if (captionInfoList.size() != 0) {
            for (CaptionInfo captionInfo : captionInfoList) {
                if (captionInfo.bClipID.equals(oldBClip.id) &&
                        (captionInfo.capTimeInVideo < oldBClip.getStartTime()
                        || captionInfo.capTimeInVideo > oldBClip.getEndTime())) {
                    captionInfo.bClipID = newBClip.id;
                }
            }
        }
    }

    /**
     * 使用新的片段替换录音中的ClipId
     * @param recordInfoList
     * @param oldBClip
     * @param newBClip
     */
    public static void replaceRecordClipId(@NonNull List<RecordInfo> recordInfoList,
                                           @NonNull BClip oldBClip, @NonNull BClip newBClip) {
        // Same rule as replaceCaptionClipId applied to recordings. The id is compared from the old
        // clip's side, so a record with a null bClipID is simply not matched.
        if (recordInfoList.size() != 0) {
            for (RecordInfo recordInfo : recordInfoList) {
                if (oldBClip.id.equals(recordInfo.bClipID) &&
                        (recordInfo.capTimeInVideo < oldBClip.getStartTime()
                        || recordInfo.capTimeInVideo > oldBClip.getEndTime())) {
                    recordInfo.bClipID = newBClip.id;
                }
            }
        }
    }

    /**
     * Refreshes the scaled duration of the first scene entry belonging to oldBClip. Then, if
     * newBClip has media type 0, it appends a type-1 entry for it at its timeline position.
     * Nothing happens at all when the list starts empty, including no entry for the new clip. If
     * newBClip is not found in bClipList, the -1 from getClipStartPosition is stored as its start.
     */
    public static void updateSceneFxInfo(@NonNull List<SceneFxInfo> sceneFxInfoList,
                                         @Nullable List<BClip> bClipList,
                                         @Nullable BClip oldBClip, @Nullable BClip newBClip) {
        if (sceneFxInfoList.size() != 0) {
            for (SceneFxInfo sceneFxInfo : sceneFxInfoList) {
                if (sceneFxInfo.bClipId != null && sceneFxInfo.bClipId.equals(oldBClip.id)) {
                    sceneFxInfo.duration = oldBClip.getDuration(true);
                    break;
                }
            }
            if (newBClip.clipMediaType == 0) {
                SceneFxInfo sceneFxInfo = new SceneFxInfo();
                sceneFxInfo.start = getClipStartPosition(bClipList, newBClip);
                sceneFxInfo.duration = newBClip.getDuration(true);
                sceneFxInfo.bClipId = newBClip.id;
                sceneFxInfo.type = 1;
                sceneFxInfoList.add(sceneFxInfo);
            }
        }
    }

    /**
     * 获取对应片段的开始时间，找不到时返回-1
     * @param bClipList
     * @param useBClip
     * @return
     */
    public static long getClipStartPosition(List<BClip> bClipList, BClip useBClip) {
        // The start is the sum of the scaled durations of the clips before the first one with the
        // same id. Example: durations 2 s and 3 s put the third clip at 5,000,000.
        long startPosition = 0;
        for (BClip origin : bClipList) {
            if (origin.id.equals(useBClip.id)) {
                return startPosition;
            }
            startPosition += origin.getDuration(true);
        }
        return -1;
    }

    /**
     * 根据新的时间线长度以及片段自身的长度相对时间精准前字幕进行一个
     * 字幕时间的矫正，在进行字幕文字的显示判定
     * @param captionInfoList
     * @param bClipList
     * @return
     */
    public static List<CaptionInfo> trimCaptionInfoList(List<CaptionInfo> captionInfoList,
                                                        List<BClip> bClipList) {
        // Works in three passes: keep captions that are still inside a present clip, recompute
        // their timeline in and out points, then limit how many overlap. Returns null if either
        // list is null or empty; otherwise a new list. Its caption objects are the caller's own,
        // now holding new inPoint and outPoint values.
        List<CaptionInfo> results = null;
        List<CaptionInfo> filteredCaptionInfoList = null;
        if (captionInfoList != null && captionInfoList.size() != 0) {
            if (bClipList != null && bClipList.size() != 0) {
                filteredCaptionInfoList = new ArrayList<>();
                // A caption survives only if its clip id is present and its source-video time lies
                // within that clip's start to end range, both ends included.
                for (CaptionInfo captionInfo : captionInfoList) {
                    for (BClip useBClip : bClipList) {
                        if (captionInfo.bClipID != null && captionInfo.bClipID.equals(useBClip.id)
                                && captionInfo.capTimeInVideo >= useBClip.getStartTime()
                                && captionInfo.capTimeInVideo <= useBClip.getEndTime()) {
                            filteredCaptionInfoList.add(captionInfo);
                            break;
                        }
                    }
                }

                // 循环获取当前时间线的长度，这个更加精确
                long totalDuration = 0;
                // The timeline length is the sum of the scaled clip durations, the same sum
                // setBClipListToVideoTrack produces when it lays the clips end to end.
                for (BClip useBClip : bClipList) {
                    totalDuration += useBClip.getDuration(true);
                }

                List<CaptionInfo> removeCaptionInfoList = new ArrayList<>();
                for (int i = 0; i < filteredCaptionInfoList.size(); i++) {
                    CaptionInfo filteredCaptionInfo = filteredCaptionInfoList.get(i);
                    long inPointOffset = 0;
                    boolean isDel = false;
                    for (BClip origin : bClipList) {
                        if (origin.id.equals(filteredCaptionInfo.bClipID)) {
                            // Timeline in point = scaled length of the earlier clips + (source
                            // time − clip start) / playRate. Example: earlier clips 4,000,000,
                            // clip start 1,000,000, capTimeInVideo 3,000,000, rate 2 gives
                            // 4,000,000 + 1,000,000 = 5,000,000.
                            long inPoint = inPointOffset + (long) ((filteredCaptionInfo.capTimeInVideo - origin.getStartTime()) / origin.playRate);
                            // capTimeDuration is added as stored, without dividing by the play
                            // rate.
                            long outPoint = inPoint + filteredCaptionInfo.capTimeDuration;
                            // A caption is stretched to at least one second first and then clipped
                            // to the timeline end. Example: timeline 5,500,000 and inPoint
                            // 5,000,000 give an outPoint of 5,500,000, only half a second, so the
                            // caption is queued for deletion.
                            if (outPoint - inPoint < 1 * 1000 * 1000) {
                                outPoint = inPoint + 1 * 1000 * 1000;
                            }
                            outPoint = Math.min(outPoint, totalDuration);
                            // 时间是否合法
                            if (outPoint - inPoint < 1 * 1000 * 1000) {
                                isDel = true;
                            } else {
                                // Points are written only for captions that stay; queued ones keep
                                // whatever points they had before.
                                filteredCaptionInfo.inPoint = inPoint;
                                filteredCaptionInfo.outPoint = outPoint;
                            }
                            break;
                        }
                        inPointOffset += origin.getDuration(true);
                    }

                    // Deletion is deferred to the end, so queued captions still take part in the
                    // overlap count below.
                    if (isDel) {
                        removeCaptionInfoList.add(filteredCaptionInfo);
                    }
                }

                //继续检查是否超过8个字幕
                List<Long> points = new ArrayList<>();
                // Every caption's in and out point is a probe time. At each probe, captions whose
                // closed range contains it are counted in list order.
                for (CaptionInfo captionInfo : filteredCaptionInfoList) {
                    points.add(captionInfo.inPoint);
                    points.add(captionInfo.outPoint);
                }
                List<CaptionInfo> sepCaptionList = new ArrayList<>();
                for (Long point : points) {
                    sepCaptionList.clear();
                    int totalCount = 0;
                    for (CaptionInfo captionInfo : filteredCaptionInfoList) {
                        if (point >= captionInfo.inPoint && point <= captionInfo.outPoint) {
                            totalCount++;
                            sepCaptionList.add(captionInfo);
                            // Each time the count passes 8, the caption with the largest id among
                            // those counted so far at this probe is queued. Only ids above 0 can
                            // be chosen, so if every counted id is 0 or less nothing is queued.
                            if (totalCount > 8) {
                                CaptionInfo toRemove = null;
                                long id = 0;
                                for (CaptionInfo item : sepCaptionList) {
                                    if (item.id > id) {
                                        toRemove = item;
                                        id = item.id;
                                    }
                                }

                                if (toRemove != null) {
                                    removeCaptionInfoList.add(toRemove);
                                }
                            }
                        }
                    }
                }

                // Removal goes through equals on each entry; an entry queued twice is removed
                // once, and the second attempt finds nothing.
                for (CaptionInfo captionInfo : removeCaptionInfoList) {
                    filteredCaptionInfoList.remove(captionInfo);
                }
                results = filteredCaptionInfoList;
            }
        }
        return results;
    }

    /**
     * 根据新的时间线长度以及片段自身的长度相对时间精准前录音时间的矫正
     * 对录音文件排序，在进行录音单位的获取
     * @param recordInfoList
     * @param bClipList
     * @return
     */
    public static List<RecordInfo> trimRecordInfoList(List<RecordInfo> recordInfoList,
                                                      List<BClip> bClipList) {
        // Follows the caption flow but with three differences: no one-second stretching, results
        // sorted by timeline in point, and overlapping neighbours dropped. Returns null if either
        // list is null or empty. The record objects are the caller's, now holding updated inPoint
        // and outPoint.
        List<RecordInfo> results = null;
        if (!EditUtils.isListEmpty(recordInfoList) && !EditUtils.isListEmpty(bClipList)) {
            results = new ArrayList<>();
            for (RecordInfo recordInfo : recordInfoList) {
                // Records without a clip id are logged and left out of the result.
                if (TextUtils.isEmpty(recordInfo.bClipID)) {
                    BLog.e("EditUtil", "wtf recordInfo.bClipID is null or empty");
                    continue;
                }
                for (BClip useBClip : bClipList) {
                    if (recordInfo.bClipID.equals(useBClip.id) &&
                            recordInfo.capTimeInVideo >= useBClip.getStartTime() &&
                            recordInfo.capTimeInVideo <= useBClip.getEndTime()) {
                        results.add(recordInfo);
                        break;
                    }
                }
            }

            // 循环获取当前时间线的长度
            long totalDuration = 0;
            // Scaled timeline length, used to clip out points below.
            for (BClip useBClip : bClipList) {
                totalDuration += useBClip.getDuration(true);
            }

            // 根据bclip文件获取录音的真实出点入点
            List<RecordInfo> removeRecordInfoList = new ArrayList<>();
            for (int i = 0; i < results.size(); i++) {
                RecordInfo recordInfo = results.get(i);
                long inPointOffset = 0;
                boolean isDel = false;
                for (BClip origin : bClipList) {
                    if (origin.id.equals(recordInfo.bClipID)) {
                        // Same mapping as for captions: earlier clips' scaled length plus (source
                        // time − clip start) / playRate.
                        long inPoint = inPointOffset + (long) ((recordInfo.capTimeInVideo - origin.getStartTime()) / origin.playRate);
                        long outPoint = inPoint + recordInfo.capTimeDuration;
                        outPoint = Math.min(outPoint, totalDuration);
                        // Unlike captions, a record is never stretched. A record shorter than one
                        // second after clipping to the timeline end is queued for removal.
                        if (outPoint - inPoint < 1 * 1000 * 1000) {
                            isDel = true;
                        } else {
                            recordInfo.inPoint = inPoint;
                            recordInfo.outPoint = outPoint;
                        }
                        break;
                    }
                    inPointOffset += origin.getDuration(true);
                }

                if (isDel) {
                    removeRecordInfoList.add(recordInfo);
                }
            }

            // 对结果集进行排序
            Collections.sort(results, new Comparator() {
                // Raw Comparator that orders records by ascending inPoint using Long.compare, so
                // equal in points keep no guaranteed meaning beyond the sort's stability.
                @Override
                public int compare(Object o1, Object o2) {
                    return compareInPoint((RecordInfo) o1, (RecordInfo) o2);
                }
                public int compareInPoint(RecordInfo obj1, RecordInfo obj2) {
                    return Long.compare(obj1.inPoint, obj2.inPoint);
                }
            });

            //对结果集的时间区间进行一个冲突移除
            for (int i = 0; i < results.size(); i++) {
                // Only adjacent pairs are compared, in the sorted list before any removal. If a
                // record's out point reaches or passes the next one's in point, the next one is
                // dropped. Example: A [0, 3 s], B [2 s, 4 s], C [3.5 s, 5 s] drops B, and then B's
                // own out point also drops C.
                RecordInfo currentRecordInfo = results.get(i);

                RecordInfo nextRecordInfo = null;
                if (i + 1 <= results.size() - 1) {
                    nextRecordInfo = results.get(i + 1);
                }
                // 如果当前录音出点不小于下一个录音入点则删除下一个录音
                if (nextRecordInfo != null) {
                    if (currentRecordInfo.outPoint >= nextRecordInfo.inPoint) {
                        removeRecordInfoList.add(nextRecordInfo);
                    }
                }
            }

            // Deferred removal of both the too-short records and the overlap losers.
            for (RecordInfo recordInfo : removeRecordInfoList) {
                results.remove(recordInfo);
            }
        }
        return results;
    }

    /**
     * 更新贴纸文件的append片段
     * @param editFxStickerClipList
     * @param bClip
     * @param duration
     */
    public static void updateStickerAppendClip(List<EditFxStickerClip> editFxStickerClipList, BClip bClip, long duration) {
        // The duration argument is this clip's timeline start in scaled time. A sticker whose
        // scaled trim-in falls inside this clip's range, and whose saved video path equals the
        // clip's path, is rebound to the clip's id. Its clip-relative trim-in is then recomputed
        // in both time scales. The range includes both ends, so a sticker sitting exactly on a
        // boundary matches both neighbouring clips, and the later call wins.
        if (!EditUtils.isListEmpty(editFxStickerClipList)) {
            long startTime = duration;
            long endTime = startTime + bClip.getDuration(true);

            for (EditFxStickerClip editFxStickerClip : editFxStickerClipList) {
                // 矫正连接点，先判断贴纸的位置是否处于当前片段的范围
                long speedTimeTrimIn = editFxStickerClip.getSpeedTimeTrimIn();
                if (speedTimeTrimIn >= startTime && speedTimeTrimIn <= endTime) {
                    String packagePath = editFxStickerClip.getAppendBClipVideoPath();
                    if (TextUtils.equals(bClip.videoPath, packagePath)) {
                        editFxStickerClip.setAppendBClipId(bClip.id);

                        // Example: clip starts at 4,000,000, sticker at 5,000,000, getSpeed() 2,
                        // giving a clip-relative scaled trim-in of 1,000,000 and an unscaled one
                        // of 2,000,000.
                        long clipSpeedTimeIn = editFxStickerClip.getSpeedTimeTrimIn() - startTime;
                        editFxStickerClip.setClipSpeedTimeTrimIn(clipSpeedTimeIn);
                        editFxStickerClip.setClipStandTimeTrimIn((long) (clipSpeedTimeIn * bClip.getSpeed()));
                    }
                }
            }
        }
    }

    /**
     * 根据片段列表对贴纸执行对齐判定
     * @param editFxStickerClipList
     * @param bClipList
     * @return
     */
    public static List<EditFxStickerClip> adjustStickerClipList(List<EditFxStickerClip> editFxStickerClipList,
                                                                List<BClip> bClipList) {
        // Returns null if either list is null or empty. Otherwise returns a new list of stickers
        // that are still bound to a present clip, with absolute in and out points rebuilt from
        // their clip-relative unscaled trim-in, clipped to the timeline end and thinned where too
        // many overlap. The sticker objects are the caller's and are changed in place.
        List<EditFxStickerClip> results = null;

        if (!EditUtils.isListEmpty(editFxStickerClipList) && !EditUtils.isListEmpty(bClipList)) {
            BLog.e("EditUtil", "adjust start size: " + editFxStickerClipList.size());
            // 先对视频文件对应的独立贴纸通道进行过滤，找出当次编辑任务下对应贴纸文件，
            // 以及连接点是合理的贴纸文件
            List<EditFxStickerClip> existEditFxStickerClipList = new ArrayList<>();
            // Keeps stickers whose append clip id names a present clip and whose clip-relative
            // trim-in falls within that clip's trimmed length.
            for (EditFxStickerClip editFxStickerClip : editFxStickerClipList) {
                for (BClip bClip : bClipList) {
                    if (isStickerBoundToClip(bClip, editFxStickerClip)) {
                        existEditFxStickerClipList.add(editFxStickerClip);
                        break;
                    }
                }
            }
            BLog.e("EditUtil", "adjust check result exist sticker list size: " + existEditFxStickerClipList.size());
            // Scaled length of all clips, used below to clip sticker out points.
            long totalSpeedTimeDuration = getTimelineDuration(bClipList, true);
            long totalTimeDuration = getTimelineDuration(bClipList, false);

            // 通过对当前贴纸片段的累加长度和对比长度来判定是否贴纸的长度是否超过时间边界
            // 并排除长度小于1s的非法长度
            List<EditFxStickerClip> removeEditFxStickerClipList = new ArrayList<>();
            for (int i = 0; i < existEditFxStickerClipList.size(); i++) {
                EditFxStickerClip editFxStickerClip = existEditFxStickerClipList.get(i);
                // Running unscaled length of the clips before the bound one.
                long standTimeStart = 0;
                boolean isNeedRemove = false;
                boolean isContain = false;
                for (BClip bClip : bClipList) {
                    BLog.e("EditUtil", "bclip id: " + bClip.id + " append clip id: " + editFxStickerClip.getAppendBClipId());
                    BLog.e("EditUtil", "bclip videopath: " + bClip.videoPath + " append clip video path: " + editFxStickerClip.getAppendBClipVideoPath());
                    if (isStickerBoundToClip(bClip, editFxStickerClip)) {
                        editFxStickerClip.checkTime("EditUtil before: ");
                        isContain = true;

                        editFxStickerClip.setPlayRate(bClip.playRate);

                        // The absolute unscaled position is converted to scaled time by
                        // toSpeedTime. Example: a first clip of 4 s unscaled and 2 s scaled, then
                        // a sticker 1 s into a rate-1 second clip: standTime 5,000,000 becomes a
                        // speed time of 3,000,000.
                        long standTime = standTimeStart + editFxStickerClip.getClipStandTimeTrimIn();
                        long speedTimeTrimIn = toSpeedTime(standTime, bClipList);
                        editFxStickerClip.setStandTimeTrimIn(standTime);
                        editFxStickerClip.setSpeedTimeTrimIn(speedTimeTrimIn);

                        // The sticker duration is treated as scaled time. Its out point is in +
                        // duration, and it is mapped back to unscaled time with toStandardTime.
                        long speedOutPoint = editFxStickerClip.getDuration() + speedTimeTrimIn;
                        long standOutPoint =  toStandardTime(speedOutPoint,bClipList);
                        editFxStickerClip.setStandTimeTrimOut(standOutPoint);
                        editFxStickerClip.setSpeedTimeTrimOut(speedOutPoint);

                        // If the sticker reaches or passes the timeline end, its scaled out point
                        // and duration are cut to fit. A remainder under one second marks it for
                        // removal.
                        if ((editFxStickerClip.getDuration() + speedTimeTrimIn) >= totalSpeedTimeDuration) {
                            editFxStickerClip.setSpeedTimeTrimOut(totalSpeedTimeDuration);

                            long duration = totalSpeedTimeDuration - speedTimeTrimIn;
                            editFxStickerClip.setDuration(duration);
                            if (duration < 1 * 1000 * 1000) {
                                isNeedRemove = true;
                            }
                        }

                        editFxStickerClip.checkTime("EditUtil after: ");
                        break;
                    }
                    standTimeStart += bClip.getDuration(false);
                }

                if (isNeedRemove) {
                    removeEditFxStickerClipList.add(editFxStickerClip);
                } else if (!isContain) {
                    removeEditFxStickerClipList.add(editFxStickerClip);
                }
            }

            BLog.e("EditUtil", "adjust update result exist sticker list size: " + existEditFxStickerClipList.size());

            // 排序后从第二个贴纸开始进行区间数量判定
            Collections.sort(existEditFxStickerClipList);
            for (int i = 1; i < existEditFxStickerClipList.size(); i++) {
                EditFxStickerClip editFxStickerClip = existEditFxStickerClipList.get(i);
                if (!isStickerWithinOverlapLimit(existEditFxStickerClipList, editFxStickerClip)) {
                    removeEditFxStickerClipList.add(editFxStickerClip);
                }
            }
            BLog.e("EditUtil", "adjust checkout remove result remove list size: " + removeEditFxStickerClipList.size());

            for (EditFxStickerClip editFxStickerClip : removeEditFxStickerClipList) {
                existEditFxStickerClipList.remove(editFxStickerClip);
            }
            BLog.e("EditUtil", "adjust end exist sticker list size: " + existEditFxStickerClipList.size());
            results = existEditFxStickerClipList;
        }
        return results;
    }

    /**
     * 对贴纸文件剩余的区间数量进行统计，如果当前的区间数量达到4则认为不需要进行显示判定
     * @param riseEditFxStickerClipList
     * @param editFxStickerClip
     * @return
     */
    private static boolean isStickerWithinOverlapLimit(List<EditFxStickerClip> riseEditFxStickerClipList,
                                         EditFxStickerClip editFxStickerClip) {
        // Counts stickers whose half-open scaled range [in, out) contains this sticker's in point,
        // including the sticker itself when its in point is before its out point. A count above 3
        // fails. Example: three earlier stickers covering its start, plus itself, make 4, so it is
        // rejected.
        int totalCount = 0;
        for (EditFxStickerClip item : riseEditFxStickerClipList) {
            if (editFxStickerClip.getSpeedTimeTrimIn() >= item.getSpeedTimeTrimIn() &&
                    editFxStickerClip.getSpeedTimeTrimIn() < item.getSpeedTimeTrimOut()) {
                totalCount++;
            }
        }

        return totalCount <= 3;
    }

    /**
     * 跟新转场的id列表
     * @param transitionInfoList
     * @param bClipList
     * @return
     */
    public static List<TransitionInfo> filterTransitionInfo(List<TransitionInfo> transitionInfoList,
                                                             List<BClip> bClipList) {
        // Keeps a transition only if its pre and next ids match some adjacent pair of clips in
        // that order. There is no break in the inner loop, so a transition is added once for every
        // adjacent position that matches. Returns null when either list is empty or there are
        // fewer than two clips.
        List<TransitionInfo> results = null;
        if (!EditUtils.isListEmpty(transitionInfoList) && !EditUtils.isListEmpty(bClipList) && bClipList.size() > 1) {
            results = new ArrayList<>();
            for (TransitionInfo transitionInfo : transitionInfoList) {
                if (!TextUtils.isEmpty(transitionInfo.preBClipId) && !TextUtils.isEmpty(transitionInfo.nextBClipId)) {
                    for (int i = 0; i < bClipList.size() - 1; i++) {
                        BClip preClip = bClipList.get(i);
                        BClip nextClip = bClipList.get(i + 1);
                        if (transitionInfo.preBClipId.equals(preClip.id) && transitionInfo.nextBClipId.equals(nextClip.id)) {
                            results.add(transitionInfo);
                        }
                    }
                }
            }
        }
        return results;
    }

    /**
     * Only mode 17 is adjusted: each music entry is clipped to the scaled timeline length, and
     * entries starting in the last second are removed. The same EditorMusicInfo is changed in
     * place and returned. Other modes come back unchanged, and null is returned for a null info,
     * empty music list or empty clip list.
     */
    public static EditorMusicInfo adjustMusicToTimeline(EditorMusicInfo editorMusicInfo,
                                                        List<BClip> bClips) {
        EditorMusicInfo results = null;
        if (editorMusicInfo != null && !EditUtils.isListEmpty(editorMusicInfo.bMusicList) && !EditUtils.isListEmpty(bClips)) {
            BLog.e("EditUtil", "music speed adjust start size: " + editorMusicInfo.bMusicList.size() + ";;current music mode = " + editorMusicInfo.currentMode);
            // 使用原音的情况则进行片段一直和时间边界的判定
            if (editorMusicInfo.currentMode == 17) {
                long totalSpeedTimeDuration = getTimelineDuration(bClips, true);
                BLog.e("EditUtil", "music speed adjust timeline duration :" + totalSpeedTimeDuration);
                // Walking backwards lets remove(i) delete the current entry without shifting the
                // ones not yet visited.
                for (int i = editorMusicInfo.bMusicList.size() -1; i >=0; i--) {
                    BMusic bMusic = editorMusicInfo.bMusicList.get(i);

                    // 判定出点是否一直
                    if (bMusic.outPoint > totalSpeedTimeDuration) {
                        // The timeline out point is pulled back to the end of the video.
                        bMusic.outPoint = totalSpeedTimeDuration;
                    }
                    
                    // 判定素材长度是否超标
                    if (bMusic.outPoint - bMusic.inPoint < bMusic.trimOut - bMusic.trimIn) {
                        // The source span shrinks to match the timeline span. Example: inPoint 8
                        // s, outPoint clipped to 10 s, trimIn 0, trimOut 5 s gives trimOut 2 s.
                        bMusic.trimOut = bMusic.trimIn + (bMusic.outPoint - bMusic.inPoint);
                    }

                    // 音乐起点大于时间线边界-1则删除
                    if (bMusic.inPoint > totalSpeedTimeDuration - (1 * 1000 * 1000)) {
                        // Example: with a 10 s timeline, music starting at 9.5 s is removed; music
                        // starting at exactly 9 s stays.
                        editorMusicInfo.bMusicList.remove(i);
                    }
                }
            }

            results = editorMusicInfo;
        }
        return results;
    }

    /**
     * 判定贴纸是否绑定到视频文件
     * @param bClip
     * @param editFxStickerClip
     * @return
     */
    private static boolean isStickerBoundToClip(BClip bClip, EditFxStickerClip editFxStickerClip) {
        // An empty clip id never binds, even if the sticker's append id is empty too.
        return !TextUtils.isEmpty(bClip.id)
                && bClip.id.equals(editFxStickerClip.getAppendBClipId())
                && isStickerTrimInValid(bClip, editFxStickerClip);
    }

    /**
     * 判断当前贴纸的入点在视频长度内
     * @param bClip
     * @param editFxStickerClip
     * @return
     */
    private static boolean isStickerTrimInValid(BClip bClip, EditFxStickerClip editFxStickerClip) {
        // The clip-relative unscaled trim-in must lie in [0, trimOut − trimIn], both ends
        // included.
        return editFxStickerClip.getClipStandTimeTrimIn() >= 0 && editFxStickerClip.getClipStandTimeTrimIn() <= bClip.getTrimOut() - bClip.getTrimIn();
    }

    /**
     * isSpeed chooses scaled (true) or unscaled (false) clip lengths; an empty list gives 0.
     */
    public static long getTimelineDuration(List<BClip> bClips, boolean isSpeed) {
        long timelineDuration = 0;
        for (BClip useBClip : bClips) {
            timelineDuration += useBClip.getDuration(isSpeed);
        }
        return timelineDuration;
    }

    /**
     * Clears the track and appends one video clip per BClip, in order. Each clip gets its
     * "bclip_id" attachment, its trim points, its speed when the rate is not exactly 1, and its
     * extra rotation. The first failed append returns false and leaves the track holding only the
     * clips added so far. On success every transition slot is cleared. A null track returns false.
     */
    public static boolean setBClipListToVideoTrack(NvsVideoTrack videoTrack, List<BClip> bClips) {
        if (videoTrack != null) {
            videoTrack.removeAllClips();
            for (BClip useBClip : bClips) {
                NvsVideoClip nvsVideoClip = videoTrack.appendClip(useBClip.videoPath);
                if (nvsVideoClip == null) {
                    BLog.e("EditUtil", "===> setBClipList2VideoTrack nvsVideoClip==null");
                    return false;
                }
                // Later lookups by setSceneFxToTimeline and updateTrackTransform2D depend on this
                // attachment.
                nvsVideoClip.setAttachment("bclip_id", useBClip.id);
                nvsVideoClip.changeTrimInPoint(useBClip.startTime, true);
                nvsVideoClip.changeTrimOutPoint(useBClip.endTime, true);
                // Exact float compare; a rate of exactly 1 skips changeSpeed.
                if (useBClip.playRate != 1f) {
                    nvsVideoClip.changeSpeed(useBClip.playRate, true);
                }

                //媒体类型为0的片段禁用图片运动动画
                if (useBClip.clipMediaType == 0) {
                    // Applied only to clips of media type 0; others keep the SDK's default motion
                    // setting.
                    nvsVideoClip.setImageMotionAnimationEnabled(false);
                    nvsVideoClip.setImageMotionMode(0);
                }

                //设置视频旋转角度
                nvsVideoClip.setExtraVideoRotation(useBClip.getRotation());
                BLog.e("EditUtil", "setBClipList2VideoTrack rotation: " + useBClip.getRotation());
            }

            // A track of n clips has n − 1 transition slots, and each one is reset to no builtin
            // transition.
            for (int i = 0; i < videoTrack.getClipCount() - 1; i++) {
                videoTrack.setBuiltinTransition(i, null);
            }
            return true;
        }
        return false;
    }

    /**
     * Maps an unscaled timeline time to scaled time by walking the clips. It adds the full scaled
     * length of each clip that ends before the time, then the part within the matching clip
     * divided by its play rate. The range includes both ends, so a time exactly at a boundary
     * resolves in the earlier clip. A time past the end returns the total scaled length. See the
     * 5,000,000 to 3,000,000 example in adjustStickerClipList.
     */
    public static long toSpeedTime(long standardTime, List<BClip> bClipList) {
        long standTimeStart = 0;
        long speedTimeStart = 0;

        for (BClip clip : bClipList) {
            long duration_standTime = clip.getDuration(false);
            long duration_speedTime = clip.getDuration(true);
            if (standardTime >= standTimeStart && standardTime <= standTimeStart + duration_standTime) {
                speedTimeStart += (long) ((standardTime - standTimeStart) / clip.playRate);
                break;
            }
            standTimeStart += duration_standTime;
            speedTimeStart += duration_speedTime;
        }

        return speedTimeStart;
    }

    /**
     * Inverse of toSpeedTime: the part inside the matching clip is multiplied by its play rate.
     * Example with the same clips: speed time 3,000,000 skips the first clip (0 to 2,000,000
     * scaled, 4,000,000 unscaled) and gives 4,000,000 + 1 × 1,000,000 = 5,000,000. A time past the
     * end returns the total unscaled length.
     */
    public static long toStandardTime(long speedTime, List<BClip> bClipList) {

        long standTimeStart = 0;
        long speedTimeStart = 0;

        for (BClip clip : bClipList) {
            long duration_standTime = clip.getDuration(false);
            long duration_speedTime = clip.getDuration(true);

            if (speedTime >= speedTimeStart && speedTime <= speedTimeStart + duration_speedTime) {
                standTimeStart += (long) (clip.playRate * (speedTime - speedTimeStart));
                break;
            }

            standTimeStart += duration_standTime;
            speedTimeStart += duration_speedTime;
        }

        return standTimeStart;
    }

    /**
     * Thin wrapper that passes the music's local path, trim-in and ratioMusic (used as the music
     * gain) to setMusicPathToAudioTrack.
     */
    public static boolean setMusicToAudioTrack(NvsAudioTrack audioTrack,
                                               BMusic bMusic, float videoVolume, NvsStreamingContext nvsStreamingContext,
                                               NvsVideoTrack videoTrack) {
        return setMusicPathToAudioTrack(audioTrack, bMusic.localPath, bMusic.trimIn, videoVolume, bMusic.ratioMusic, nvsStreamingContext, videoTrack);
    }

    /**
     * Fills the audio track with repeated copies of one file, each playing from trimIn to the end
     * of the file, until it roughly covers the video track. The last copy is then cut to the video
     * end and given a 2-second fade out. The track is cleared before any check, so an empty path
     * or unreadable file returns false with the track already empty. The video track gain is set
     * only on success.
     */
    public static boolean setMusicPathToAudioTrack(NvsAudioTrack audioTrack, String path,
                                                   long trimIn, float videoVolume, float musicVolume,
                                                   NvsStreamingContext nvsStreamingContext, NvsVideoTrack videoTrack) {
        if (audioTrack == null) {
            return false;
        }
        audioTrack.removeAllClips();
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        NvsAVFileInfo nvsAVFileInfo = nvsStreamingContext.getAVFileInfo(path);
        if (nvsAVFileInfo == null) {
            return false;
        }
        // Length of audio stream 0 of the file.
        long musicDuration = nvsAVFileInfo.getAudioStreamDuration(0);
        // trimIn is held in [0, musicDuration − 1 s]. Example: a 30 s file with trimIn 29.5 s
        // starts at 29 s; a file shorter than one second starts at 0.
        if (trimIn > musicDuration - (1 * 1000 * 1000)) {
            trimIn = musicDuration - (1 * 1000 * 1000);
        }
        if (trimIn < 0) {
            trimIn = 0;
        }
        NvsAudioClip nvsAudioClip = audioTrack.appendClip(path, trimIn, musicDuration);
        if (nvsAudioClip != null) {
            nvsAudioClip.setVolumeGain(musicVolume, musicVolume);

            //循环添加
            long totalAudioDuration = audioTrack.getDuration();
            long timelineDuration = videoTrack.getDuration();
            // Copies are appended while the audio is more than 2 s shorter than the video.
            // Example: 60 s of video and 25 s copies give 25, then 50, which is still short, then
            // 75.
            while (totalAudioDuration < timelineDuration - 2000000) {
                nvsAudioClip = audioTrack.appendClip(path, trimIn, musicDuration);
                if (nvsAudioClip == null) {
                    return false;
                }
                totalAudioDuration = audioTrack.getDuration();
                nvsAudioClip.setVolumeGain(musicVolume, musicVolume);
            }

            if (audioTrack.getClipCount() > 0) {
                NvsAudioClip lastAudioClip = audioTrack.getClipByIndex(audioTrack.getClipCount() - 1);
                //如果最后一个audio的出点超过视频轨道长度，那么changeTrimOutPoint
                long temp = lastAudioClip.getOutPoint() - timelineDuration;
                if (temp > 0) {
                    lastAudioClip.changeTrimOutPoint(lastAudioClip.getTrimOut() - temp, false);
                }
                // The fade is set on the last copy only, whether or not it was cut.
                lastAudioClip.setFadeOutDuration(2000000);
            }

            videoTrack.setVolumeGain(videoVolume, videoVolume);

            return true;
        }

        BLog.e("===> setMusic2AudioTrack audioClip==null");
        return false;
    }

    /**
     * 在一条视频通道下可以有两种模式，单bgm和原音无突变
     * 单bgm只有一条音频通道，而使用原音则是多条音频通道
     * 编辑模块只处于一条通道下的数据的变更，所以单bgm则在音频轨道上添加数据
     * 多音乐需要在音乐菜单上添加多条音频通道，音频的位置处于绑定的视频片段上
     * @param streamingContext
     * @param videoTrack
     * @param nvsAudioTrack
     * @param editorMusicInfo
     * @param videoVolume
     * @return
     */
    public static boolean setMusicInfoToTimeline(NvsStreamingContext streamingContext,
                                                 NvsVideoTrack videoTrack,
                                                 NvsAudioTrack nvsAudioTrack,
                                                 EditorMusicInfo editorMusicInfo,
                                                 float videoVolume) {
        // Rebuilds the music track from EditorMusicInfo. The track is always emptied first. An
        // empty music list returns false. Music that belongs to a theme returns true with the
        // track left empty. Mode 17 places every entry at its own timeline in point. Any other
        // mode hands the first entry to setMusicToAudioTrack, which loops it over the whole video.
        if (nvsAudioTrack == null) {
            return false;
        }

        //去除所有的音乐文件
        nvsAudioTrack.removeAllClips();
        
        if (editorMusicInfo == null || EditUtils.isListEmpty(editorMusicInfo.bMusicList)) {
            return false;
        }

        // 使用主题音频，则返回成功
        if (ThemeUtils.isValidThemeRole(editorMusicInfo.getRoleInTheme())) {
            // Theme music is handled by the theme itself, so no clip is added here.
            BLog.e("EditUtil", "use theme music, bgm cannot apply to timeline");
            return true;
        }

        // 根据不同的模式进行相对应的处理
        if (editorMusicInfo.currentMode == 17) {
            for (BMusic bMusic : editorMusicInfo.bMusicList) {
                // An unreadable file stops the loop with false. Entries added before it stay on
                // the track, and the video gain is not set.
                NvsAVFileInfo nvsAVFileInfo = streamingContext.getAVFileInfo(bMusic.localPath);
                if (nvsAVFileInfo == null) {
                    return false;
                }
                long musicDuration = nvsAVFileInfo.getAudioStreamDuration(0);

                long trimIn = bMusic.trimIn;
                // trimIn is pulled to one second before the file end and trimOut to the file end;
                // unlike the single-track path, trimIn is not floored at 0.
                if (trimIn > musicDuration - (1 * 1000 * 1000)) {
                    trimIn = musicDuration - (1 * 1000 * 1000);
                }

                long trimOut = bMusic.trimOut;
                if (trimOut > musicDuration) {
                    trimOut = musicDuration;
                }

                // addClip places the clip at the music's own timeline in point, so gaps and
                // separate start positions are kept rather than appending back to back.
                NvsAudioClip nvsAudioClip = nvsAudioTrack.addClip(bMusic.localPath, bMusic.inPoint, trimIn, trimOut);
                if (nvsAudioClip == null) {
                    return false;
                }
                nvsAudioClip.setVolumeGain(bMusic.ratioMusic, bMusic.ratioMusic);
            }

            videoTrack.setVolumeGain(videoVolume, videoVolume);
        } else {
            // 其余为单音频通道
            return setMusicToAudioTrack(nvsAudioTrack, editorMusicInfo.bMusicList.get(0), videoVolume, streamingContext, videoTrack);
        }
        return true;
    }

    /**
     * Applies each filter clip to the video clip found at its in point. Effects already on a clip
     * are not removed here. Results of the individual applies are ignored, so true only means the
     * track, info and clip list were non-null.
     */
    public static boolean setFilterInfoToTimeline(NvsVideoTrack nvsVideoTrack, EditFxFilterInfo filterInfo) {
        if ((nvsVideoTrack != null)
                && (filterInfo != null)
                && (filterInfo.getFilterClips() != null)) {
            for (EditFxFilterClip editFxFilterClip : filterInfo.getFilterClips()) {
                applyFilterClipAt(nvsVideoTrack, editFxFilterClip, editFxFilterClip.getInPoint());
            }
            return true;
        }
        return false;
    }

    private static boolean applyFilterClipAt(NvsVideoTrack nvsVideoTrack, EditFxFilterClip nvsFilterClip, long time) {
        // The clip is found by timeline position, so a filter clip whose in point falls in a gap
        // or past the end is skipped with false.
        NvsVideoClip nvsVideoClip = nvsVideoTrack.getClipByTimelinePosition(time);
        if (nvsVideoClip == null) {
            return false;
        }
        // Clips that play a theme role are left untouched and count as success.
        if (ThemeUtils.isValidThemeRole(nvsVideoClip.getRoleInTheme())) {
            return true;
        }
        EditFxFilter fxFilter = null;
        float intensity = 0f;
        if (nvsFilterClip != null) {
            fxFilter = nvsFilterClip.getEditFilter();
            intensity = nvsFilterClip.getIntensity();
        }
        return applyFilterToClip(nvsVideoClip, fxFilter, intensity);
    }

    /**
     * Returns true only when an effect object was created. A null filter, an empty package id or
     * "None" applies nothing and returns false.
     */
    private static boolean applyFilterToClip(NvsVideoClip nvsVideoClip, @Nullable EditFxFilter nvsFilter, float intensity) {
        NvsVideoFx videoFx = null;
        if (nvsFilter != null) {
            // Three branches, tried in order. Cartoon ids go through FxFilterUtils. A "Lut"
            // package becomes a builtin effect that reads its data file. Any other non-empty
            // package id that is not "None" is appended as a packaged effect.
            if (FxFilterUtils.isCartoonFilterId(nvsFilter.id)) {
                videoFx = FxFilterUtils.applyCartoonFx(nvsVideoClip, nvsFilter, intensity);
            } else if ("Lut".equals(nvsFilter.packageId)) {
                //Lut
                videoFx = nvsVideoClip.appendBuiltinFx(nvsFilter.packageId);
                // When the path is empty, the Lut effect is still appended and counted as success,
                // but no data file or intensity is set.
                if (videoFx != null) {
                    if (!TextUtils.isEmpty(nvsFilter.path)) {
                        videoFx.setStringVal("Data File Path", nvsFilter.path);
                        videoFx.setFilterIntensity(intensity);
                    }
                }
            } else if (!TextUtils.isEmpty(nvsFilter.packageId) && !"None".equals(nvsFilter.packageId)) {
                //Package
                videoFx = nvsVideoClip.appendPackagedFx(nvsFilter.packageId);
                // The intensity is applied only when the packaged effect was created.
                if (videoFx != null) {
                    videoFx.setFilterIntensity(intensity);
                }
            }
        }
        return videoFx != null;
    }

    /**
     * Works in three phases. First it removes every caption whose attached CaptionInfo is not a
     * theme caption. Second, when a theme is active, it walks the remaining captions in order and
     * matches the n-th one to the info with isInTheme, the same theme id and id equal to n;
     * matched ones are updated and unmatched ones are removed afterwards. Third it adds every
     * non-theme info as a new caption. Returns false when the list is null or empty, after the
     * first two phases have already run.
     */
    public static boolean setCaptionInfoToTimeline(List<CaptionInfo> captionInfoList,
                                                   NvsTimeline nvsTimeline) {
        if (nvsTimeline == null) {
            return false;
        }
        NvsTimelineCaption nvsTimelineCaption = nvsTimeline.getFirstCaption();
        while (nvsTimelineCaption != null) {
            CaptionInfo temp = (CaptionInfo) nvsTimelineCaption.getAttachment("caption_info");
            if (temp != null && !temp.isInTheme) {
                // removeCaption returns the caption that follows, so the walk continues without
                // skipping.
                nvsTimelineCaption = nvsTimeline.removeCaption(nvsTimelineCaption);
            } else {
                nvsTimelineCaption = nvsTimeline.getNextCaption(nvsTimelineCaption);
            }
        }

        List<NvsTimelineCaption> nvsTimelineCaptionList = new ArrayList<>();
        int themeIndex = 0;
        String themeId = nvsTimeline.getCurrentThemeId();
        if (!TextUtils.isEmpty(themeId)) {
            for (nvsTimelineCaption = nvsTimeline.getFirstCaption(); nvsTimelineCaption != null; nvsTimelineCaption = nvsTimeline.getNextCaption(nvsTimelineCaption)) {
                CaptionInfo temp = (CaptionInfo) nvsTimelineCaption.getAttachment("caption_info");
                if (temp != null) {
                    // Non-theme captions are skipped and do not advance themeIndex; captions with
                    // no attachment are treated as theme captions.
                    if (!temp.isInTheme) {
                        continue;
                    }
                }

                CaptionInfo realUsedCaption = null;
                if (captionInfoList != null) {
                    for (CaptionInfo captionInfo : captionInfoList) {
                        if (captionInfo.isInTheme && themeId.equals(captionInfo.themeId) && captionInfo.id == themeIndex) {
                            realUsedCaption = captionInfo;
                            break;
                        }
                    }
                }

                if (realUsedCaption != null) {
                    // The order of the two changes keeps the in point from ever passing the out
                    // point mid-update. Example: a caption at [1 s, 3 s] moving to [5 s, 7 s] gets
                    // its out point set to 7 s first, then its in point set to 5 s.
                    if (realUsedCaption.inPoint > nvsTimelineCaption.getOutPoint()) {
                        nvsTimelineCaption.changeOutPoint(realUsedCaption.outPoint);
                        nvsTimelineCaption.changeInPoint(realUsedCaption.inPoint);
                    } else {
                        nvsTimelineCaption.changeInPoint(realUsedCaption.inPoint);
                        nvsTimelineCaption.changeOutPoint(realUsedCaption.outPoint);
                    }

                    nvsTimelineCaption.setText(realUsedCaption.text);
                    nvsTimelineCaption.setRotationZ(realUsedCaption.rotation);
                    nvsTimelineCaption.setAnchorPoint(new PointF(realUsedCaption.anchorX, realUsedCaption.anchorY));
                    nvsTimelineCaption.setScaleX(realUsedCaption.captionScale);
                    nvsTimelineCaption.setScaleY(realUsedCaption.captionScale);
                    if (realUsedCaption.pos != null) {
                        nvsTimelineCaption.setCaptionTranslation(new PointF(realUsedCaption.pos.x, realUsedCaption.pos.y));
                    }
                    // The stored info is a clone() of the list entry, and captionToCaptionInfo
                    // reads this attachment back.
                    nvsTimelineCaption.setAttachment("caption_info", realUsedCaption.clone());
                } else {
                    //添加到待删除列表中
                    nvsTimelineCaptionList.add(nvsTimelineCaption);
                }

                // The index counts every theme caption visited, matched or not, so the n-th theme
                // caption always looks for id n.
                themeIndex++;
            }
        }

        // Removal is deferred until the walk is finished, because the loop advances with
        // getNextCaption on the current caption.
        for (NvsTimelineCaption removeCaption : nvsTimelineCaptionList) {
            nvsTimeline.removeCaption(removeCaption);
        }

        if (EditUtils.isListEmpty(captionInfoList)) {
            BLog.e("EditUtil", "setCaption2TimeLine failed data null or empty");
            return false;
        }

        for (CaptionInfo captionInfo : captionInfoList) {
            if (captionInfo == null || captionInfo.isInTheme) {
                continue;
            }
            addCaptionToTimeline(captionInfo, nvsTimeline);
        }
        return true;
    }

    /**
     * Clears the audio track and adds each recording at its timeline in point with its trim range,
     * audio effect name and volume. A failed add is skipped silently. The video track gain is
     * always set. A null or empty list returns false before anything is cleared.
     */
    public static boolean setRecordInfoToAudioTrack(List<RecordInfo> recordInfoList, NvsAudioTrack nvsAudioTrack,
                                                    NvsVideoTrack videoTrack, float volume) {
        if (nvsAudioTrack == null || videoTrack == null || recordInfoList == null || recordInfoList.isEmpty()) {
            return false;
        }
        nvsAudioTrack.removeAllClips();
        NvsAudioClip nvsAudioClip;
        for (RecordInfo recordInfo : recordInfoList) {
            nvsAudioClip = nvsAudioTrack.addClip(recordInfo.getPath(), recordInfo.getInPoint(), recordInfo.getTrimIn(), recordInfo.getTrimOut());
            if (nvsAudioClip != null) {
                nvsAudioClip.appendFx(recordInfo.getFxName());
                nvsAudioClip.setVolumeGain(recordInfo.getVolumn(), recordInfo.getVolumn());
            }
        }
        videoTrack.setVolumeGain(volume, volume);
        return true;
    }

    /**
     * Adds the caption over inPoint to outPoint, attaches a clone() of the info for later
     * read-back, and applies its style. Returns null when the timeline is null or the add fails.
     */
    public static NvsTimelineCaption addCaptionToTimeline(CaptionInfo captionInfo, NvsTimeline nvsTimeline) {
        NvsTimelineCaption nvsTimelineCaption = null;
        if (nvsTimeline != null) {
            nvsTimelineCaption = nvsTimeline.addCaption(captionInfo.text, captionInfo.inPoint, captionInfo.outPoint - captionInfo.inPoint, null);
            if (nvsTimelineCaption != null) {
                nvsTimelineCaption.setAttachment("caption_info", captionInfo.clone());
                applyCaptionInfoToCaption(captionInfo, nvsTimelineCaption);
            }
        }
        return nvsTimelineCaption;
    }

    /**
     * The style package is applied before font, size, transform and colours are set. Font size is
     * set only when positive, bold is always turned off and alignment is always 1. The outline
     * colour and width are written only when drawOutLine is true.
     */
    public static void applyCaptionInfoToCaption(CaptionInfo captionInfo, NvsTimelineCaption nvsTimelineCaption) {
        if (nvsTimelineCaption != null && captionInfo != null) {
            nvsTimelineCaption.setText(captionInfo.text);
            nvsTimelineCaption.setTextAlignment(1);
            if (captionInfo.style != null) {
                nvsTimelineCaption.applyCaptionStyle(captionInfo.style);
            }
            if (captionInfo.font != null) {
                nvsTimelineCaption.setFontByFilePath(captionInfo.font);
            }
            if (captionInfo.fontSize > 0) {
                nvsTimelineCaption.setFontSize(captionInfo.fontSize);
            }
            nvsTimelineCaption.setBold(false);
            nvsTimelineCaption.setRotationZ(captionInfo.rotation);
            nvsTimelineCaption.setAnchorPoint(new PointF(captionInfo.anchorX, captionInfo.anchorY));
            nvsTimelineCaption.setScaleX(captionInfo.captionScale);
            nvsTimelineCaption.setScaleY(captionInfo.captionScale);
            if (captionInfo.pos != null) {
                nvsTimelineCaption.setCaptionTranslation(new PointF(captionInfo.pos.x, captionInfo.pos.y));
            }
            if (captionInfo.color != null) {
                nvsTimelineCaption.setTextColor(new NvsColor(captionInfo.color.r, captionInfo.color.g, captionInfo.color.b, captionInfo.color.a));
            }
            if (captionInfo.drawOutLine) {
                nvsTimelineCaption.setDrawOutline(true);
                nvsTimelineCaption.setOutlineColor(new NvsColor(captionInfo.outLineColor.r, captionInfo.outLineColor.g, captionInfo.outLineColor.b, captionInfo.outLineColor.a));
                nvsTimelineCaption.setOutlineWidth(captionInfo.outLineWidth);
            } else {
                nvsTimelineCaption.setDrawOutline(false);
            }
        }
    }

    /**
     * Clears every animated sticker and timeline video effect, then adds one per entry. Type 1
     * becomes an animated sticker by fx id, type 2 a custom animated sticker from template and
     * file, and type 5 a packaged timeline video effect; any other type fails. Positions use
     * scaled trim-in and duration. The first failure returns false with earlier stickers kept, and
     * an empty list returns false after clearing.
     */
    public static boolean setFxStickerToTimeline(NvsTimeline nvsTimeline, List<EditFxStickerClip> editFxStickerClipList) {
        BLog.e("EditUtil", "setFxStickerToTimeline: " + (editFxStickerClipList == null ? 0 : editFxStickerClipList.size()));
        if (nvsTimeline == null) {
            return false;
        }
        // The loop has an empty body: removeAnimatedSticker returns the next sticker, so the loop
        // deletes until none remain. The effects loop below works the same way.
        for (NvsTimelineAnimatedSticker nvsTimelineAnimatedSticker = nvsTimeline.getFirstAnimatedSticker(); nvsTimelineAnimatedSticker != null; nvsTimelineAnimatedSticker = nvsTimeline.removeAnimatedSticker(nvsTimelineAnimatedSticker)) {
        }

        for (NvsTimelineVideoFx nvsTimelineVideoFx = nvsTimeline.getFirstTimelineVideoFx(); nvsTimelineVideoFx != null; nvsTimelineVideoFx = nvsTimeline.removeTimelineVideoFx(nvsTimelineVideoFx)) {
        }
        if (!EditUtils.isListEmpty(editFxStickerClipList)) {
            for (EditFxStickerClip m : editFxStickerClipList) {
                // Null entries are skipped without failing.
                if (m != null) {
                    int stickerType = m.getStickerType();
                    NvsFx nvsFx = null;
                    if (stickerType == 1 && m.getEditFxSticker() != null) {
                        BLog.e("EditUtil", "setFxStickerToTimeline trim in: " + m.getStandTimeTrimIn() + " duration: " + m.getDuration() + " fx id " + m.getEditFxSticker().getFxId());
                        nvsFx = nvsTimeline.addAnimatedSticker(m.getSpeedTimeTrimIn(), m.getDuration(), m.getEditFxSticker().getFxId());
                    } else if (stickerType == 2 && m.getEditCustomizeSticker() != null) {
                        nvsFx = nvsTimeline.addCustomAnimatedSticker(m.getSpeedTimeTrimIn(), m.getDuration(), m.getEditCustomizeSticker().templateId, m.getEditCustomizeSticker().filePath);
                    } else if (stickerType == 5 && m.getEditFxSticker() != null) {
                        nvsFx = nvsTimeline.addPackagedTimelineVideoFx(m.getSpeedTimeTrimIn(), m.getDuration(), m.getEditFxSticker().getFxId());
                    }
                    BLog.e("EditUtil", "add fx sticker result: " + (nvsFx != null));
                    if (nvsFx != null) {
                        // Scale, rotation and translation apply only to animated stickers; a
                        // packaged timeline effect keeps its defaults.
                        if (nvsFx instanceof NvsTimelineAnimatedSticker) {
                            ((NvsTimelineAnimatedSticker) nvsFx).setScale(m.getScaleFactor());
                            ((NvsTimelineAnimatedSticker) nvsFx).setRotationZ(m.getRotationZ());
                            android.graphics.PointF pointF = new android.graphics.PointF();
                            pointF.x = m.getTranslationPointF().x;
                            pointF.y = m.getTranslationPointF().y;
                            ((NvsTimelineAnimatedSticker) nvsFx).setTranslation(pointF);
                        }
                    } else {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    public static boolean setTransitionsToTrack(@NonNull NvsVideoTrack nvsVideoTrack,
                                                @NonNull List<TransitionInfo> transitionInfoList,
                                                @NonNull List<BClip> bClipList) {
        // 如果只有一个片段切换无效
        if (bClipList.size() <= 1) {
            // With zero or one clip there is no transition slot, so this counts as success.
            return true;
        }

        // 获取有效切换片段
        for (int i = 0; i < bClipList.size() - 1; i++) {
            // For each adjacent pair, the first info whose ids match sets the packaged transition
            // at slot i. Pairs with no match keep their current transition.
            BClip preClip = bClipList.get(i);
            BClip nextClip = bClipList.get(i + 1);
            // A null list clears every slot by setting a null transition id. Otherwise any info
            // with an empty pre or next id makes the method return false at once.
            if (transitionInfoList != null) {
                for (TransitionInfo transitionInfo : transitionInfoList) {
                    if (TextUtils.isEmpty(transitionInfo.preBClipId) || TextUtils.isEmpty(transitionInfo.nextBClipId)) {
                        return false;
                    }

                    if (transitionInfo.preBClipId.equals(preClip.id) && transitionInfo.nextBClipId.equals(nextClip.id)) {
                        if (!setTransitionAt(nvsVideoTrack, i, transitionInfo.transitionUUID)) {
                            return false;
                        }
                        break;
                    }
                }

            } else if (!setTransitionAt(nvsVideoTrack, i, null)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Refuses a track of one or fewer clips. Otherwise it sets the packaged transition at the
     * given slot and reports success without checking the SDK's result.
     */
    public static boolean setTransitionAt(@NonNull NvsVideoTrack nvsVideoTrack, int index, String transitionId) {
        if (nvsVideoTrack.getClipCount() <= 1) {
            return false;
        }
        nvsVideoTrack.setPackagedTransition(index, transitionId);
        return true;
    }

    /**
     * Applies the same packaged transition to all n − 1 slots. Returns true exactly when there are
     * at least two clips.
     */
    public static boolean setTransitionToAllClips(@NonNull NvsVideoTrack nvsVideoTrack, String transitionId) {
        int success = 0;
        int clipCount = nvsVideoTrack.getClipCount();
        if (clipCount > 1) {
            for (int i = 0; i < clipCount - 1; i++) {
                nvsVideoTrack.setPackagedTransition(i, transitionId);
            }
            success = 1;
        }
        return success != 0;
    }

    /**
     * Builds a timeline of the given size with square pixels, a frame rate of fps/1, and stereo
     * audio at 44,100 Hz.
     */
    public static NvsTimeline createTimeline(@NonNull NvsStreamingContext nvsStreamingContext, int width, int height, int fps) {
        NvsVideoResolution videoEditRes = new NvsVideoResolution();
        videoEditRes.imageWidth = width;
        videoEditRes.imageHeight = height;
        videoEditRes.imagePAR = new NvsRational(1, 1);
        NvsRational videoFps = new NvsRational(fps, 1);
        NvsAudioResolution audioEditRes = new NvsAudioResolution();
        audioEditRes.sampleRate = 44100;
        audioEditRes.channelCount = 2;
        return nvsStreamingContext.createTimeline(videoEditRes, videoFps, audioEditRes);
    }

    /**
     * Always removes the current theme before doing anything else. A null theme leaves the
     * timeline with no theme and returns true. Otherwise the result is that of applyTheme. A
     * disabled volume setting mutes theme music; an enabled one leaves the gain as it is.
     */
    public static boolean setEditThemeToTimeline(NvsTimeline nvsTimeline,
                                                 EditThemeClip editThemeClip) {
        if (nvsTimeline == null || editThemeClip == null) {
            BLog.e("EditUtil", "setEditThemeToTimeline failed nvsTimeline: " + nvsTimeline + " editThemeClip: " + editThemeClip);
            return false;
        }

        boolean success = true;
        nvsTimeline.removeCurrentTheme();
        EditTheme theme = editThemeClip.getEditTheme();
        if (theme != null) {
            success = nvsTimeline.applyTheme(theme.getThemeId());

            //设置主题音量
            EditNvsVolume editNvsVolume = editThemeClip.getEditNvsVolume();
            if (editNvsVolume != null) {
                if (!editNvsVolume.getEnable()) {
                    BLog.e("EditUtil", "setEditThemeToTimeline disable theme music volume");
                    nvsTimeline.setThemeMusicVolumeGain(0.0f, 0.0f);
                }
            }
        }
        return success;
    }

    /**
     * Reads every caption back into a CaptionInfo in timeline order. Returns null for a null
     * timeline and an empty list when bClipList is null, since each conversion then returns null.
     */
    public static List<CaptionInfo> getCaptionInfoList(NvsTimeline nvsTimeline, List<BClip> bClipList) {
        List<CaptionInfo> captionInfoList = null;
        if (nvsTimeline != null) {
            NvsTimelineCaption nvsTimelineCaption = nvsTimeline.getFirstCaption();
            captionInfoList = new ArrayList<>();
            while (nvsTimelineCaption != null) {
                CaptionInfo captionInfo = captionToCaptionInfo(nvsTimelineCaption, bClipList);
                if (captionInfo != null) {
                    captionInfoList.add(captionInfo);
                }

                nvsTimelineCaption = nvsTimeline.getNextCaption(nvsTimelineCaption);
            }
        }
        return captionInfoList;
    }

    /**
     * Reuses the caption's attached info object and changes it in place, creating a new one only
     * when there is none. Theme captions get text, a 60-character limit, points, colour, clip
     * mapping and transform. Other captions also get style, font, size and outline. Returns null
     * when bClipList is null.
     */
    public static CaptionInfo captionToCaptionInfo(NvsTimelineCaption nvsTimelineCaption, List<BClip> bClipList) {
        if (bClipList != null) {
            CaptionInfo captionInfo = (CaptionInfo) nvsTimelineCaption.getAttachment("caption_info");
            if (captionInfo != null && captionInfo.isInTheme) {
                captionInfo.text = nvsTimelineCaption.getText();
                captionInfo.textOrigin = nvsTimelineCaption.getText();
                captionInfo.txtMax = 60;
                captionInfo.inPoint = nvsTimelineCaption.getInPoint();
                captionInfo.outPoint = nvsTimelineCaption.getOutPoint();

                NvsColor color = nvsTimelineCaption.getTextColor();
                if (color != null) {
                    captionInfo.color = new CaptionInfo.Color(color.r, color.g, color.b, color.a);
                }

                long totalInPoint = 0;
                long totalOutPoint;
                for (BClip origin : bClipList) {
                    totalOutPoint = totalInPoint + origin.getDuration(true);
                    // The clip is chosen by the half-open scaled range [start, end), and the in
                    // point maps back to source time as playRate × offset + clip start. Example:
                    // earlier clips total 4 s, clip start 1 s, rate 2, inPoint 5 s gives 2 × 1 s +
                    // 1 s = 3 s. When no clip contains the in point, the clip id and times keep
                    // their earlier values.
                    if (captionInfo.inPoint >= totalInPoint && captionInfo.inPoint < totalOutPoint) {
                        captionInfo.bClipID = origin.id;
                        long startTime = origin.getStartTime();
                        captionInfo.capTimeInVideo = (long) (origin.playRate * (float) (captionInfo.inPoint - totalInPoint)) + startTime;
                        // The duration is stored as the timeline length; trimCaptionInfoList adds
                        // it back unscaled.
                        captionInfo.capTimeDuration = captionInfo.outPoint - captionInfo.inPoint;
                        break;
                    }
                    totalInPoint = totalOutPoint;
                }

                PointF nvsPos = nvsTimelineCaption.getCaptionTranslation();
                if (nvsPos != null) {
                    captionInfo.pos = new BPointF(nvsPos.x, nvsPos.y);
                }
                captionInfo.rotation = nvsTimelineCaption.getRotationZ();
                captionInfo.captionScale = nvsTimelineCaption.getScaleX();
                captionInfo.rotation = nvsTimelineCaption.getRotationZ();
                PointF anchorPoint = nvsTimelineCaption.getAnchorPoint();
                if (anchorPoint != null) {
                    captionInfo.anchorX = anchorPoint.x;
                    captionInfo.anchorY = anchorPoint.y;
                }
                return captionInfo;
            } else {
                // Captions added without an attachment still produce an info, with all fields read
                // from the timeline caption.
                if (captionInfo == null) {
                    captionInfo = new CaptionInfo();
                }

                captionInfo.text = nvsTimelineCaption.getText();
                captionInfo.textOrigin = nvsTimelineCaption.getText();
                captionInfo.inPoint = nvsTimelineCaption.getInPoint();
                captionInfo.outPoint = nvsTimelineCaption.getOutPoint();

                NvsColor color = nvsTimelineCaption.getTextColor();
                if (color != null) {
                    captionInfo.color = new CaptionInfo.Color(color.r, color.g, color.b, color.a);
                }

                long totalInPoint = 0;
                long totalOutPoint;
                for (BClip origin : bClipList) {
                    totalOutPoint = totalInPoint + origin.getDuration(true);
                    // Same clip mapping as the theme branch above.
                    if (captionInfo.inPoint >= totalInPoint && captionInfo.inPoint < totalOutPoint) {
                        captionInfo.bClipID = origin.id;
                        long startTime = origin.getStartTime();
                        captionInfo.capTimeInVideo = (long) (origin.playRate * (float) (captionInfo.inPoint - totalInPoint)) + startTime;
                        captionInfo.capTimeDuration = captionInfo.outPoint - captionInfo.inPoint;
                        break;
                    }
                    totalInPoint = totalOutPoint;
                }

                PointF nvsPos = nvsTimelineCaption.getCaptionTranslation();
                if (nvsPos != null) {
                    captionInfo.pos = new BPointF(nvsPos.x, nvsPos.y);
                }
                captionInfo.rotation = nvsTimelineCaption.getRotationZ();
                captionInfo.captionScale = nvsTimelineCaption.getScaleX();
                captionInfo.style = nvsTimelineCaption.getCaptionStylePackageId();
                captionInfo.drawOutLine = nvsTimelineCaption.getDrawOutline();
                captionInfo.outLineWidth = nvsTimelineCaption.getOutlineWidth();
                captionInfo.font = nvsTimelineCaption.getFontFilePath();
                captionInfo.fontSize = nvsTimelineCaption.getFontSize();
                captionInfo.rotation = nvsTimelineCaption.getRotationZ();
                NvsColor outlineColor = nvsTimelineCaption.getOutlineColor();
                if (outlineColor != null) {
                    captionInfo.outLineColor = new CaptionInfo.Color(outlineColor.r, outlineColor.g, outlineColor.b, outlineColor.a);
                }

                PointF anchorPoint = nvsTimelineCaption.getAnchorPoint();
                if (anchorPoint != null) {
                    captionInfo.anchorX = anchorPoint.x;
                    captionInfo.anchorY = anchorPoint.y;
                }
                return captionInfo;
            }
        }
        return null;
    }
}
