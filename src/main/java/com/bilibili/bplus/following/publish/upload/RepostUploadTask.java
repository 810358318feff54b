/*
 * Publishes a repost as an upload task: upload sends the getText, getAtIndex, getCtrlId and
 * getExtensionString values in one server request, and the callbacks report the outcome through
 * EventBus. A reply with result 0 builds a local card from the current account and posts it as a
 * sticky success event; any other outcome posts a failure event. With no file involved, the
 * preview is null, progress stays 0, release does nothing, and reset retries the upload.
 */
package com.bilibili.bplus.following.publish.upload;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import app.player.AppEnvironment;

import com.alibaba.fastjson.JSON;
import com.bilibili.bplus.following.publish.event.UploadResultEvent;
import com.bilibili.bplus.following.publish.event.UploadStartEvent;
import com.bilibili.bplus.following.publish.event.UploadSuccessEvent;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.FollowingContent;
import com.bilibili.bplus.followingcard.api.entity.UserProfile;
import com.bilibili.bplus.followingcard.api.entity.cardBean.OfficialVerify;
import com.bilibili.bplus.followingcard.api.entity.cardBean.TextCard;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.bplus.followingcard.net.entity.CheckResult;
import com.bilibili.bplus.followingcard.net.entity.response.TransmitResp;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class RepostUploadTask extends UploadTask {

    /**
     * Blocks a second request while one is in flight; every callback path clears it.
     */
    private boolean isUploading;

    public RepostUploadTask(Context context, FollowingContent content, int createType, CheckResult checkResult) {
        // The same value 4 is passed to the base class, sent as the third request argument, and
        // used as the local card type.
        super(context, content, 4, createType, checkResult);
    }

    @Override
    public Uri getPreviewUri() {
        return null;
    }

    @Override
    public void release() {

    }

    @Override
    public void upload() {
        // Repeated calls while a request is pending are ignored; the task is registered as current
        // and a sticky start event is posted before the request goes out.
        if (isUploading) return;
        isUploading = true;
        UploadManager.getInstance().setCurrent(this);
        EventBus.getDefault().postSticky(new UploadStartEvent(this));

        FollowingNetApi.createFollowing2(
                BiliAccount.getInstance(context).getMid(),
                0,
                4,
                0,
                getText(),
                getAtIndex(),
                getCtrlId(),
                0,
                10000L,
                getExtensionString(),
                new ApiCallback<TransmitResp>() {

                    @Override
                    public void onSuccess(@Nullable TransmitResp resp) {
                        isUploading = false;
                        // A reply counts as success only when it is non-null and its result is 0;
                        // a null reply posts an empty error message.
                        boolean success = resp != null && resp.result == 0;
                        if(success){
                            onTransmitSuccess(resp.dynamicId, content);
                        }else{
                            EventBus.getDefault().post(new UploadResultEvent(
                                    UploadResultEvent.UploadResult.FAILED_UNKNOWN, resp == null ? "" : resp.errmsg));
                        }

                        // Runs whenever the server answered; the draft is cleared only when the
                        // result was 0.
                        setRunning(true);
                        if (success) {
                            clearDraft();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        isUploading = false;
                        setRunning(true);
                        // Errors always post a failure event, with an empty message when the
                        // throwable is null.
                        showFailure();
                        EventBus.getDefault().post(new UploadResultEvent(
                                UploadResultEvent.UploadResult.FAILED_UNKNOWN, e == null ? "" : e.getMessage()));
                    }

                    @Override
                    public void onFailure(@Nullable Call<GeneralResponse<TransmitResp>> call, Throwable t) {
                        isUploading = false;
                        setRunning(true);
                        showFailure();
                        // A cancelled call posts no result event, though the running flag and
                        // failure display above still take effect.
                        if (call != null && !call.isCanceled()) {
                            EventBus.getDefault().post(new UploadResultEvent(
                                    UploadResultEvent.UploadResult.FAILED_UNKNOWN, t == null ? "" : t.getMessage()));
                        }
                    }
                }
        );
    }

    @Override
    public void reset() {
        // Resets base state first, then starts a new request; if one is still pending, upload
        // returns without sending.
        super.reset();
        upload();
    }


    @Override
    public float getProgress() {
        return 0;
    }

    /**
     * Builds a card marked isFake with the new dynamic id, the current time in seconds and zero
     * like, comment and repost counts. User fields come from the account when account info exists,
     * and the card is posted as a sticky UploadSuccessEvent.
     */
    private void onTransmitSuccess(long did, FollowingContent content) {
        final long startTime = System.currentTimeMillis() / 1000;
        long uid = BiliAccount.getInstance(AppEnvironment.getContext()).getMid();
        String username = "";
        String avatar = "";
        OfficialVerify officialVerify = null;
        UserProfile.VipBean vip = null;
        AccountInfo accountInfo = BiliAccount.getInstance(AppEnvironment.getContext()).getAccountInfo2();
        if (accountInfo != null) {
            username = accountInfo.getUserName();
            avatar = accountInfo.getAvatar();
            officialVerify = OfficialVerify.convert(accountInfo.getOfficialInfo());
            vip = UserProfile.VipBean.parse(accountInfo.getVipInfo());
            // A VIP record that is not effective keeps its data but loses its label.
            if (vip != null && !vip.isEffectiveVip()) {
                vip.label = null;
            }
        }

        UserProfile.InfoBean infoBean = new UserProfile.InfoBean(uid, username, avatar);
        FollowingCard followingWithItemAndIdAndUser = new FollowingCard<>(4);
        followingWithItemAndIdAndUser.description.uid = uid;
        followingWithItemAndIdAndUser.description.dynamicId = did;
        followingWithItemAndIdAndUser.description.timeStamp = startTime;
        followingWithItemAndIdAndUser.description.isLiked = 0;
        followingWithItemAndIdAndUser.description.like = 0;
        followingWithItemAndIdAndUser.description.comment = 0;
        followingWithItemAndIdAndUser.description.repost = 0;
        followingWithItemAndIdAndUser.extension = buildExtension(followingWithItemAndIdAndUser, content);

        // The profile is attached only when an official verify record was built; without it, the
        // pendant and decorate card from checkResult are skipped as well.
        if (officialVerify != null) {
            followingWithItemAndIdAndUser.description.profile
                    = new UserProfile(infoBean, new UserProfile.CardBean(officialVerify), vip);
        }
        if (followingWithItemAndIdAndUser.description.profile != null && checkResult != null
                && checkResult.userProfile != null) {
            followingWithItemAndIdAndUser.description.profile.pendant
                    = checkResult.userProfile.pendant;
            followingWithItemAndIdAndUser.description.profile.decorateCard
                    = checkResult.userProfile.decorateCard;
        }
        followingWithItemAndIdAndUser.isFake = true;
        TextCard.ItemBean is = new TextCard.ItemBean();
        TextCard.UserBean ub = new TextCard.UserBean();
        is.content = content.text;
        is.ctrl = content.controlIndexs;
        ub.face = avatar;
        ub.name = username;
        ub.uid = uid;
        followingWithItemAndIdAndUser.cardInfo = new TextCard(ub, is);
        // The card field holds the TextCard serialized to a JSON string, alongside the object
        // itself in cardInfo.
        followingWithItemAndIdAndUser.card = JSON.toJSONString(followingWithItemAndIdAndUser.cardInfo);
        EventBus.getDefault().postSticky(new UploadSuccessEvent(followingWithItemAndIdAndUser));
    }
}
