/*
 * Opens the manuscript upload screen from an edit session, either for an edited timeline or for a
 * single source file, and reports usage data through CommonReportParams. It can also estimate the
 * output size against a cap and show a warning dialog with a recommended duration, and it can show
 * a dialog about short duration. Each launch builds router extras from the EditVideoInfo and
 * stores the info in IntentDataKeeper under "edit_video_info". The value that call returns is
 * passed as the extra of the same name.
 */
package com.bilibili.studio.videoeditor.editor;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import app.player.EditUtils;
import app.player.CommonReportParams;
import app.player.ErrorLogger2;

import com.bilibili.lib.router.Router;
import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.bean.SelectVideo;
import com.bilibili.studio.videoeditor.capture.web.CaptureSchema;
import com.bilibili.studio.videoeditor.common.intent.IntentDataKeeper;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;
import com.bilibili.studio.videoeditor.editor.editdata.Size;

import java.io.File;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class EditLauncher {
    public static void startEdit(Context context, EditVideoInfo editInfo) {
        // Drafts are offered only when the caller is not "small_video" and the info is not
        // multi-part.
        boolean isFrmReplay = "small_video".equals(editInfo.getCaller());
        boolean frmTopic = editInfo.getIsMultiP();
        boolean supportDraft = !isFrmReplay && !frmTopic;

        String sourceFromJumpParamJson = "";
        CaptureSchema.MissionInfo missionInfo = editInfo.getMissionInfo();
        // Without mission info, sid and the jump parameters stay empty strings; with it, sid is
        // the mission's BGM id as text.
        String sid = "";

        if(missionInfo != null){
            sid = String.valueOf(missionInfo.getBgmId());
            sourceFromJumpParamJson = missionInfo.getJumpParam();
        }


        // edit_type 2 marks this timeline launch; startEditFromFile sends 1, which
        // EditTypeChecker.isVideoType treats as video.
        Router.getGlobal().withContext(context)
                //投稿时，来源标识数据
                .withExtra("FROM_WHERE", 6)
                .withExtra("edit_type", 2)
                .withExtra("edit_bgm_sid", sid)
                .withExtra("JUMP_PARAMS" , sourceFromJumpParamJson)
                .withExtra("support_draft", supportDraft)
                .withExtra("show_eidt_again", false)
                .withExtra("edit_video_info", IntentDataKeeper.Companion.getInstance().putData(context, "edit_video_info", editInfo))
                .open("activity://uper/manuscript-up/");

        // The usage report is built from the same info after navigation has been requested.
        reportEditUsage(editInfo);
    }

    public static void startEditFromFile(Context context, EditVideoInfo editInfo) {

        SelectVideo selectVideo ;
        // Runs only when the selected list is non-empty and its first entry has a non-empty path;
        // otherwise nothing is opened or reported. The assignment inside the condition sets
        // selectVideo before its path is tested.
        if(!EditUtils.isListEmpty(editInfo.getSelectVideoList())
                && !TextUtils.isEmpty( (selectVideo = editInfo.getSelectVideoList().get(0)).videoPath ) ){

            boolean isFrmReplay = "small_video".equals(editInfo.getCaller());
            boolean frmTopic = editInfo.getIsMultiP();
            boolean supportDraft = !isFrmReplay && !frmTopic;

            String sourceFromJumpParamJson = "";
            CaptureSchema.MissionInfo missionInfo = editInfo.getMissionInfo();
            String sid = "";
            if(missionInfo != null){
                sid = String.valueOf(missionInfo.getBgmId());
                sourceFromJumpParamJson = missionInfo.getJumpParam();
            }

            // Unlike startEdit, this passes the first selected file's path as edit_video_file.
            Router.getGlobal().withContext(context)
                    //投稿时，来源标识数据
                    .withExtra("FROM_WHERE", 6)
                    .withExtra("edit_type", 1)
                    .withExtra("edit_video_file", selectVideo.videoPath)
                    .withExtra("edit_bgm_sid", sid)
                    .withExtra("JUMP_PARAMS" , sourceFromJumpParamJson)
                    .withExtra("support_draft", supportDraft)
                    .withExtra("edit_video_info", IntentDataKeeper.Companion.getInstance().putData(context, "edit_video_info", editInfo))
                    .withExtra("show_eidt_again", false)
                    .open("activity://uper/manuscript-up/");

            // Only resolution and media counts are filled here; every feature flag, isEdited
            // included, keeps its false default.
            UploadEditUsageData uploadEditUsageData = new UploadEditUsageData();
            Size sizeTmp = editInfo.getEditNvsTimelineInfoBase().getVideoSize();
            uploadEditUsageData.resolution = sizeTmp.getWidth() + "*" + sizeTmp.getHeight();

            List<BClip> srcClips = editInfo.getBClipList();
            if(EditUtils.isListNotEmpty(srcClips)){
                int countVideo = 0 ;
                int countPicture = 0 ;
                for(BClip clip : srcClips){
                    // Type 1 counts as video and every other value as a picture; e.g. types [1, 0,
                    // 1] give two videos and one picture.
                    if(clip.clipMediaType == 1){
                        countVideo ++;
                    }else {
                        countPicture ++;
                    }
                }
                uploadEditUsageData.countVideo = countVideo;
                uploadEditUsageData.countPicture = countPicture;
            }

            CommonReportParams.reportUploadConfirm(uploadEditUsageData);
        }
    }

    public static void showShortDurationDialog(Context context) {
        // Non-cancelable dialog whose only button has no listener, so pressing it just dismisses
        // the dialog.
        new AlertDialog.Builder(context)
                .setMessage(context.getResources().getString(EditorResources.Str.video_editor_dialog_duration_less_than_3s))
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(EditorResources.Str.video_edit_failed_dlg_positive_btn_hint), null)
                .create()
                .show();
    }

    /**
     * Returns true when the estimated output exceeds the cap, and false otherwise. Along the way
     * it may write a new video bitrate into the timeline info.
     */
    public static boolean checkEstimatedSize(Context context, EditVideoInfo editInfo) {
        // Pixel count of one frame, from which the bitrate estimates scale; e.g. 1920×1080 gives
        // 2,073,600.
        final long originalFrameSize = editInfo.getEditNvsTimelineInfoBase().getVideoSize().getWidth() * editInfo.getEditNvsTimelineInfoBase().getVideoSize().getHeight();
        long originalBitRate = 0L;
        final long originalAudioBitRate = 320_000L; //320Kbps
        // The cap is compared with sizeEst, which is bits per second times seconds, i.e. bits.
        final long sizeLimit = 65_283_502_080L;

        // Any clip count other than one, zero included, uses six bits per pixel as the bitrate;
        // e.g. 2,073,600 pixels give 12,441,600 bps, stored in the timeline.
        if (editInfo.getBClipList().size() != 1) {
            originalBitRate = 6 * originalFrameSize;
            editInfo.getEditNvsTimelineInfoBase().setVideoBitrate((int) originalBitRate);

        } else {
            BClip bClip = editInfo.getBClipList().get(0);
            String singleVideoPath = bClip.videoPath;
            File src = new File(singleVideoPath);
            BLog.e("OnEditFinishHelp", " singleVideoPath size: " + src.length());
            // Here only type 0 counts as an image, while the usage counters treat every type other
            // than 1 as a picture.
            boolean isImage = bClip.clipMediaType == 0;
            if (isImage) {
                // A single image uses a fixed bitrate and leaves the timeline's bitrate unchanged.
                originalBitRate = 7_864_320L;
            } else {
                boolean isFailToGetBitRate = false;
                MediaMetadataRetriever MMR = new MediaMetadataRetriever();
                // A failed setDataSource is logged and flagged, which later selects the
                // six-bits-per-pixel fallback.
                try {
                    MMR.setDataSource(singleVideoPath);
                } catch (RuntimeException e) {
                    ErrorLogger2.log(e);
                    isFailToGetBitRate = true;
                }
                String bitrateStr = MMR.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                // If the bitrate key is missing, the flag stays unset, so the timeline's existing
                // bitrate is read below and clamped.
                if (bitrateStr != null) {
                    try {
                        editInfo.getEditNvsTimelineInfoBase().setVideoBitrate(
                                Integer.valueOf(bitrateStr)
                        );
                    } catch (NumberFormatException e) {
                        ErrorLogger2.log(e);
                        isFailToGetBitRate = true;
                    }
                }

                if (!isFailToGetBitRate) {
                    long suitableBitRate = editInfo.getEditNvsTimelineInfoBase().getVideoBitrate();
                    // Floor of two bits per pixel; e.g. 1280×720 gives 1,843,200 bps, so a
                    // 1,000,000 bps source is raised to that.
                    long leastRecommendedBitRate = 2 * originalFrameSize;

                    if (suitableBitRate < leastRecommendedBitRate) {
                        suitableBitRate = leastRecommendedBitRate;
                        editInfo.getEditNvsTimelineInfoBase().setVideoBitrate((int) suitableBitRate);
                    }
                    originalBitRate = suitableBitRate;
                } else {
                    originalBitRate = 6 * originalFrameSize;
                    editInfo.getEditNvsTimelineInfoBase().setVideoBitrate((int) originalBitRate);
                }
                // Only the video branch creates a retriever, so release is needed only here. Its
                // release declares IOException from Android 10 on.
                try {
                    MMR.release();
                } catch (java.io.IOException ignored) {
                }
            }
        }

        // Divides by 1000 twice, treating the duration as microseconds; e.g. 30,000,000 becomes 30
        // seconds.
        float currentDuration = editInfo.getEditVideoClip().getVideoDuration() / 1000f / 1000f;
        // Total bits of audio plus video; e.g. (320,000 + 12,441,600) × 30 = 382,848,000.
        float sizeEst = (originalAudioBitRate + originalBitRate) * currentDuration;

        // Bits divided by 1024 and then by 8 give kilobytes, which are used only in the log line.
        float megaByte = sizeEst / 1024.0f;
        float kiloByte = megaByte / 8.0f;
        BLog.e("OnEditFinishHelp", "estimated size: " + kiloByte + "kB, bitrate: " + (originalAudioBitRate + originalBitRate) + "bps, durationInSeconds:" + currentDuration);

        boolean ret = false;

        if (sizeEst > sizeLimit) {
            // Longest duration in seconds that fits the cap, by integer division. From 60 seconds
            // up, the message gets whole minutes, e.g. 150 shows 2; below that it gets seconds.
            long durationRecommended = sizeLimit / (originalAudioBitRate + originalBitRate);
            if (durationRecommended >= 60) {
                new AlertDialog.Builder(context)
                        .setMessage(context.getResources().getString(EditorResources.Str.video_editor_dialog_size_extend_minute, durationRecommended / 60))
                        .setCancelable(false)
                        .setPositiveButton(context.getResources().getString(EditorResources.Str.video_edit_failed_dlg_positive_btn_hint), null)
                        .create()
                        .show();
            } else if (durationRecommended >= 0) {
                new AlertDialog.Builder(context)
                        .setMessage(context.getResources().getString(EditorResources.Str.video_editor_dialog_size_extend_second, durationRecommended))
                        .setCancelable(false)
                        .setPositiveButton(context.getResources().getString(EditorResources.Str.video_edit_failed_dlg_positive_btn_hint), null)
                        .create()
                        .show();
            }
            // True is returned whenever the estimate is over the cap, whether or not a dialog was
            // shown.
            ret = true;
        }
        return ret;
    }

    /*********************************************************************************
     * helper
     ********************************************************************************/
    private static void reportEditUsage(EditVideoInfo editVideoInfo) {
        // isEdited is set only on this path; the file launch leaves it false.
        UploadEditUsageData uploadEditUsageData = new UploadEditUsageData();
        uploadEditUsageData.isEdited = true;

        List<BClip> bClips = editVideoInfo.getBClipList();
        List<SelectVideo> selectVideos = editVideoInfo.getSelectVideoList();

        // trim & reorder detection
        if (bClips != null && selectVideos != null) {

            // A length difference alone counts as trimming, and the per-clip checks are then
            // skipped.
            if (bClips.size() != selectVideos.size()) {
                uploadEditUsageData.useClipTrim = true;

            } else {
                // Clip i is compared with selected video i. A non-zero start, or an end other than
                // the source duration, marks trimming. A different path marks reordering; e.g.
                // selected [a, b] with clips [b, a] sets the reorder flag.
                for (int i = 0; i < bClips.size(); i++) {
                    BClip temp = bClips.get(i);
                    //是否裁切了
                    if (temp.getStartTime() != 0
                            || (temp.bVideo != null && temp.getEndTime() != temp.bVideo.duration)) {
                        uploadEditUsageData.useClipTrim = true;
                    }

                    if (!temp.videoPath.equals(selectVideos.get(i).videoPath)) {
                        uploadEditUsageData.useClipReorder = true;
                    }
                }
            }
        }

        List<BClip> bClipList = editVideoInfo.getBClipList();
        for(BClip bClip : bClipList){
            // Any clip whose play rate is not 1 sets the speed flag.
            if(bClip.playRate != 1){
                uploadEditUsageData.useClipSpeed = true;
            }
        }

        // Music and filter count when present, captions and recordings when their lists are
        // non-empty.
        if (editVideoInfo.getBMusic() != null) {
            uploadEditUsageData.useMusic = true;
        }

        if (!EditUtils.isListEmpty(editVideoInfo.getCaptionInfoList())) {
            uploadEditUsageData.useCaption = true;
        }


        if (!EditUtils.isListEmpty(editVideoInfo.getRecordInfoList())) {
            uploadEditUsageData.useRecord = true;
        }


        if (editVideoInfo.getFilterInfo() != null) {
            uploadEditUsageData.useFilter = true;
        }

        Size sizeTmp = editVideoInfo.getEditNvsTimelineInfoBase().getVideoSize();
        uploadEditUsageData.resolution = sizeTmp.getWidth() + "*" + sizeTmp.getHeight();

        // Same video/picture split as in startEditFromFile.
        if(EditUtils.isListNotEmpty(bClipList)){
            int countVideo = 0 ;
            int countPicture = 0 ;
            for(BClip clip : bClipList){
                if(clip.clipMediaType == 1){
                    countVideo ++;
                }else {
                    countPicture ++;
                }
            }
            uploadEditUsageData.countVideo = countVideo;
            uploadEditUsageData.countPicture = countPicture;
        }

        CommonReportParams.reportUploadConfirm(uploadEditUsageData);
    }
}
