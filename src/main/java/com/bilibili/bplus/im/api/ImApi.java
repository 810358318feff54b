/*
 * A static front over four service interfaces obtained from ServiceFactory, covering group,
 * friend, search, setting, follow, notification and image-upload requests. Async methods enqueue
 * the call and deliver the result to the caller's callback. Sync methods execute on the calling
 * thread and unwrap the response with ResponseHelper, so server or parse errors reach the caller
 * as the declared exceptions. Most calls first pass through wrapCall to get a response converter.
 * uploadImage turns HEIF files into a temporary JPEG, sends it as multipart and returns the image
 * URL from the reply.
 */
package com.bilibili.bplus.im.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;

import app.player.ApiCall;
import com.bilibili.okretro.ApiCallback;
import app.player.ErrorReporter2;
import app.player.GeneralResponseConverter3;
import app.player.ResponseHelper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliApiException;
import com.bilibili.bplus.im.entity.AppNews;
import com.bilibili.bplus.im.entity.ChatGroup;
import com.bilibili.bplus.im.entity.CreateCheckModel;
import com.bilibili.bplus.im.entity.GroupConfig;
import com.bilibili.bplus.im.entity.IMReportResult;
import com.bilibili.bplus.im.entity.IMSetting;
import com.bilibili.bplus.im.entity.JoinApply;
import com.bilibili.bplus.im.entity.LastUpMessage;
import com.bilibili.bplus.im.entity.LimitStatusModel;
import com.bilibili.bplus.im.entity.Money;
import com.bilibili.bplus.im.entity.NewGroupInfo;
import com.bilibili.bplus.im.entity.MireRenModel;
import com.bilibili.bplus.im.entity.SearchInfo;
import com.bilibili.bplus.im.entity.SignResult;
import com.bilibili.bplus.im.entity.User;
import com.bilibili.bplus.im.entity.UserStatus;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageHelper;
import app.player.BiliApiCallback;
import com.bilibili.okretro.BiliApiParseException;
import com.bilibili.okretro.ServiceFactory;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.HttpException;

public class ImApi {

    /**
     * A service is requested from ServiceFactory on every call. No instance is held in this class,
     * so each request method starts from a fresh lookup.
     */
    private static IMApiService imService() {
        return ServiceFactory.create(IMApiService.class);
    }

    private static NotifyApiService notifyService() {
        return ServiceFactory.create(NotifyApiService.class);
    }

    private static LiveApiService liveService() {
        return ServiceFactory.create(LiveApiService.class);
    }

    private static MainApiService mainService() {
        return ServiceFactory.create(MainApiService.class);
    }

    /**
     * Adds a GeneralResponseConverter3 built from the call's own type and returns the same call
     * object. Calls that skip this helper, such as the mireren request or the official uid list,
     * run without that converter.
     */
    private static <T> ApiCall<T> wrapCall(ApiCall<T> call) {
        call.setConverter(new GeneralResponseConverter3(call.getResponseType()));
        return call;
    }

    public static void checkCreateGroup2(int biz_code, ApiCallback<GroupConfig> callback) {
        // The async pattern used throughout: build the call, attach the converter, then enqueue
        // it, so the result or error arrives later through the callback rather than as a return
        // value.
        wrapCall(imService().checkCreateGroup(biz_code)).enqueue(callback);
    }

    public static void checkCreateFriendGroup2(ApiCallback<JSONObject> callback) {
        wrapCall(imService().checkCreateFriendGroup()).enqueue(callback);
    }

    public static void createNewGroupAsync(String groupName, int minLevel, int guildSilent, String guildDesc, String guildNotice, ApiCallback<NewGroupInfo> callback) {
        wrapCall(imService().createNewGroup(groupName, minLevel, guildSilent, guildDesc, guildNotice)).enqueue(callback);
    }

    public static JSONObject getOfficialUidList2() throws IOException, BiliApiParseException, BiliApiException, HttpException {
        // This call is executed without wrapCall and is unwrapped with getGeneralBody. It blocks
        // the calling thread until the response or an exception arrives.
        return ResponseHelper.getGeneralBody(imService().getOfficialUidList().execute());
    }

    public static NewGroupInfo createNewGroup2(String groupName, int minLevel, int guildSilent, String guildDesc, String guildNotice) throws IOException, BiliApiParseException, HttpException, BiliApiException {
        // Unlike createNewGroupAsync, this runs the same request synchronously and returns the
        // unwrapped group info, or throws.
        return ResponseHelper.getGeneralBody(wrapCall(imService().createNewGroup(groupName, minLevel, guildSilent, guildDesc, guildNotice)).execute());
    }

    public static void replyJoinGroup2(long sessionId, int status, ApiCallback<JSONObject> callback) {
        wrapCall(imService().replyJoinGroup(sessionId, status)).enqueue(callback);
    }

    public static JSONObject updateGroupInfo2(long group_id, String bulletin, String announcement, String cover) throws IOException, BiliApiParseException, HttpException, BiliApiException {
        return ResponseHelper.getGeneralBody(imService().updateGroupInfo(group_id, bulletin, announcement, cover).execute());
    }

    public static JSONObject removeGroupMember2(long groupId, String mid) throws IOException, BiliApiParseException, HttpException, BiliApiException {
        // This uses getBody rather than getGeneralBody, as disbandGroup, exitGroup and
        // getServerList also do, so these four unwrap their responses through a different helper
        // than the rest.
        return ResponseHelper.getBody(imService().removeGroupMember(groupId, mid).execute());
    }

    public static JSONObject disbandGroup(long groupId) throws IOException, BiliApiParseException, HttpException, BiliApiException {
        return ResponseHelper.getBody(imService().disBandGroup(groupId).execute());
    }

    public static void requestGroupMireren2(long uid, long groupId, ApiCallback<MireRenModel> callback) {
        // The callback is attached straight to the service call, with no converter added here.
        imService().requestGroupMireren(uid, groupId).enqueue(callback);
    }

    public static JSONObject exitGroup2(long groupId) throws IOException, BiliApiParseException, HttpException, BiliApiException {
        return ResponseHelper.getBody(imService().exitGroup(groupId).execute());
    }

    public static void getSearchInfo2(String platform, String keyword, ApiCallback<SearchInfo> callback) {
        wrapCall(imService().getSearchInfo(platform, keyword)).enqueue(callback);
    }

    public static ChatGroup getGroupDetail2(long groupId) throws IOException, BiliApiParseException, HttpException, BiliApiException {
        return ResponseHelper.getGeneralBody(wrapCall(imService().getGroupDetail(groupId)).execute());
    }

    public static void assignGroupAdmin2(long groupId, long uid, BiliApiCallback<List<Void>> callback) {
        // The admin assign and cancel calls report through a BiliApiCallback typed on List<Void>,
        // so only success or failure carries meaning.
        wrapCall(imService().assignGroupAdmin(groupId, uid)).enqueue(callback);
    }

    public static void cancelGroupAdmin2(long groupId, long uid, BiliApiCallback<List<Void>> callback) {
        wrapCall(imService().cancelGroupAdmin(groupId, uid)).enqueue(callback);
    }

    public static JSONObject getGroupMember2(long groupId) throws IOException, BiliApiParseException, HttpException, BiliApiException {
        return ResponseHelper.getGeneralBody(imService().getGroupMember(groupId).execute());
    }

    public static JSONObject getServerList() throws IOException, BiliApiParseException, HttpException, BiliApiException {
        return ResponseHelper.getBody(imService().reqServerList().execute());
    }

    public static JSONObject getUserIMDetails2(List<Long> uid, long room_id) throws IOException, BiliApiParseException, HttpException, BiliApiException {
        // The uid list is sent as one comma-joined string, so [1, 2, 3] becomes 1,2,3, and an
        // empty list sends an empty string.
        return ResponseHelper.getGeneralBody(liveService().getUserIMDetails(TextUtils.join(",", uid), room_id).execute());
    }

    public static JSONObject getUserDetails2(List<Long> uid) throws IOException, BiliApiParseException, HttpException, BiliApiException {
        return ResponseHelper.getGeneralBody(imService().getUserDetails(TextUtils.join(",", uid)).execute());
    }

    public static List<User> getUserInfos2(List<Long> uid) throws IOException, BiliApiParseException, HttpException, BiliApiException {
        // Same comma-joined uid parameter as above, but the body is unwrapped directly into a list
        // of users.
        return ResponseHelper.getGeneralBody(imService().getUserInfos(TextUtils.join(",", uid)).execute());
    }

    public static void identifyUserStatus(ApiCallback<UserStatus> callback) {
        wrapCall(imService().indentifyUserStatus()).enqueue(callback);
    }

    public static void unbindFriend(long friendId, ApiCallback<Void> callback) {
        wrapCall(imService().unBindFriend(friendId)).enqueue(callback);
    }

    public static void handleBindFriendApply(long friendId, int action, String tips, ApiCallback<Void> callback) {
        wrapCall(imService().doWithBindFriendApply(friendId, action, tips)).enqueue(callback);
    }

    public static void joinGroup(long groupId, ApiCallback<JoinApply> callback) {
        wrapCall(imService().joinGroupV2(groupId)).enqueue(callback);
    }

    public static void stopGroup2(ApiCallback<Void> callback) {
        wrapCall(imService().stopGroup()).enqueue(callback);
    }

    public static JSONObject getAttentionList2(long vmid) throws IOException, BiliApiParseException, HttpException, BiliApiException {
        return ResponseHelper.getGeneralBody(imService().getAttentionList(vmid).execute());
    }

    public static void reportChat2(int type, int language, long msgTime, long toUid, String msgInfo, int msgId, String aid, String did, String cid, String sid, ApiCallback<IMReportResult> callback) {
        wrapCall(imService().reportChat(type, language, msgTime, toUid, msgInfo, msgId, aid, did, cid, sid)).enqueue(callback);
    }

    /**
     * These four setters share one endpoint. Each one sends a map with a single key, so only the
     * setting named by that key is changed in that request.
     */
    public static JSONArray setShowUnfollowedMessage(int showUnfolloweMessage) throws IOException, BiliApiParseException, HttpException, BiliApiException {
        Map<String, Object> params = new HashMap<>();
        params.put("show_unfollowed_msg", showUnfolloweMessage);
        return ResponseHelper.getGeneralBody(wrapCall(imService().setStrangerMessageReceive(params)).execute());
    }

    public static JSONArray setStrangerComment(int stranger_comment) throws IOException, BiliApiParseException, HttpException, BiliApiException {
        Map<String, Object> params = new HashMap<>();
        params.put("set_comment", stranger_comment);
        return ResponseHelper.getGeneralBody(wrapCall(imService().setStrangerMessageReceive(params)).execute());
    }

    public static JSONArray setStrangerAt(int stranger_at) throws IOException, BiliApiParseException, HttpException, BiliApiException {
        Map<String, Object> params = new HashMap<>();
        params.put("set_at", stranger_at);
        return ResponseHelper.getGeneralBody(wrapCall(imService().setStrangerMessageReceive(params)).execute());
    }

    public static JSONArray setStrangerLike(int stranger_like) throws IOException, BiliApiParseException, HttpException, BiliApiException {
        Map<String, Object> params = new HashMap<>();
        params.put("set_like", stranger_like);
        return ResponseHelper.getGeneralBody(wrapCall(imService().setStrangerMessageReceive(params)).execute());
    }

    public static void getStrangerMessageReceive2(int type, ApiCallback<IMSetting> callback) {
        wrapCall(imService().getStrangerMessageReceive(type)).enqueue(callback);
    }

    public static void checkUserLimitType1(long uid, ApiCallback<LimitStatusModel> callback) {
        // The two limit checks differ only in the second argument, 1 or 2, which is passed to the
        // same isLimitUser request.
        wrapCall(imService().isLimitUser(uid, 1)).enqueue(callback);
    }

    public static void checkUserLimitType2(long uid, ApiCallback<LimitStatusModel> callback) {
        wrapCall(imService().isLimitUser(uid, 2)).enqueue(callback);
    }

    public static void checkShowCreateGroup2(ApiCallback<CreateCheckModel> callback) {
        wrapCall(imService().checkShowCreateGroup()).enqueue(callback);
    }

    public static void getAppNews2(ApiCallback<AppNews> callback) {
        wrapCall(imService().getAppNews(4, 606)).enqueue(callback);
    }

    public static void getAvailableGroup2(long uid, ApiCallback<JSONObject> callback) {
        wrapCall(imService().getAvailableGroup(uid)).enqueue(callback);
    }

    public static void getMyMoneyInfo2(long room_id, ApiCallback<Money> callback) {
        wrapCall(liveService().getMyMoneyInfo("coin")).enqueue(callback);
    }

    public static void buyMedal2(long coinCount, String medalName, ApiCallback<Void> callback) {
        wrapCall(imService().buyMedal(coinCount, medalName)).enqueue(callback);
    }

    public static void sign2(long uid, long gid, ApiCallback<SignResult> callback) {
        wrapCall(imService().sign(uid, gid)).enqueue(callback);
    }

    public static JSONObject requestBilibiliAccount2() throws IOException, BiliApiParseException, BiliApiException, HttpException {
        return ResponseHelper.getGeneralBody(imService().requestBilibiliAccount().execute());
    }

    public static List<Long> requestSpecialFollow2() throws IOException, BiliApiParseException, BiliApiException, HttpException {
        return ResponseHelper.getGeneralBody(mainService().requestSpecialFollow().execute());
    }

    public static void setSpecialFollow2(long vmid, ApiCallback<Void> callback) {
        wrapCall(mainService().setSpecialFollow(vmid)).enqueue(callback);
    }

    public static void cancelSpecialFollow2(long vmid, ApiCallback<Void> callback) {
        wrapCall(mainService().cancelSpecialFollow(vmid)).enqueue(callback);
    }

    public static void getLastUpMessage2(ApiCallback<LastUpMessage> callback) {
        wrapCall(notifyService().getLastUpMessage()).enqueue(callback);
    }

    public static void deleteNotify2(long id, int type, ApiCallback<Void> callback) {
        wrapCall(notifyService().deleteNotify(id, type)).enqueue(callback);
    }

    public static void getMaxConversationCount2(ApiCallback<JSONObject> callback) {
        wrapCall(imService().getMaxConversationCount()).enqueue(callback);
    }

    /**
     * The name and md5 arrive as ready-made request bodies, while the access token goes as a plain
     * string beside the multipart file part.
     */
    public static JSONObject uploadSyncImage2(RequestBody file_name, RequestBody file_md5, String access_token, MultipartBody.Part file) throws IOException, BiliApiParseException, BiliApiException, HttpException {
        return ResponseHelper.getGeneralBody(imService().uploadSyncImage(file_name, file_md5, access_token, file).execute());
    }

    /**
     * Blocks until the upload completes and returns the image_url string from the server's reply.
     * A temporary JPEG made for a HEIF input is always deleted afterwards, whether the upload
     * succeeds or throws.
     */
    public static String uploadImage(Context context, File file) throws IOException, BiliApiException, BiliApiParseException, HttpException {
        File compressedFile = null;
        // If compression failed and produced no file, the exists check keeps the original file as
        // the upload source.
        if (needsCompress(file)) {
            compressedFile = compressImage(context, file);
            if (compressedFile.exists()) {
                file = compressedFile;
            }
        }
        try {
            // The file is wrapped as a form-data part named file_up, keeping the name of whichever
            // file, original or converted, is being sent.
            RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part fileData = MultipartBody.Part.createFormData("file_up", file.getName(), fileBody);
            // The two text parts are built from the device uptime clock and the wall clock as
            // decimal strings, alongside the current access key.
            return uploadSyncImage2(RequestBody.create(MediaType.parse("multipart/form-data"), "" + SystemClock.elapsedRealtime()),
                    RequestBody.create(MediaType.parse("multipart/form-data"), "" + System.currentTimeMillis()),
                    BiliAccount.getInstance(context).getAccessKey(), fileData)
                    .getString("image_url");
        } finally {
            // The compressed file is deleted even when it exists but was not used, and also when
            // the upload throws, so no temporary JPEG is left in the cache directory.
            if (compressedFile != null) {
                compressedFile.delete();
            }
        }
    }

    private static boolean needsCompress(File file) {
        // Only HEIF files are converted. Every other format is uploaded unchanged.
        return ImageHelper.isHeifFile(file);
    }

    private static File compressImage(Context context, File file) {
        // The temporary file is placed in the app cache directory and named after the current time
        // in milliseconds with a .jpg suffix.
        File desFile = new File(context.getCacheDir(),
                String.format(Locale.US, "%s.jpg", System.currentTimeMillis()));
        try {
            // 以最高质量转成 JPEG
            ImageHelper.compressFile(file, desFile, Bitmap.CompressFormat.JPEG, 100);
        } catch (IOException e) {
            // The IOException is reported rather than thrown, and the target file is still
            // returned. The caller tells success from failure only by whether that file exists.
            ErrorReporter2.report(e);
        }
        return desFile;
    }

}
