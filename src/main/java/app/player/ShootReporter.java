/*
 * Sends shooting-screen analytics events, each through one InfoEyesManager.report call. Every call
 * passes false, a table id, an event name, an action type and then positional string fields. Every
 * method whose action is "click" writes to table "000225", and every "show" method writes to
 * "000377". Numbers are turned into strings by concatenating with "" or by String.valueOf, which
 * give the same text. Several methods pack fields into one fastjson string, either through
 * buildParams or an object built in the method. The position of a value in the report follows the
 * argument order of the call, which in some methods differs from the parameter order.
 */
package app.player;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.meicam.sdk.NvsCaptureVideoFx;

import org.jetbrains.annotations.NotNull;

public class ShootReporter {

    //拍摄 —— 切换前后相机
    public static void reportCameraSwitch(String value, int relationForm) {
        // The int is sent as a decimal string after value. For example, relationForm 3 is sent as
        // "3".
        InfoEyesManager.getInstance().report(false, "000225", "shoot_camera_switch_click", "click", value, "" + relationForm);
    }

    //拍摄 —— 切换闪关灯
    public static void reportFlashSwitch(String value, int relationForm) {
        InfoEyesManager.getInstance().report(false, "000225", "shoot_flash_switch_click", "click", value, "" + relationForm);
    }

    //拍摄 —— 点击画布进行对焦
    public static void reportFocus(String value) {
        InfoEyesManager.getInstance().report(false, "000225", "shoot_focus_click", "click", value);
    }

    //拍摄 —— 点击画布进行缩放
    public static void reportZoom(String value, int relationForm) {
        InfoEyesManager.getInstance().report(false, "000225", "shoot_zoom_click", "click", value, "" + relationForm);
    }

    //拍摄 —— 点击开始拍摄
    public static void reportStartRecord(String operationFrom, int fps, int configThreeSec, int configSixSec, int configEightSec, String relationFrom) {
        // The first field is the buildParams JSON with an empty location, so relationFrom travels
        // inside that JSON. It is followed by fps and the three config ints, each as a string.
        InfoEyesManager.getInstance().report(false, "000225", "shoot_start_click", "click", buildParams(operationFrom, relationFrom, ""), "" + fps,
                "" + configThreeSec, "" + configSixSec, "" + configEightSec);
    }

    //拍摄 —— 暂停拍摄
    public static void reportPause(String value, int duration, float clipDuration) {
        // The float is sent in Java's default float form. For example, 2.5f becomes "2.5" and 3f
        // becomes "3.0".
        InfoEyesManager.getInstance().report(false, "000225", "shoot_pause_click", "click", value, "" + duration, "" + clipDuration);
    }

    //拍摄 —— 点击删除困惑片段
    public static void reportDelete(String value) {
        InfoEyesManager.getInstance().report(false, "000225", "shoot_delete_click", "click", value);
    }

    //拍摄 —— 点击删除困惑片段确定
    public static void reportDeleteConfirm(String value, int relationForm) {
        InfoEyesManager.getInstance().report(false, "000225", "shoot_delete_confirm_click", "click", value, "" + relationForm);
    }

    //拍摄 —— 点击删除困惑片段确定
    public static void reportDeleteConfirmWithDuration(String value, int relationForm, float duration) {
        // Uses the same event name as reportDeleteConfirm but adds the duration as a third field.
        // Records of this event can therefore carry either two or three fields.
        InfoEyesManager.getInstance().report(false, "000225", "shoot_delete_confirm_click", "click", value, "" + relationForm, String.valueOf(duration));
    }

    //拍摄 —— 点击完成拍摄
    public static void reportDone(String operationFrom, float duration, String filterName, String allDuration, String fragment, String relationFrom) {
        // The first field is the buildParams JSON with an empty location. The duration is followed
        // by filterName, allDuration and fragment, which are passed as they are.
        InfoEyesManager.getInstance().report(false, "000225", "shoot_done_click", "click", buildParams(operationFrom, relationFrom, ""), "" + duration, filterName, allDuration, fragment);
    }

    //拍摄 —— 美化按钮点击次数
    public static void reportBeautify(String value) {
        InfoEyesManager.getInstance().report(false, "000225", "shoot_beautify_click", "click", value);
    }

    //拍摄 —— 切换滤镜 滤镜点击次数
    public static void reportFilter(String from, int relationForm, String filterName, int filterId, int categoryID) {
        // Field order is from, relationForm, filterName, filterId and then categoryID.
        InfoEyesManager.getInstance().report(false, "000225", "shoot_filter_click", "click", from, "" + relationForm, filterName, "" + filterId, "" + categoryID);
    }

    //拍摄 —— 美颜 本次拍摄美颜参数
    public static void reportRetouch(String value, @NotNull NvsCaptureVideoFx nvsCaptureVideoFx) {
        JSONObject jsonObject = new JSONObject();
        // Each value is read by parameter name from the capture effect, multiplied by 100 and cast
        // to int, which truncates toward zero. For example, 0.456 becomes 45. The caller must pass
        // a non-null effect.
        jsonObject.put("skin", (int) (nvsCaptureVideoFx.getFloatVal("Strength") * 100));
        jsonObject.put("white", (int) (nvsCaptureVideoFx.getFloatVal("Whitening") * 100));
        jsonObject.put("facelift", (int) (nvsCaptureVideoFx.getFloatVal("Shrink Face") * 100));
        jsonObject.put("bigeye", (int) (nvsCaptureVideoFx.getFloatVal("Eye Enlarging") * 100));
        jsonObject.put("hairline", (int) (nvsCaptureVideoFx.getFloatVal("Hairline Height Param") * 100));
        jsonObject.put("jaw", (int) (nvsCaptureVideoFx.getFloatVal("Chin Length Param") * 100));
        jsonObject.put("mouth", (int) (nvsCaptureVideoFx.getFloatVal("Mouth Size Param") * 100));
        jsonObject.put("nose", (int) (nvsCaptureVideoFx.getFloatVal("Nose Length Param") * 100));
        jsonObject.put("nosewing", (int) (nvsCaptureVideoFx.getFloatVal("Narrow Nose Param") * 100));
        jsonObject.put("philtrum", (int) (nvsCaptureVideoFx.getFloatVal("Philtrum Length Param") * 100));
        // All ten values travel as one JSON field after value.
        InfoEyesManager.getInstance().report(false, "000225", "shoot_retouch_click", "click", value, jsonObject.toJSONString());
    }

    //拍摄 —— 点击美妆，上报美妆以及美妆ID
    public static void reportMakeup(String from, boolean format, int typeId) {
        // When format is true, "1" and the type id are sent. When it is false, only "0" is sent,
        // so the two cases differ in field count.
        if (format) {
            InfoEyesManager.getInstance().report(false, "000225", "shoot_makeup_choose", "click", from, "1", String.valueOf(typeId));
        } else {
            InfoEyesManager.getInstance().report(false, "000225", "shoot_makeup_choose", "click", from, "0");
        }


    }

    //拍摄 —— 点击速度
    public static void reportSpeed(String value) {
        InfoEyesManager.getInstance().report(false, "000225", "shoot_speed_click", "click", value);
    }

    //拍摄 —— 点击移位上报播放，编辑的时延参数
    public static void reportShift(String value, float delay) {
        // The delay float is sent in default float form as the second field.
        InfoEyesManager.getInstance().report(false, "000225", "shoot_shift_click", "click", value, "" + delay);
    }

    //拍摄 —— 点击音乐播放，在线音乐列表中的顺序
    public static void reportMusicList(String value, int order) {
        // The order is sent as given, with no shift between 0-based and 1-based numbering.
        InfoEyesManager.getInstance().report(false, "000225", "shoot_music_list_click", "click", value, "" + order);
    }

    //拍摄 —— 拍摄界面 点击音乐播放，进入更换音乐界面
    public static void reportMusicChange(String from, int relationForm) {
        InfoEyesManager.getInstance().report(false, "000225", "shoot_music_change_click", "click", from, "" + relationForm);
    }

    //拍摄 —— 拍摄界面 点击移除音乐
    public static void reportMusicDelete(String from, int relationForm) {
        InfoEyesManager.getInstance().report(false, "000225", "shoot_music_delete_click", "click", from, "" + relationForm);
    }

    //拍摄 —— 点击专项活动
    public static void reportActivity(String value) {
        InfoEyesManager.getInstance().report(false, "000225", "shoot_activity_click", "click", value);
    }

    //拍摄 —— 拍摄界面曝光
    public static void showInterface(String from, int activityID, String relationFrom, String location) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("operation_from", from);
        jsonObject.put("activity_id", activityID);
        jsonObject.put("relation_from", relationFrom);
        jsonObject.put("location", location);
        // activity_id is stored as a JSON number and the other keys as strings. The whole object
        // is the only field after the action.
        InfoEyesManager.getInstance().report(false, "000377", "shoot_interface_show", "show", jsonObject.toJSONString());
    }

    public static void showInterfaceWithRelation(String from, String relationFrom, String location) {
        // Same event as showInterface, but built by buildParams, so it has no activity_id key.
        InfoEyesManager.getInstance().report(false, "000377", "shoot_interface_show", "show", buildParams(from, relationFrom, location));
    }

    //拍摄 —— 滤镜选择曝光
    public static void showFilter(String value) {
        InfoEyesManager.getInstance().report(false, "000377", "shoot_filter_show", "show", value);
    }

    //拍摄——美颜曝光
    public static void showRetouch(String value) {
        InfoEyesManager.getInstance().report(false, "000377", "shoot_retouch_show", "show", value);
    }

    //拍摄——美妆曝光
    public static void showMakeup(String value) {
        InfoEyesManager.getInstance().report(false, "000377", "shoot_makeup_show", "show", value);
    }

    //拍摄——默认滤镜结果曝光
    public static void showDefaultFilterResult(int type) {
        // The type int is the only field.
        InfoEyesManager.getInstance().report(false, "000377", "default_filter_result", "show", String.valueOf(type));
    }


    //拍摄 —— 速度列表的曝光
    public static void showSpeed(String value) {
        InfoEyesManager.getInstance().report(false, "000377", "shoot_speed_show", "show", value);
    }


    //拍摄 —— 点击活动名
    public static void reportActivityName(String value, int defaultIDName, int defaultID) {
        // defaultIDName comes before defaultID.
        InfoEyesManager.getInstance().report(false, "000225", "shoot_activity_name_click", "click", value, "" + defaultIDName, "" + defaultID);
    }


    //拍摄 —— 滤镜 上报滑动滤镜的连个参数
    public static void reportFilterSlide(String value, int minSlide, int maxSlide) {
        // The two slide bounds are sent as separate string fields, minimum first.
        InfoEyesManager.getInstance().report(false, "000225", "shoot_filter_slide_click", "click", value, String.valueOf(minSlide), String.valueOf(maxSlide));

    }

    //拍摄 —— 歌词 点击打开歌词
    public static void reportLrcOn(String value) {
        InfoEyesManager.getInstance().report(false, "000225", "shoot_lrc_on_click", "click", value);
    }

    //拍摄 —— 歌词 点击关闭歌词
    public static void reportLrcOff(String value) {
        InfoEyesManager.getInstance().report(false, "000225", "shoot_lrc_off_click", "click", value);
    }

    //拍摄 —— 歌词 点击滚动歌词
    public static void reportLrcRoll(String value) {
        InfoEyesManager.getInstance().report(false, "000225", "shoot_lrc_roll_click", "click", value);
    }

    //拍摄 —— 显示歌词
    public static void showLrc(String value, boolean hasTag) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("operation_from", value);
        // hasTag true is sent as "1" and false as "2".
        jsonObject.put("time", hasTag ? "1" : "2");
        InfoEyesManager.getInstance().report(false, "000377", "shoot_lrc_show", "show", jsonObject.toJSONString());
    }


    //拍摄 —— 点击更多按钮
    public static void reportMore(String value) {
        InfoEyesManager.getInstance().report(false, "000225", "shoot_more_click", "click", value);
    }

    //拍摄 —— 点击倒计时拍摄
    public static void reportCountdown(String value, int relationForm) {
        InfoEyesManager.getInstance().report(false, "000225", "shoot_countdown_click", "click", value, "" + relationForm);
    }

    //拍摄 —— 更多 点击确认
    public static void reportMoreConfirm(String value, int relationFrom, int countSeconds) {
        // countSeconds is sent before relationFrom, the reverse of the parameter order.
        InfoEyesManager.getInstance().report(false, "000225", "shoot_more_confirm_click", "click", value, "" + countSeconds, "" + relationFrom);
    }

    //拍摄 —— 更多 闪光灯 (action: 1 open, 2 close)
    public static void reportFlashClick(String value, int action) {
        // The action int is sent as given, with no check of its range.
        InfoEyesManager.getInstance().report(false, "000225", "shoot_more_flash_click", "click", value, "" + action);
    }

    //拍摄 —— 更多 倒计时 (timer: 1 none, 2 three seconds, 3 ten seconds)
    public static void reportTimerClick(String value, int timer) {
        InfoEyesManager.getInstance().report(false, "000225", "shoot_more_timer_click", "click", value, "" + timer);
    }

    //拍摄 —— 更多 收起 (the timer and flash chosen)
    public static void reportMoreDismiss(String value, int timer, int flash) {
        // The timer is sent before the flash state.
        InfoEyesManager.getInstance().report(false, "000225", "shoot_more_dismiss", "click", value, "" + timer, "" + flash);
    }

    //拍摄 —— 点击贴纸
    public static void reportSticker(String value) {
        InfoEyesManager.getInstance().report(false, "000225", "shoot_sticker_click", "click", value);
    }

    //拍摄 —— 贴纸列表曝光
    public static void showSticker(String value) {
        InfoEyesManager.getInstance().report(false, "000377", "shoot_sticker_show", "show", value);
    }

    //拍摄 —— 使用贴纸次数
    public static void reportStickerConfirm(String value, int relationForm, String StickerName) {
        InfoEyesManager.getInstance().report(false, "000225", "shoot_sticker_confirm_click", "click", value, "" + relationForm, StickerName);
    }

    //拍摄 —— 注册贴纸类型曝光
    public static void showStickerTab(String value, String RegistrationClass) {
        // Adds the "class" key to the object from buildOperationParams and sends it as a second
        // field after value.
        JSONObject jsonObject = CommonReportParams.buildOperationParams();
        jsonObject.put("class", RegistrationClass);
        InfoEyesManager.getInstance().report(false, "000377", "shoot_sticker_tab_show", "show", value, jsonObject.toJSONString());

    }

    //拍摄 —— 收藏按钮点击数
    public static void reportStickerCollect(String value, int stickerID, int type, String tabName) {
        // Field order is stickerID, type and then tabName.
        InfoEyesManager.getInstance().report(false, "000225", "shoot_sticker_collect_click", "click", value, "" + stickerID, "" + type, tabName);
    }

    public static void showTransverse(String value) {
        InfoEyesManager.getInstance().report(false, "000377", "shoot_transverse_show", "show", value);
    }

    //拍摄 —— 曝光补偿
    public static void reportExposure(String value, int level) {
        InfoEyesManager.getInstance().report(false, "000225", "shoot_exposure_click", "click", value, "" + level);
    }

    //拍摄 —— 赛事频道
    public static void reportMatch(String value) {
        InfoEyesManager.getInstance().report(false, "000225", "shoot_match_click", "click", value);
    }

    // 赛事频道退出
    public static void reportMatchQuit(String value) {
        InfoEyesManager.getInstance().report(false, "000225", "shoot_match_quit_click", "click", value);
    }

    // 赛事频道换一批
    public static void reportMatchChange(String value, long cid, int position, int changeStatus) {
        // The long cid is concatenated into its decimal string. It is followed by position and
        // changeStatus.
        InfoEyesManager.getInstance().report(false, "000225", "shoot_match_change_click", "click", value, "" + cid, "" + position, "" + changeStatus);

    }

    // 赛事频道里切换到其他tab
    public static void reportMatchSwitch(String value, long cid, int position, int isTag) {
        // Same layout as reportMatchChange, but the last field is isTag.
        InfoEyesManager.getInstance().report(false, "000225", "shoot_match_switch_click", "click", value, "" + cid, "" + position, "" + isTag);

    }

    // 赛事频道卡片点击
    public static void reportMatchPreview(String source, long cid, int position) {
        InfoEyesManager.getInstance().report(false, "000225", "shoot_match_preview_click", "click", source, "" + cid, "" + position);
    }

    // 分辨率
    public static void reportResolution(int isChanged) {
        // The only field is isChanged as a string. No source value is passed.
        InfoEyesManager.getInstance().report(false, "000225", "shoot_resolution_click", "click", "" + isChanged);
    }

    // 选择分辨率时，分辨率分布上报
    public static void reportResolutionSetting(String label, String rate, String resolution, int times) {
        // label, rate and resolution are passed as they are, and times is sent as a string.
        InfoEyesManager.getInstance().report(false, "000225", "shoot_resolution", "click", label, rate, resolution, String.valueOf(times));
    }

    // 拍摄界面 点击关闭
    public static void reportClose(String operationFrom, int classId) {
        InfoEyesManager.getInstance().report(false, "000225", "shoot_close_click", "click", operationFrom, "" + classId);
    }

    // 拍摄界面 点击还原
    public static void reportRecover(String operationFrom, int classId) {
        // Same layout as reportClose, under the recover event name.
        InfoEyesManager.getInstance().report(false, "000225", "shoot_recover_click", "click", operationFrom, "" + classId);
    }

    private static String buildParams(String operationFrom, String relationFrom, String location) {
        // Builds the three-key JSON used by reportStartRecord, reportDone and
        // showInterfaceWithRelation.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("operation_from", operationFrom);
        jsonObject.put("relation_from", relationFrom);
        jsonObject.put("location", location);
        return jsonObject.toJSONString();
    }

}
