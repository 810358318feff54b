/*
 * Retrofit-style endpoint declarations for the messaging backend: image upload, connection host
 * lists, groups (membership, join requests, admins, info edits), friends, reports, limits and user
 * settings. Each method returns an ApiCall and names the RequestInterceptor applied to its
 * request. Bodies come back either as a raw fastjson JSONObject or JSONArray, or wrapped in
 * GeneralResponse with a typed entity. Form methods send each @Field as a form pair, @Query values
 * go on the URL, and setStrangerMessageReceive sends whatever keys its map holds.
 */
package com.bilibili.bplus.im.api;

import app.player.ApiCall;
import app.player.ImSignInterceptor;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.bplus.im.entity.AppNews;
import com.bilibili.bplus.im.entity.ChatGroup;
import com.bilibili.bplus.im.entity.CreateCheckModel;
import com.bilibili.bplus.im.entity.GroupConfig;
import com.bilibili.bplus.im.entity.IMReportResult;
import com.bilibili.bplus.im.entity.IMSetting;
import com.bilibili.bplus.im.entity.JoinApply;
import com.bilibili.bplus.im.entity.LimitStatusModel;
import com.bilibili.bplus.im.entity.LiveRoomStatus;
import com.bilibili.bplus.im.entity.NewGroupInfo;
import com.bilibili.bplus.im.entity.MireRenModel;
import com.bilibili.bplus.im.entity.SearchInfo;
import com.bilibili.bplus.im.entity.SignResult;
import com.bilibili.bplus.im.entity.UpClipAndLiveInfo;
import com.bilibili.bplus.im.entity.User;
import com.bilibili.bplus.im.entity.UserStatus;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.CacheControl;
import com.bilibili.okretro.anno.RequestInterceptor;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Relative paths in the annotations below are resolved against this host.
 */
@BaseUrl("https://api.vc.example")
public interface IMApiService {

    /**
     * Multipart upload: timestamp and rnd travel as separate text parts and the image as a
     * ready-built part, while access_key goes on the URL. Callers build the RequestBody and
     * MultipartBody.Part values themselves. It is the only method in this interface that uses
     * ImSignInterceptor instead of ApiRequestInterceptor.
     */
    @RequestInterceptor(ImSignInterceptor.class)
    @Multipart
    @POST("/api/v1/image/upload")
    ApiCall<GeneralResponse<JSONObject>> uploadSyncImage(@Part("timestamp") RequestBody timestamp, @Part("rnd") RequestBody rnd, @Query("access_key") String accessKey, @Part MultipartBody.Part image);

    /**
     * 请求服务器地址
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/link_alloc/v1/alloc/get_list")
    ApiCall<JSONObject> reqServerList();

    /**
     * Returns the allocation list as an unwrapped JSONObject, like reqServerList, rather than
     * inside a GeneralResponse.
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/link_alloc/v1/alloc/list ")
    ApiCall<JSONObject> allocHostList();

    /**
     * 请求群组二维码
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/link_group/v1/group/qrcode")
    ApiCall<JSONObject> getGroupQrcode(@Query("need_image") int need_image);


    /**
     * Member list of one group; GeneralResponse wraps an untyped JSONObject, so fields are read by
     * key at the call site.
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/link_group/v1/group/member_list")
    ApiCall<GeneralResponse<JSONObject>> getGroupMember(@Query("group_id") long groupId);

    /**
     * 删除群成员
     *
     * @param uids 逗号隔开的uid列表
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @FormUrlEncoded
    @POST("/link_group/v1/member/remove")
    ApiCall<JSONObject> removeGroupMember(@Field("group_id") long gid, @Field("member_uids") String uids);

    /**
     * 申请加入群组
     *
     * @param gid    群组id
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @FormUrlEncoded
    @POST("/link_group/v1/apply/join")
    ApiCall<JSONObject> applyJoinGroup(@Field("group_id") long gid);

    /**
     * 邀请加入群组
     *
     * @param gid        群id
     * @param friendUids 好友uid们
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @FormUrlEncoded
    @POST("/link_group/v1/apply/invite")
    ApiCall<JSONObject> inviteJoinGroup(@Field("group_id") long gid, @Field("friend_uids") int[] friendUids);

    /**
     * 同意或拒绝邀请
     *
     * @param applyId   申请id
     * @param replyType 操作类型
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @FormUrlEncoded
    @POST("/link_group/v1/apply/invite_reply")
    ApiCall<JSONObject> replyInviteJoinGroup(@Field("apply_id") long applyId, @Field("reply_type") int replyType);

    /**
     * 创建者同意或拒绝申请
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @FormUrlEncoded
    @POST("/link_group/v1/group/join_reply")
    ApiCall<GeneralResponse<JSONObject>> replyJoinGroup(@Field("apply_id") long applyId, @Field("reply_type") int replyType);

    /**
     * 主播冻结群（会结束群组，但可以重建)
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @FormUrlEncoded
    @POST("/link_alloc/v1/alloc/list")
    ApiCall<Void> freezeGroup(@Field("group_id") long gid);

    /**
     * 主播永久停止群
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @POST("/link_group/v1/group/disable_fans_group")
    ApiCall<GeneralResponse<Void>> stopGroup();

    /**
     * 群主永久停止群
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @FormUrlEncoded
    @POST("/link_group/v1/group/disband")
    ApiCall<JSONObject> disBandGroup(@Field("group_id") long gid);

    /**
     * 群成员退群
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @FormUrlEncoded
    @POST("/link_group/v1/member/exit")
    ApiCall<JSONObject> exitGroup(@Field("group_id") long gid);

    /**
     * 判断用户身份，是否为主播
     *
     * @param uid 用户
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/user/v1/UserRoom/isAnchor")
    ApiCall<GeneralResponse<LiveRoomStatus>> isAnchor(@Query("uid") Long uid);

    /**
     * Declares response caching with 15 * 1000 = 15000 as its CacheControl value; isLimitUser
     * below declares 2 * 60 * 1000 = 120000, eight times as long.
     */
    @CacheControl(15 * 1000)
    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/link_group/v1/member/show_create_group_icon")
    ApiCall<GeneralResponse<CreateCheckModel>> checkShowCreateGroup();

    /**
     * 获取群组成员/用户，状态(注册/主播/普通用户)
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/link_group/v1/user/identity")
    ApiCall<GeneralResponse<UserStatus>> indentifyUserStatus();

    /**
     * 获取关注列表
     *
     * @param uid 当前用户的uid
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/feed/v1/feed/get_attention_list")
    ApiCall<GeneralResponse<JSONObject>> getAttentionList(@Query("uid") long uid);

    /**
     * 创建群组前检查
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @POST("/link_group/v1/group/create_check")
    @FormUrlEncoded
    ApiCall<GeneralResponse<GroupConfig>> checkCreateGroup(@Field("type") int type);

    /**
     * 获取app消息
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/app_news/v1/News/current")
    ApiCall<GeneralResponse<AppNews>> getAppNews(@Query("biz_code") int bizCode, @Query("module") int module);

    /**
     * 可加入群列表
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/link_group/v1/member/joinable_groups")
    ApiCall<GeneralResponse<JSONObject>> requestUnJoinGroups();

    /**
     * 群组详情
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/link_group/v1/group/detail")
    ApiCall<GeneralResponse<ChatGroup>> getGroupDetail(@Query("group_id") long gid);

    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/link_group/v1/member/my_groups")
    ApiCall<GeneralResponse<JSONObject>> getMyGroups(@Query("group_detail") int groupDetail, @Query("flag") String flag);

    /**
     * 搜索
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @POST("/link_search/v1/link_search/search")
    @FormUrlEncoded
    ApiCall<GeneralResponse<SearchInfo>> getSearchInfo(@Field("what") String what, @Query("flag") String flag);

    /**
     * Groups tied to the given master_uid, returned as an untyped JSONObject inside
     * GeneralResponse.
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/link_group/v1/member/available_groups")
    ApiCall<GeneralResponse<JSONObject>> getAvailableGroup(@Query("master_uid") long masterUid);

    /**
     * 创建群组
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @FormUrlEncoded
    @POST("/link_group/v1/group/create")
    ApiCall<GeneralResponse<NewGroupInfo>> createNewGroup(@Field("name") String name, @Field("type") int type, @Field("level") int level, @Field("face") String face, @Field("notice") String notice);

    /**
     * 申请入群
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @FormUrlEncoded
    @POST("/link_group/v1/group/join_apply")
    ApiCall<GeneralResponse<JoinApply>> joinGroup(@Field("group_id") long gid);

    /**
     * 申请入群v2
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @FormUrlEncoded
    @POST("/link_group/v1/group/join_apply_v2")
    ApiCall<GeneralResponse<JoinApply>> joinGroupV2(@Field("group_id") long gid);

    /**
     * 申请入群(群内不需要审核情况下)
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @FormUrlEncoded
    @POST("/link_group/v1/group/join_group_without_agree")
    ApiCall<GeneralResponse<JSONObject>> joinGroupWithoutAgree(@Field("group_id") long gid);

    /**
     * @param ownerId 群主mid
     * @param groupId 群id
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/link_dynamic/v1/dynamic/fans_group")
    ApiCall<GeneralResponse<UpClipAndLiveInfo>> getGroupClipAndLiveInfo(@Query("owner_uid") long ownerId, @Query("group_id") long groupId);

    /**
     * Takes the same owner_uid and group_id pair as getGroupClipAndLiveInfo but calls
     * owner_dynamic and decodes the result into MireRenModel.
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/link_dynamic/v1/dynamic/owner_dynamic")
    ApiCall<GeneralResponse<MireRenModel>> requestGroupMireren(@Query("owner_uid") long ownerId, @Query("group_id") long groupId);


    /**
     * 更改群信息
     *
     * @param groupId 群id
     * @param name    name
     * @param notice  公告内容
     * @param face    封面icon
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @FormUrlEncoded
    @POST("/link_group/v1/group/update")
    ApiCall<GeneralResponse<JSONObject>> updateGroupInfo(@Field("group_id") long groupId, @Field("name") String name, @Field("notice") String notice, @Field("face") String face);

    /**
     * 设置群管理员
     *
     * @param groupId 群id
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @FormUrlEncoded
    @POST("/link_group/v1/group/appoint_admin")
    ApiCall<GeneralResponse<List<Void>>> assignGroupAdmin(@Field("group_id") long groupId, @Field("admin_id") long admin);


    /**
     * Counterpart of assignGroupAdmin: it sends identical group_id and admin_id form fields,
     * posted to fire_admin. The List<Void> payload can hold no data, so the outcome lies in the
     * GeneralResponse wrapper.
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @FormUrlEncoded
    @POST("/link_group/v1/group/fire_admin")
    ApiCall<GeneralResponse<List<Void>>> cancelGroupAdmin(@Field("group_id") long groupId, @Field("admin_id") long admin);

    @RequestInterceptor(ApiRequestInterceptor.class)
    @POST("/link_group/v1/group/create_friend_group_check")
    ApiCall<GeneralResponse<JSONObject>> checkCreateFriendGroup();

    /**
     * Buys a medal tied to master_uid; coin_type is sent as a string value, and the reply holds
     * nothing beyond the GeneralResponse wrapper.
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @FormUrlEncoded
    @POST("/link_group/v1/member/buy_medal")
    ApiCall<GeneralResponse<Void>> buyMedal(@Field("master_uid") long master_uid, @Field("coin_type") String coin_type);


    /**
     * All ids go in one uids query value, so several ids must already be combined into that single
     * string; results are decoded as a List of User.
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/account/v1/user/infos")
    ApiCall<GeneralResponse<List<User>>> getUserInfos(@Query("uids") String uid);

    /**
     * Sends a friend request carrying both the caller's uid and the target friend_uid, with
     * verify_text as the message; Retrofit drops a null text from the form.
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @FormUrlEncoded
    @POST("/link_friend/v1/link_friend/apply_friend")
    ApiCall<GeneralResponse<Void>> bindFriend(@Field("uid") long uid, @Field("friend_uid") long friendUid, @Field("verify_text") String text);

    /**
     * Answers a friend request identified by apply_id; op_code selects the action and
     * reply_content goes with it.
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @FormUrlEncoded
    @POST("/link_friend/v1/link_friend/friend_apply_ack")
    ApiCall<GeneralResponse<Void>> doWithBindFriendApply(@Field("apply_id") long applyId,
                                                         @Field("op_code") int opCode,
                                                         @Field("reply_content") String replyContent);

    /**
     * Removes a friend by friend_uid alone; unlike bindFriend, the caller's own uid is not sent.
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @FormUrlEncoded
    @POST("/link_friend/v1/link_friend/remove_friend")
    ApiCall<GeneralResponse<Void>> unBindFriend(@Field("friend_uid") long friendUid);

    /**
     * Reads the dm_wall setting as an untyped JSONObject.
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/link_setting/v1/link_setting/dm_wall")
    ApiCall<GeneralResponse<JSONObject>> requestDmWall();

    /**
     * Reads the max_rs setting as an untyped JSONObject.
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/link_setting/v1/link_setting/max_rs")
    ApiCall<GeneralResponse<JSONObject>> getMaxConversationCount();


    /**
     * One report endpoint for both messages and groups, told apart by type. The primitive fields
     * (group_id, msg_seqno, friend_uid, report_reason) are always sent, so callers must supply
     * some value even where one does not apply. A null msg_key or report_content is left out of
     * the form.
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @FormUrlEncoded
    @POST("/link_group/v1/report/create")
    ApiCall<GeneralResponse<List<Void>>> report(@Field("type") int messageOrGroup,
                                                @Field("group_id") long group_id,
                                                @Field("msg_key") String msg_key,
                                                @Field("msg_seqno") int msg_seqno,
                                                @Field("friend_uid") long friend_id,
                                                @Field("report_reason") int reason_id,
                                                @Field("report_content") String desc
    );

    /**
     * 关联账号状态
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/link_setting/v1/link_setting/site_uid")
    ApiCall<GeneralResponse<JSONObject>> requestBilibiliAccount();

    /**
     * 获取限额控制
     */
    @CacheControl(2 * 60 * 1000)
    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/link_setting/v1/link_setting/is_limit")
    ApiCall<GeneralResponse<LimitStatusModel>> isLimitUser(@Query("uid") long uid, @Query("type") int openType);

    /**
     * 聊天举报
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @FormUrlEncoded
    @POST("/report_service/v1/Report/add")
    ApiCall<GeneralResponse<IMReportResult>> reportChat(@Field("biz_code") int bizCode
            , @Field("module") int module
            , @Field("accused_uid") long accusedUid
            , @Field("object_id") long objId
            , @Field("ip") String ip
            , @Field("reason_type") int reasonType
            , @Field("reason_desc") String reason
            , @Field("comment") String comment
            , @Field("extra") String extra
            , @Field("platform") String platform
    );

    /**
     * Sign-in as a GET with owner_id and group_id on the query string; the result decodes into
     * SignResult.
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/link_setting/v1/link_setting/sign_in")
    ApiCall<GeneralResponse<SignResult>> sign(@Query("owner_id") long ownerId, @Query("group_id") long groupId);

    /**
     * Fetches the official_uids setting as an untyped JSONObject.
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/link_setting/v1/link_setting/official_uids")
    ApiCall<GeneralResponse<JSONObject>> getOfficialUidList();

    /**
     * 获取陌生人通知信息
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @FormUrlEncoded
    @POST("/link_setting/v1/link_setting/get")
    ApiCall<GeneralResponse<IMSetting>> getStrangerMessageReceive(@Field("show_unfollowed_msg") int showZero);

    /**
     * 设置陌生人通知消息
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @FormUrlEncoded
    @POST("/link_setting/v1/link_setting/set")
    ApiCall<GeneralResponse<JSONArray>> setStrangerMessageReceive(@FieldMap Map<String, Object> setMap);

    /**
     * User details for the ids in the uids string, returned as an untyped JSONObject. Compare
     * getUserInfos, which takes the same query key but decodes into a typed list.
     */
    @RequestInterceptor(ApiRequestInterceptor.class)
    @GET("/user/v1/user/details")
    ApiCall<GeneralResponse<JSONObject>> getUserDetails(@Query("uids") String uids);

}
