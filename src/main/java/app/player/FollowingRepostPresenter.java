package app.player;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.bplus.following.help.BindPhoneHelper;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.bplus.followingcard.net.entity.CheckResult;
import com.bilibili.bplus.followingcard.net.entity.TypeNameInfo;
import com.bilibili.bplus.followingcard.net.entity.response.TransmitResp;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;

import java.util.List;

/**
 * Reposts a dynamic from the repost page: first asks whether the user may repost it, then sends
 * the repost with the user's text, mentions and extension.
 */
public class FollowingRepostPresenter {
    private final RepostContract.RepostView view;

    public FollowingRepostPresenter(RepostContract.RepostView view) {
        this.view = view;
    }

    private long mid() {
        return BiliAccount.get(view.getActivity()).getMid();
    }

    /** A refusal turns publishing off and says why (as a bind-phone tip when it is one). */
    public void checkDynamic(long dynamicId) {
        if (view.getActivity() == null) return;
        FollowingNetApi.checkUserEnable2(mid(), dynamicId, "", new ApiCallback<CheckResult>() {
            @Override
            public void onSuccess(@Nullable CheckResult result) {
                if (result != null && result.mResult != 0 && view.getActivity() != null) {
                    view.setCanPublish(false);
                    if (!BindPhoneHelper.showBindTip(view.getActivity(), result.mResult, result.mErrMsg)) {
                        view.showToast(result.mErrMsg);
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                ErrorReporter2.report(t);
            }
        });
    }

    /** The type code and name of a shared content's kind (as the publish page's share). */
    public TypeNameInfo getTypeNameInfo(int type) {
        return BasePublishPresenter.typeInfoOf(type);
    }

    /** Shares a content (its author, kind and id) into a dynamic with the user's text. */
    public void repostByUid(long uid, int type, long contentId, String text, List<ControlIndex> controlIndexes,
                            String ctrlId, String sketch, int repostCode, String extension) {
        if (view.getActivity() == null) return;
        view.onPreSend();
        view.showProgress(R.string.following_publishing);
        String ctrl = controlIndexes == null ? "" : com.alibaba.fastjson.JSON.toJSONString(controlIndexes);
        FollowingNetApi.shareRepostFollowing2(contentId, type, uid, mid(), ctrl, text, extension, repostCode,
                sketch, ctrlId, new ApiCallback<TransmitResp>() {
                    @Override
                    public void onSuccess(@Nullable TransmitResp resp) {
                        view.dismissProgress();
                        boolean success = resp != null && resp.result == 0;
                        view.onPublishFinished(success, resp == null || resp.errmsg == null ? "" : resp.errmsg);
                    }

                    @Override
                    public void onError(Throwable t) {
                        view.dismissProgress();
                        view.onPublishFinished(false, t == null || t.getMessage() == null ? "" : t.getMessage());
                    }
                });
    }

    public void repost(long dynamicId, int type, long originalId, String text, List<ControlIndex> controlIndexes,
                       String ctrlId, int specialType, String extension) {
        if (view.getActivity() == null) return;
        view.onPreSend();
        view.showProgress(R.string.following_publishing);
        String ctrl = controlIndexes == null ? "" : com.alibaba.fastjson.JSON.toJSONString(controlIndexes);
        FollowingNetApi.repostFollowing2(dynamicId, mid(), type, 0, String.valueOf(originalId), text, extension,
                specialType, 0, ctrl, new ApiCallback<TransmitResp>() {
                    @Override
                    public void onSuccess(@Nullable TransmitResp resp) {
                        view.dismissProgress();
                        boolean success = resp != null && resp.result == 0;
                        if (!success && resp != null && !TextUtils.isEmpty(resp.errmsg)) {
                            view.showToast(resp.errmsg);
                        }
                        view.onDynamicPublished(success, success ? resp.dynamicId : 0);
                    }

                    @Override
                    public void onError(Throwable t) {
                        view.dismissProgress();
                        view.showToast(t == null ? null : t.getMessage());
                        view.onDynamicPublished(false, 0);
                    }
                });
    }
}
