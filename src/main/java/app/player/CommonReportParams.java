/*
 * Sends usage-tracking events from the video editor and its music, subtitle, sound-effect, filter,
 * sticker, theme, clip and ratio screens through the shared InfoEyesManager reporter. Each report
 * method passes false, a code string, an event name, an action kind ("click", "show" or "time")
 * and then positional string fields. Most methods add a JSON context string built by
 * buildCommonParams, and several add a view_from value through buildCommonParamsObject. That
 * context is read fresh on every call from EditCaller and EditDataManager, so it reflects editor
 * state at the moment of reporting. The class keeps no state of its own and needs no call order.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.studio.videoeditor.EditCaller;
import com.bilibili.studio.videoeditor.VideoRecordFragment;
import com.bilibili.studio.videoeditor.bgm.Bgm;
import com.bilibili.studio.videoeditor.editbase.visualeffects.model.EditVisualEffectClip;
import com.bilibili.studio.videoeditor.editbase.visualeffects.model.EditVisualEffectUnit;
import com.bilibili.studio.videoeditor.editor.UploadEditUsageData;
import com.bilibili.studio.videoeditor.editor.editdata.EditVideoInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All members are static and there are no fields, so any method can be called from any screen
 * without setup. Each call rebuilds its parameter JSON from scratch.
 */
public class CommonReportParams {


    /**
     * Sends one of two shapes of the same event. Unedited uploads carry only the edited flag.
     * Edited uploads also carry a slash-joined feature-number list, the resolution, and a JSON
     * object of picture and video counts.
     */
    public static void reportUploadConfirm(UploadEditUsageData useData) {
        if (!useData.isEdited) {
            // The unedited branch ignores every use flag and both counts in useData, so only
            // if_edited:0 follows the common context.
            InfoEyesManager.getInstance()
                .report(false, "000225", "contribute_upload_confirm_click", "click",
                    buildCommonParams(), "if_edited:0");
        } else {
            // Feature numbers are appended in a fixed order (trim 1 through sticker 9), each
            // followed by a slash, after a literal "edit_func" prefix with no separator.
            StringBuilder builder = new StringBuilder();
            builder.append("edit_func");
            if (useData.useClipTrim) {
                builder.append("1/");
            }
            if (useData.useMusic) {
                builder.append("2/");
            }
            if (useData.useCaption) {
                builder.append("3/");
            }
            if (useData.useClipSpeed) {
                builder.append("4/");
            }
            if (useData.useRecord) {
                builder.append("5/");
            }
            if (useData.useFilter) {
                builder.append("6/");
            }
            if (useData.useClipReorder) {
                builder.append("7/");
            }
            if (useData.useClipCut) {
                builder.append("8/");
            }
            if (useData.useSticker) {
                builder.append("9/");
            }
            // Trace: with useClipTrim and useMusic set, the builder holds "edit_func1/2/". The
            // last slash is the final character, so the substring gives "edit_func1/2".
            String editFunc = builder.toString();
            //去掉最后的 "/"
            if (!TextUtils.isEmpty(editFunc) && editFunc.lastIndexOf('/') >= 0) {
                editFunc = editFunc.substring(0, editFunc.lastIndexOf('/'));
            }
            // The counts go into a nested JSON object, which becomes the last positional field as
            // its JSON text, e.g. {"pic_count":2,"video_count":1}.
            JSONObject object = new JSONObject();
            object.put("pic_count", useData.countPicture);
            object.put("video_count", useData.countVideo);
            InfoEyesManager.getInstance()
                .report(false, "000225", "contribute_upload_confirm_click", "click",
                    buildCommonParams(), "if_edited:1", editFunc, useData.resolution,
                    object.toJSONString());
        }
    }

    //点击音乐列表播放按钮进行试听
    public static void reportMusicListPlay(long bgmId, int listPosition, String auditionType) {
        // The fields go in the order position, then bgm id, then audition type. That differs from
        // the parameter order, so swapping arguments here changes the meaning of the report
        // fields.
        InfoEyesManager.getInstance()
            .report(false, "000225", "musiclist_play_click", "click",
                //listPosition,bgm_id,audition_type
                buildCommonParams(), String.valueOf(listPosition),
                String.valueOf(bgmId), auditionType);
    }

    //试听本地音乐
    public static void reportLocalMusicPlay(int listPosition) {
        // Reuses the preview event name with fixed local-music labels in the bgm-id and
        // audition-type slots, so local tracks are told apart by those labels rather than by an
        // id.
        InfoEyesManager.getInstance()
            .report(false, "000225",
                "musiclist_play_click", "click",
                buildCommonParams(),
                String.valueOf(listPosition),
                "本地音乐", "本地");
    }

    //contribute_music_h5_download
    public static void reportMusicH5Download() {
        InfoEyesManager.getInstance().report(
            false, "000225", "contribute_music_h5_download", "click", buildCommonParams());
    }

    //contribute_return_click
    public static void reportReturn() {
        // Unlike most methods, this one sends no common context and no extra fields, only the
        // event name and action kind.
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_return_click", "click");
    }

    // 点击控速上的A按钮
    //contribute_speed_ctrla_click
    public static void reportSpeedCtrlA() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_speed_ctrla_click", "click");
    }

    // 点击控速上的取消按钮
    public static void reportSpeedCancel() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_speed_cancel_click", "click");
    }

    //点击音频列表中的确认按钮
    public static void reportMusicConfirm(long bgmId, String bgmTips) {
        // Concatenating with "" gives the same decimal text as String.valueOf(bgmId). bgmTips is
        // passed through as given.
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_music_confirm_click", "click",
                buildCommonParams(), "" + bgmId, bgmTips);
    }

    //点击"删除音乐"
    //contribute_music_delete_click
    public static void reportMusicDelete() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_music_delete_click", "click",
                buildCommonParams());
    }

    //点击"替换音乐"
    //contribute_music_replace_click
    public static void reportMusicReplace() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_music_replace_click", "click",
                buildCommonParams());
    }

    //contribute_preview_show
    public static void reportPreviewShow() {
        // Show events use a different code string from the click events, but are otherwise built
        // the same way.
        InfoEyesManager.getInstance()
            .report(false, "000377", "contribute_preview_show", "show",
                buildCommonParams());
    }

    //contribute_speed_show
    public static void reportSpeedShow() {
        // Sends no common context, the same as the two speed-control click reports above.
        InfoEyesManager.getInstance()
            .report(false, "000377", "contribute_speed_show", "show");
    }

    //contribute_transfer_view
    public static void reportTransferView() {
        InfoEyesManager.getInstance()
            .report(false, "000377", "contribute_transfer_view", "show", buildCommonParams());
    }

    //contribute_preview_transfer_click
    public static void reportPreviewTransferClick() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_preview_transfer_click", "click", buildCommonParams());
    }

    //contribute_transfer_behave_cancel
    public static void reportTransferCancel() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_transfer_behave_cancel", "click",
                buildCommonParams());
    }

    //contribute_transfer_behave_confirm
    public static void reportTransferConfirm(List<Integer> filtered) {
        // fastjson serializes the list as a JSON array, so the indices [0, 2] become the single
        // field "[0,2]".
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_transfer_behave_confirm", "click",
                buildCommonParams(), JSON.toJSONString(filtered));
    }

    //点击编辑片段中的"全选"
    //contribute_transfer_all_click
    public static void reportTransferAllClick() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_transfer_all_click", "click",
                buildCommonParams());
    }

    //contribute_music_show
    public static void reportMusicShow() {
        InfoEyesManager.getInstance()
            .report(false, "000377", "contribute_music_show", "show", buildCommonParams());
    }

    //1：单次播放   2：循环播放
    //contribute_music_loop_click
    public static void reportMusicLoopClick(boolean loop) {
        // Maps loop to "2" and single play to "1", as the comment above the method states.
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_music_loop_click", "click",
                buildCommonParams(), loop ? "2" : "1");
    }

    //用户在音频裁剪过程中拖动音频片段
    //contribute_music_clip_move
    public static void reportMusicClipMove() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_music_clip_move", "click",
                buildCommonParams());
    }

    //contribute_musiclist_show
    public static void reportMusicListShow(int viewFrom) {
        // Takes the common context as a mutable object so view_from can be added as a number
        // inside the same JSON, rather than as a separate positional field.
        JSONObject params = buildCommonParamsObject();
        params.put("view_from", viewFrom);
        InfoEyesManager.getInstance()
            .report(false, "000377", "contribute_musiclist_show", "show", params.toJSONString());
    }

    //音频列表中点击"取消"
    //contribute_music_cancel_click
    public static void reportMusicCancel() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_music_cancel_click", "click",
                buildCommonParams());
    }


    //点击音频
    public static void reportMusicListConfirm(long bgmId, int listPosition, String audition_type) {
        // Same field order as reportMusicListPlay (position, id, audition type) but under the
        // confirm event name.
        InfoEyesManager.getInstance()
            .report(false, "000225", "musiclist_confirm_click", "click",
                buildCommonParams(), String.valueOf(listPosition), String.valueOf(bgmId),
                audition_type);
    }

    //music_listened_delete_click
    public static void reportMusicListenedDelete(long bgmId) {
        InfoEyesManager.getInstance()
            .report(false, "000225", "music_listened_delete_click", "click",
                buildCommonParams(), String.valueOf(bgmId));
    }

    //点击"本地音乐"
    public static void reportLocalMusicListConfirm(int listPosition) {
        InfoEyesManager.getInstance()
            .report(false, "000225", "musiclist_confirm_click", "click",
                buildCommonParams(), String.valueOf(listPosition), "本地音乐", "本地");
    }

    /** 从音频列表页返回上一页的埋点 */
    public static void reportMusicListBackClick(int viewFrom) {
        // Here viewFrom goes as a separate positional string, whereas reportMusicListShow puts it
        // inside the JSON context.
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_musiclist_back_click",
                "click", buildCommonParams(), String.valueOf(viewFrom));
    }

    //字幕入口展现-viewFrom
    public static void reportSubtitleView(int viewFrom) {
        JSONObject params = buildCommonParamsObject();
        params.put("view_from", viewFrom);
        InfoEyesManager.getInstance()
            .report(false, "000377", "contribute_subtitle_view", "show",
                params.toJSONString());
    }

    //字幕入口点击
    public static void reportSubtitleClick() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_subtitle_click", "click",
                buildCommonParams());
    }

    //字幕中添加
    public static void reportSubtitleAddClick(boolean isUse) {
        // The boolean becomes "1" or "0".
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_subtitle_add_click", "click",
                buildCommonParams(),
                isUse ? "1" : "0");
    }

    //是否设置字幕模板
    public static void reportSubtitleSetClick() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_subtitle_set_click", "click",
                buildCommonParams());
    }

    //点击确定或取消按钮时上报此埋点
    //click_type
    public static void reportSubtitleBehave(int clickType) {
        // Sends only the click type, with no common context.
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_subtitle_behave", "click", String.valueOf(clickType));
    }

    //是否设置字幕模板|确定或取消按钮
    //click_type
    public static void reportSubtitleAddBehave(int clickType) {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_subtitle_add_behave", "click", String.valueOf(clickType));
    }

    //字幕添加界面点击"删除"
    public static void reportSubtitleAdditDeleteClick() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_subtitle_addit_delete_click", "click",
                buildCommonParams());
    }

    //字幕添加界面点击添加
    //templet
    //size
    //font
    //color
    //spin
    public static void reportSubtitleIfAdditClick(
        int templet, int size, int font, int color, int spin) {
        // Instead of JSON, key names and values alternate as positional strings: name, value,
        // name, value, for five settings, so ten fields in all. Their order must match what the
        // consumer reads.
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_subtitle_if_addit_click", "click",
                "subtitles_templet", String.valueOf(templet),
                "word_size", String.valueOf(size),
                "subtitles_font", String.valueOf(font),
                "font_color", String.valueOf(color),
                "if_spin", String.valueOf(spin));
    }

    //返回上一页
    public static void reportReturnStartTime(int progress) {
        // The only report here whose action kind is "time". It carries the raw progress value and
        // no common context.
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_return_start_time",
                "time", String.valueOf(progress));
    }

    //编辑片段页中点击"录音"
    //contribute_record_click
    public static void reportRecordClick() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_record_click", "click",
                buildCommonParams());
    }

    //音效列表展现
    //viewFrom
    public static void reportRecordView(int viewFrom) {
        JSONObject params = buildCommonParamsObject();
        params.put("view_from", viewFrom);
        InfoEyesManager.getInstance()
            .report(false, "000377", "contribute_record_view", "show", params.toJSONString());
    }

    //contribute_record_behave_cancel
    public static void reportRecordBehaveCancel(int clickType) {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_record_behave_cancel", "click",
                buildCommonParams(), String.valueOf(clickType));
    }

    //contribute_record_behave_confirm
    public static void reportRecordBehaveConfirm(int clickType) {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_record_behave_confirm", "click",
                buildCommonParams(), String.valueOf(clickType));
    }

    //contribute_record_set_behave_cancel
    public static void reportRecordSetBehaveCancel() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_record_set_behave_cancel", "click",
                buildCommonParams());
    }

    //clips
    //origin_volume
    public static void reportRecordSetBehaveConfirm(@NonNull List<VideoRecordFragment.FxVolumeItem> clips, float originVolume) {
        // Builds a second JSON object that goes after the common context rather than being merged
        // into it.
        JSONObject params = new JSONObject();
        params.put("origin_volume", originVolume);
        // The clip list is serialized to a string first and then stored as a string value. The
        // report therefore holds JSON text nested inside JSON, not a nested array.
        params.put("clips", JSON.toJSONString(clips));
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_record_set_behave_confirm", "click",
                buildCommonParams(), params.toJSONString());
    }

    //contribute_record_period_time
    public static void reportRecordPeriodTime(int operationType) {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_record_period_time", "click",
                buildCommonParams(), String.valueOf(operationType));
    }

    //contribute_record_period_paths
    public static void reportRecordPeriodPaths(int clickType) {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_record_period_paths", "click",
                buildCommonParams(), String.valueOf(clickType));
    }

    //编辑片段页中点击"设置"
    //contribute_record_set_click
    public static void reportRecordSetClick() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_record_set_click", "click", buildCommonParams());
    }

    //设置音效-点击设置
    //end_paths
    public static void reportRecordSetBehave(int endFrames, String reportedVolume) {
        // Prefixes the value with a label inside the field itself. For example, endFrames 3 gives
        // "end_paths:3", followed by the volume string as given. No common context is sent.
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_record_set_behave", "click",
                "end_paths:" + String.valueOf(endFrames), reportedVolume);
    }

    //音效的删除
    //contribute_record_period_delete
    public static void reportRecordPeriodDelete(int position) {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_record_period_delete", "click",
                buildCommonParams(), String.valueOf(position));
    }

    //contribute_record_behave
    public static void reportRecordBehave(int clickType, String reportedVolume) {
        // Uses the same "end_paths:" prefix as reportRecordSetBehave, but with clickType as the
        // value.
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_record_behave", "click",
                "end_paths:" + String.valueOf(clickType), reportedVolume);
    }

    //点击滤镜按钮
    public static void reportFilterClick() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_filter_click", "click", buildCommonParams());
    }

    //滤镜列表展现
    //viewFrom
    public static void reportFilterView(int viewFrom) {
        JSONObject params = buildCommonParamsObject();
        params.put("view_from", viewFrom);
        InfoEyesManager.getInstance()
            .report(false, "000377", "contribute_filter_view", "show", params.toJSONString());
    }

    //contribute_filter_behave_cancel
    public static void reportFilterBehaveCancel() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_filter_behave_cancel", "click",
                buildCommonParams());
    }

    //contribute_filter_degree_cancel
    public static void reportFilterDegreeCancel() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_filter_degree_cancel", "click",
                buildCommonParams());
    }

    //设置滤镜上报滤镜id
    //contribute_filter_behave_confirm
    public static void reportFilterBehaveConfirm(String filterId) {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_filter_behave_confirm", "click",
                buildCommonParams(), filterId);
    }

    //调整滤镜强度 值为100*强度
    //contribute_filter_degree_confirm
    public static void reportFilterDegreeConfirm(float intensity) {
        // Scales intensity by 100 and truncates toward zero with the int cast. For example, 0.5
        // gives "50" and 0.759 gives "75".
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_filter_degree_confirm", "click",
                buildCommonParams(), String.valueOf((int) (intensity * 100)));
    }

    /**
     * Produces the common context as JSON text with three keys: operation, source and relation.
     * Most report methods pass it as their first extra field.
     */
    public static String buildCommonParams() {
        JSONObject params = new JSONObject();
        // Defaults to 0 so that a source type that does not parse still yields a report instead of
        // an exception.
        int sourceStr = 0;
        try {
            sourceStr = Integer.parseInt(sourceFrom());
        } catch (NumberFormatException e) {
            // The parse failure is only logged, and the report goes ahead with source 0.
            ErrorLogger2.logError(e);
        }
        // The first two keys include a trailing colon in the key text itself, and relation_from
        // does not. Readers of these reports must match the keys exactly as written.
        params.put("operation_from:", operationFrom());
        params.put("source_from:", sourceStr);
        params.put("relation_from", relationFrom());
        return params.toJSONString();
    }

    /**
     * Same content as buildCommonParams, but it returns the JSONObject so callers can add keys
     * such as view_from, where, class or tab before serializing. Each call returns a new object,
     * so these edits do not leak between reports.
     */
    public static JSONObject buildCommonParamsObject() {
        JSONObject params = new JSONObject();
        int sourceStr = 0;
        try {
            sourceStr = Integer.parseInt(sourceFrom());
        } catch (NumberFormatException e) {
            ErrorLogger2.logError(e);
        }
        params.put("operation_from:", operationFrom());
        params.put("source_from:", sourceStr);
        params.put("relation_from", relationFrom());
        return params;
    }

    /**
     * Holds only the operation key. The material-download report uses it and leaves out source and
     * relation.
     */
    public static JSONObject buildOperationParams() {
        JSONObject params = new JSONObject();
        params.put("operation_from:", operationFrom());
        return params;
    }

    /**
     * Reads the caller value from EditCaller each time, so it follows whatever the singleton holds
     * at report time.
     */
    private static String operationFrom() {
        return EditCaller.getInstance().getCaller();
    }

    /**
     * String concatenation turns the source type into text, which is then parsed back to an int by
     * the builders or compared as text by whereFlag.
     */
    private static String sourceFrom() {
        return EditCaller.getInstance().getSourceType() + "";
    }

    /**
     * Returns an empty string when there is no current edit info or it has no schema info.
     * Otherwise it returns the schema's relation value unchanged.
     */
    private static String relationFrom() {
        EditVideoInfo currentInfo = EditDataManager.getInstance().getCurrentEditInfo();
        if (currentInfo == null
            || currentInfo.getSchemaInfo() == null) {
            return "";
        }
        return currentInfo.getSchemaInfo().getRelationFrom();
    }

    //contribute_clip_speed_behave
    public static void reportClipSpeedBehave(int operationType, float value, long duration) {
        // Only operation type 1 carries a speed payload. For example, value 2.0 and duration 3000
        // are serialized from a map with those two keys. Any other type sends an empty second
        // field.
        String speedTag = "";
        if (operationType == 1) {
            Map<String, Object> speed = new HashMap<>();
            speed.put("speed", value);
            speed.put("duration", duration);
            speedTag = JSON.toJSONString(speed);
        }
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_clip_speed_behave", "click",
                String.valueOf(operationType), speedTag);
    }

    //contribute_clip_sort_behave
    public static void reportClipSortBehave(int operationType, int position) {
        // A position of -1 is reported as an empty field instead of "-1". Every other value is
        // sent as its decimal text.
        String positionStr = position == -1 ? "" : String.valueOf(position);
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_clip_sort_behave", "click",
                String.valueOf(operationType), positionStr);
    }

    //contribute_clip_add_click
    public static void reportClipAddClick(int viewFrom) {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_clip_add_click", "click",
                buildCommonParams(), String.valueOf(viewFrom));
    }

    //contribute_add_material_click
    public static void reportAddMaterialClick(int viewFrom, int isLocal) {
        // Both arguments are sent as decimal text after the common context, view source first and
        // then the local flag.
        InfoEyesManager.getInstance()
            .report(false, "000225",
                "contribute_add_material_click",
                "click", buildCommonParams(), String.valueOf(viewFrom), String.valueOf(isLocal));
    }

    //contribute_clip_delete_click
    public static void reportClipDeleteClick() {
        InfoEyesManager.getInstance()
            .report(false, "000225",
                "contribute_clip_delete_click", "click", buildCommonParams());
    }

    //contribute_clip_speed_click
    public static void reportClipSpeedClick(int curPosition) {
        InfoEyesManager.getInstance()
            .report(false, "000225",
                "contribute_clip_speed_click", "click", buildCommonParams(), String.valueOf(curPosition));
    }

    //contribute_clip_cut_click
    public static void reportClipCutClick() {
        InfoEyesManager.getInstance()
            .report(false, "000225",
                "contribute_clip_cut_click", "click", buildCommonParams());
    }

    //contribute_clip_sort_click
    public static void reportClipSortClick() {
        InfoEyesManager.getInstance().report(false, "000225",
            "contribute_clip_sort_click", "click", buildCommonParams());
    }

    //contribute_clip_choose_click
    public static void reportClipChooseClick() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_clip_choose_click", "click", buildCommonParams());
    }

    //click_type
    //position
    //contribute_clip_behave
    public static void reportClipBehave(int clickType, int position) {
        // Sends click type and position with no common context.
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_clip_behave", "click", String.valueOf(clickType), String.valueOf(position));
    }

    //index
    public static void reportClipPaths(int curPosition) {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_clip_paths", "click", buildCommonParams(), String.valueOf(curPosition));
    }

    //contribute_clip_show
    public static void reportClipShow() {
        InfoEyesManager.getInstance()
            .report(false, "000377", "contribute_clip_show", "show", buildCommonParams());
    }

    //contribute_clip_behave_cancel
    public static void reportClipBehaveCancel() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_clip_behave_cancel", "click", buildCommonParams());
    }

    //contribute_clip_behave_confirm
    public static void reportClipBehaveConfirm(int curPosition) {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_clip_behave_confirm", "click", buildCommonParams(), String.valueOf(curPosition));
    }

    //contribute_clip_sort_behave_cancel
    public static void reportClipSortBehaviorCancel() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_clip_sort_behave_cancel", "click", buildCommonParams());
    }

    //contribute_clip_sort_behave_confirm
    public static void reportClipSortBehaviorConfirm(int curPosition) {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_clip_sort_behave_confirm", "click", buildCommonParams(), String.valueOf(curPosition));
    }

    //contribute_clip_speed_behave_cancel
    public static void reportClipSpeedBehaveCancel() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_clip_speed_behave_cancel", "click", buildCommonParams());
    }

    //contribute_clip_speed_behave_confirm
    public static void reportClipSpeedBehaveConfirm(float speed, long duration) {
        // Sends the speed and duration as separate text fields. For example, 1.5f gives "1.5".
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_clip_speed_behave_confirm", "click",
                buildCommonParams(), String.valueOf(speed), String.valueOf(duration));
    }

    //contribute_scene_lens_all_click
    public static void reportSceneLensAllClick() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_scene_lens_all_click", "click",
                buildCommonParams());
    }

    //contribute_subtitle_behave_confirm
    public static void reportSubtitleBehaveConfirm(int curPosition) {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_subtitle_behave_confirm", "click",
                buildCommonParams(), String.valueOf(curPosition));
    }

    //contribute_subtitle_add_behave_cancel
    public static void reportSubtitleAddBehaveCancel(boolean isUse) {
        // Converts the boolean to 1 or 0 before turning it into text, so the field is "1" or "0".
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_subtitle_add_behave_cancel", "click",
                buildCommonParams(),
                String.valueOf(isUse ? 1 : 0));
    }

    //contribute_subtitle_add_behave_confirm
    public static void reportSubtitleAddBehaveConfirm(String templet, String wordSize, String font, String color, boolean spin) {
        // The four subtitle settings pass through as given. Only spin is converted, to "1" or "0".
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_subtitle_add_behave_confirm", "click",
                buildCommonParams(), templet, wordSize, font, color, String.valueOf(spin ? 1 : 0));
    }

    //contribute_music_click
    public static void reportMusicClick() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_music_click", "click",
                buildCommonParams());
    }

    //contribute_faq_click
    public static void reportFaqClick(int clickId) {
        // Sends the raw source text instead of the JSON context, followed by the click id.
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_faq_click", "click", sourceFrom(), String.valueOf(clickId));
    }

    //contribute_sticker_access
    public static void reportStickerAccess() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_sticker_access", "click", buildCommonParams());
    }

    //contribute_sticker_view
    public static void reportStickerView() {
        InfoEyesManager.getInstance()
            .report(false, "000377", "contribute_sticker_view", "show", buildCommonParams());
    }

    //contribute_sticker_click
    public static void reportStickerClick() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_sticker_click", "click", buildCommonParams());
    }

    //contribute_sticker_select_view
    public static void reportStickerSelectView() {
        InfoEyesManager.getInstance()
            .report(false, "000377", "contribute_sticker_select_view", "show", buildCommonParams());
    }

    //contribute_sticker_select_cancel
    public static void reportStickerSelectCancel() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_sticker_select_cancel", "click", buildCommonParams());
    }

    //contribute_sticker_select_confirm
    public static void reportStickerSelectConfirm(String s) {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_sticker_select_confirm", "click", buildCommonParams(), s);
    }

    //contribute_sticker_set_view
    public static void reportStickerSetView(String viewFrom) {
        // Here viewFrom is a String, so in the JSON it is stored as a string value, not the number
        // used by the int-based show reports.
        InfoEyesManager.getInstance()
            .report(false, "000377", "contribute_sticker_set_view", "show", buildViewFromParams(viewFrom));
    }

    /**
     * Merges view_from into a fresh common-context object and serializes it. buildThemeViewParams
     * builds the same shape.
     */
    private static String buildViewFromParams(String viewFrom) {
        JSONObject params = buildCommonParamsObject();
        params.put("view_from", viewFrom);
        return params.toJSONString();
    }

    //contribute_sticker_set_cancel
    public static void reportStickerSetCancel() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_sticker_set_cancel", "click", buildCommonParams());
    }

    //contribute_sticker_set_confirm
    public static void reportStickerSetConfirm(String s) {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_sticker_set_confirm", "click", buildCommonParams(), s);
    }

    //contribute_sticker_add_click
    public static void reportStickerAddClick(String s) {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_sticker_add_click", "click", buildCommonParams(), s);
    }

    //contribute_sticker_change_click
    public static void reportStickerChangeClick() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_sticker_change_click", "click", buildCommonParams());
    }

    //contribute_sticker_delete_click
    public static void reportStickerDeleteClick() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_sticker_delete_click", "click", buildCommonParams());
    }

    //contribute_sticker_tab_click
    public static void reportTabClick() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_sticker_tab_click", "click", buildCommonParams());
    }

    //contribute_sticker_diy_click
    public static void reportStickerDiyClick() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_sticker_diy_click", "click", buildCommonParams());
    }

    //contribute_sticker_diy_new_click
    public static void reportStickerDiyNewClick() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_sticker_diy_new_click", "click", buildCommonParams());
    }

    //contribute_sticker_diy_add_click
    public static void reportStickerDiyAddClick(String s) {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_sticker_diy_add_click", "click", buildCommonParams(), s);
    }

    //contribute_sticker_diy_manage_click
    public static void reportStickerDiyManageClick() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_sticker_diy_manage_click", "click", buildCommonParams());
    }

    //contribute_sticker_diy_manage_cancel_click
    public static void reportStickerDiyManageCancelClick() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_sticker_diy_manage_cancel_click", "click", buildCommonParams());
    }

    //contribute_sticker_diy_manage_confirm_click
    public static void reportStickerDiyManageConfirmClick(String str) {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_sticker_diy_manage_confirm_click", "click", buildCommonParams(), str);
    }

    //contribute_sticker_diy_cut_confirm
    public static void reportStickerDiyCutConfirm(String s) {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_sticker_diy_cut_confirm", "click", buildCommonParams(), s);
    }

    //music_search_input_click
    public static void reportMusicSearchInputClick(int gifId) {
        // The music search reports send operation and source as two plain positional strings
        // rather than the JSON context.
        InfoEyesManager.getInstance()
            .report(false, "000225", "music_search_input_click", "click", operationFrom(), sourceFrom(), String.valueOf(gifId));
    }

    //music_search_hot_click
    public static void reportMusicSearchHotClick(int viewFrom, int listPosition) {
        InfoEyesManager.getInstance()
            .report(false, "000225", "music_search_hot_click", "click",
                operationFrom(), sourceFrom(), String.valueOf(viewFrom), String.valueOf(listPosition));
    }

    //music_search_button_click
    public static void reportMusicSearchButtonClick(int gifId) {
        InfoEyesManager.getInstance()
            .report(false, "000225", "music_search_button_click", "click", operationFrom(), sourceFrom(), String.valueOf(gifId));
    }

    //music_recommend_click
    public static void reportMusicRecommendClick(int clipPosition, int musicId) {
        InfoEyesManager.getInstance()
            .report(false, "000225", "music_recommend_click", "click", operationFrom(), sourceFrom(),
                String.valueOf(clipPosition), String.valueOf(musicId));
    }

    //contribute_theme_access
    public static void reportThemeAccess() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_theme_access", "click", buildCommonParams());
    }

    //contribute_theme_click
    public static void reportThemeClick() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_theme_click", "click", buildCommonParams());
    }

    //contribute_theme_view
    public static void reportThemeView(String viewFrom) {
        InfoEyesManager.getInstance()
            .report(false, "000377", "contribute_theme_view", "show", buildThemeViewParams(viewFrom));
    }

    /**
     * Builds the same shape as buildViewFromParams: the common context plus a string view_from.
     */
    private static String buildThemeViewParams(String viewFrom) {
        JSONObject params = buildCommonParamsObject();
        params.put("view_from", viewFrom);
        return params.toJSONString();
    }

    //contribute_theme_cancel
    public static void reportThemeCancel() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_theme_cancel", "click", buildCommonParams());
    }

    //contribute_theme_confirm
    public static void reportThemeConfirm(String themeId) {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_theme_confirm", "click", buildCommonParams(), themeId);
    }

    //contribute_clip_scene_click
    public static void reportClipSceneClick() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_clip_scene_click",
                "click", buildCommonParams());
    }

    //contribute_clip_scene_view
    public static void reportClipSceneView() {
        InfoEyesManager.getInstance()
            .report(false, "000377", "contribute_clip_scene_view",
                "show", buildCommonParams());
    }

    //contribute_clip_scene_rotate_click
    public static void reportClipSceneRotateClick() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_clip_scene_rotate_click",
                "click", buildCommonParams());
    }

    //contribute_clip_scene_lens_click
    public static void reportClipSceneLensClick() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_clip_scene_lens_click",
                "click", buildCommonParams());
    }

    //contribute_clip_scene_cancel
    public static void reportClipSceneCancel() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_clip_scene_cancel",
                "click", buildCommonParams());
    }

    //contribute_clip_scene_confirm
    public static void reportClipSceneConfirm(boolean roll, boolean turn, int lens) {
        // Flags become 1 or 0 inside a small JSON object. For example, roll true and turn false
        // give {"roll":1,"turn":0}.
        JSONObject rotate = new JSONObject();
        rotate.put("roll", roll ? 1 : 0);
        rotate.put("turn", turn ? 1 : 0);
        String lensFunc = "";
        // Only lens values 0, 1 and 2 map to a label. Any other value leaves lensFunc empty, and
        // the report is still sent.
        switch (lens) {
            case 0: {
                lensFunc = "无";
                break;
            }
            case 1: {
                lensFunc = "推进";
                break;
            }
            case 2: {
                lensFunc = "拉远";
                break;
            }
        }
        // The fixed empty argument fills the field between the rotation JSON and the lens label,
        // so the label keeps its position.
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_clip_scene_confirm",
                "click", buildCommonParams(), rotate.toJSONString(), "", lensFunc);
    }

    //contribute_clip_draft_save_click
    public static void reportClipDraftSaveClick(int visibleAreaCount) {
        // Uses a context that has only source_from, not the full common context, followed by the
        // visible-area count.
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_clip_draft_save_click",
                "click", buildSourceFromParams(), String.valueOf(visibleAreaCount));
    }

    /**
     * Parses the source the same way as buildCommonParams, with the same 0 fallback on failure,
     * but writes only the source key.
     */
    private static String buildSourceFromParams() {
        JSONObject params = new JSONObject();
        int sourceStr = 0;
        try {
            sourceStr = Integer.parseInt(sourceFrom());
        } catch (NumberFormatException e) {
            ErrorLogger2.logError(e);
        }
        params.put("source_from:", sourceStr);
        return params.toJSONString();
    }

    //contribute_filter_degree_click
    public static void reportFilterDegreeClick() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_filter_degree_click",
                "click", buildCommonParams());
    }

    //contribute_ratio_click
    public static void reportRatioClick() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_ratio_click",
                "click", buildCommonParams());
    }

    //contribute_ratio_cancel_click
    public static void reportRatioCancelClick() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_ratio_cancel_click",
                "click", buildCommonParams());
    }

    //contribute_ratio_confirm_click
    public static void reportRatioConfirmClick(String ratioType, String scaleCondition, boolean ifCut, boolean ifRotate) {

        // The zoom entry comes from ifCut and the move entry from ifRotate. Each is a string "1"
        // or "0", and the state value is passed through as given.
        JSONObject cursorState = new JSONObject();
        cursorState.put("state", scaleCondition);
        cursorState.put("zoom", ifCut ? "1" : "0");
        cursorState.put("move", ifRotate ? "1" : "0");
        InfoEyesManager.getInstance()
            .report(false, "000225", "contribute_ratio_confirm_click",
                "click", buildCommonParams(), ratioType, cursorState.toJSONString());

    }

    public static void reportCustomParametersShow() {
        InfoEyesManager.getInstance()
            .report(false, "000377", "contribute_custom_parameters_show",
                "show", buildCommonParams());

    }

    /**
     * Reports which adjustments were active before, as 0/1 flags, and the progress values after,
     * as a separate JSON field. Either argument may be null.
     */
    public static void reportCustomParametersConfirm(@Nullable List<EditVisualEffectClip> before,
        @Nullable EditVisualEffectClip after) {
        InfoEyesManager.getInstance().report(false, "000225", "contribute_custom_parameters_confirm",
            "click", buildCommonParams(), buildEffectFlags(before), buildEffectValues(after));
    }

    /**
     * Success becomes "1" and failure "2", followed by the video and load durations as decimal
     * text.
     */
    public static void reportMaterialDownloadTime(boolean success, long videoDuration, long loadDuration) {
        InfoEyesManager.getInstance()
            .report(false, "000225", "material_download_time", "click",
                buildOperationParams().toJSONString(),
                success ? "1" : "2", String.valueOf(videoDuration), String.valueOf(loadDuration));
    }

    /**
     * Each flag turns on when any unit in any clip has a nonzero intensity for that effect type,
     * so one active unit in one clip is enough. With a null list, every flag is "0".
     */
    private static String buildEffectFlags(List<EditVisualEffectClip> before) {
        JSONObject flags = new JSONObject();
        boolean bright = false;
        boolean saturation = false;
        boolean contrast = false;
        boolean sharp = false;
        boolean dark = false;
        if (before != null) {
            for (EditVisualEffectClip clip : before) {
                for (EditVisualEffectUnit unit : clip.getApply()) {
                    // Null units and units without an effect are skipped and do not count toward
                    // any flag.
                    if (unit == null) {
                        continue;
                    }
                    // A unit whose intensity is exactly zero counts as unused, even if its type is
                    // known.
                    if (unit.getIntensity() != 0f) {
                        if (unit.getEditVisualEffect() == null) {
                            continue;
                        }
                        // Effect types other than these five are ignored. The brightness type sets
                        // the bright flag and vignette sets the dark flag.
                        switch (unit.getEditVisualEffect().type) {
                            case "saturation": {
                                saturation = true;
                                break;
                            }
                            case "brightness": {
                                bright = true;
                                break;
                            }
                            case "contrast": {
                                contrast = true;
                                break;
                            }
                            case "sharpen": {
                                sharp = true;
                                break;
                            }
                            case "vignette": {
                                dark = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // All five keys are always written. For example, one clip with brightness 0.3 and contrast
        // 0 gives if_bright "1", if_contrast "0" and "0" for the rest.
        flags.put("if_bright", boolToFlag(bright));
        flags.put("if_saturation", boolToFlag(saturation));
        flags.put("if_contrast", boolToFlag(contrast));
        flags.put("if_sharpening", boolToFlag(sharp));
        flags.put("if_dark", boolToFlag(dark));

        return flags.toJSONString();
    }

    /**
     * Encodes flags as the strings "1" and "0", not JSON booleans.
     */
    private static String boolToFlag(boolean b) {
        return b ? "1" : "0";
    }

    /**
     * Converts each unit's intensity to a report value, using the VisualEffectLevels helper that
     * matches its type. With a null clip the result is "{}".
     */
    private static String buildEffectValues(EditVisualEffectClip after) {
        JSONObject values = new JSONObject();
        if (after != null) {
            for (EditVisualEffectUnit unit : after.getApply()) {
                // The report keys differ from some type names: brightness becomes bright, sharpen
                // becomes sharpening and vignette becomes dark. If two units share a type, the
                // later put replaces the earlier value.
                switch (unit.getEditVisualEffect().type) {
                    case "saturation": {
                        values.put("saturation", VisualEffectLevels.intensityToProgress(unit.getIntensity()));
                        break;
                    }
                    case "brightness": {
                        values.put("bright", VisualEffectLevels.intensityToProgress(unit.getIntensity()));
                        break;
                    }
                    case "contrast": {
                        values.put("contrast", VisualEffectLevels.intensityToProgress(unit.getIntensity()));
                        break;
                    }
                    case "sharpen": {
                        // Sharpen and vignette use their own VisualEffectLevels conversions
                        // instead of intensityToProgress, so their values are on a different scale
                        // from the other three.
                        values.put("sharpening", VisualEffectLevels.floatToProgressTwentieth(unit.getIntensity()));
                        break;
                    }
                    case "vignette": {
                        values.put("dark", VisualEffectLevels.floatToProgressHundredth(unit.getIntensity()));
                        break;
                    }
                }
            }
        }
        return values.toJSONString();
    }

    public static void reportMusicListClassShow(String c) {
        InfoEyesManager.getInstance()
            .report(false, "000377", "musiclist_class_show", "show", buildMusicListClassParams(c));
    }

    /**
     * Adds the where flag and the class name to a fresh common-context object.
     */
    private static String buildMusicListClassParams(String clz) {
        JSONObject params = buildCommonParamsObject();
        params.put("where", whereFlag());
        params.put("class", clz);
        return params.toJSONString();
    }

    /** A listened track was removed from the music list. */
    public static void reportListenedMusicDelete(long bgmId) {
        // This event name differs from the one in reportMusicListenedDelete, and this version adds
        // the where flag before the id.
        InfoEyesManager.getInstance()
            .report(false, "000225", "musiclist_listened_delete_click", "click",
                buildCommonParams(), whereFlag(), String.valueOf(bgmId));
    }

    public static void reportMusicCollectClick(Bgm bgm, String bgmSource) {
        // A bgm whose fav is 1 is reported as "2", and any other fav value as "1". The where flag,
        // the sid and the given source string follow.
        String favFlag = (bgm.fav == 1) ? "2" : "1";
        InfoEyesManager.getInstance()
            .report(false, "000225", "musiclist_collect_click", "click",
                buildCommonParams(), whereFlag(), favFlag, String.valueOf(bgm.sid), bgmSource);
    }

    /**
     * TextUtils.equals compares the source text with "2". Source 2 yields "1", and every other
     * source, including an unparseable one, yields "2".
     */
    private static String whereFlag() {
        if (TextUtils.equals(sourceFrom(), String.valueOf(2))) {
            return "1";
        } else {
            return "2";
        }
    }

    /**
     * Same shape as reportMusicListShow, but under its own event name.
     */
    public static void reportShootMusicListShow(int viewFrom) {
        JSONObject params = buildCommonParamsObject();
        params.put("view_from", viewFrom);
        InfoEyesManager.getInstance()
            .report(false, "000377", "shoot_musiclist_show", "show", params.toJSONString());
    }

    public static void reportMusicListTabShow(String tab) {
        InfoEyesManager.getInstance()
            .report(false, "000377", "musiclist_tab_show", "show", buildMusicListTabParams(tab));
    }

    /**
     * Same pattern as buildMusicListClassParams, but with a tab key instead of class.
     */
    private static String buildMusicListTabParams(String tab) {
        JSONObject params = buildCommonParamsObject();
        params.put("where", whereFlag());
        params.put("tab", tab);
        return params.toJSONString();
    }

    /**
     * Sends the where flag as a separate positional field after the common context.
     */
    public static void reportMusicListClassMoreClick() {
        InfoEyesManager.getInstance()
            .report(false, "000225", "musiclist_class_more_click", "click", buildCommonParams(), whereFlag());
    }
}
