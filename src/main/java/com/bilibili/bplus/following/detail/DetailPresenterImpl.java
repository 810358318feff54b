/*
 * Presenter for a dynamic's detail screen that sends like, report and delete requests through
 * FollowingNetApi and turns each outcome into calls on the DetailView. Results go to the view as a
 * string resource via onResultCode or a raw text via onResultMessage, plus setLikeState or
 * onDeleted on success. Every callback's isCanceled returns true once the view is null or reports
 * itself detached. Besides the view, the only state is a flag that allows one like request in
 * flight at a time, and the lifecycle hooks do nothing.
 */
package com.bilibili.bplus.following.detail;

import android.content.Context;
import android.support.annotation.Nullable;

import app.player.FollowingResources;

import com.bilibili.api.BiliApiException;
import com.bilibili.bplus.followingcard.helper.ReportParamHelper;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.bplus.followingcard.net.entity.DeleteResult;
import com.bilibili.bplus.followingcard.net.entity.FollowingLikeState;
import com.bilibili.bplus.followingcard.net.entity.ReportResult;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.BiliApiParseException;

import retrofit2.HttpException;

public class DetailPresenterImpl implements FollowingDetailContract.DetailPresenter{

    /**
     * Set once by the constructor and never cleared in this class; the isCanceled checks still
     * test it for null.
     */
    private FollowingDetailContract.DetailView view;

    /**
     * True from the moment a like request is sent until its success or error callback runs; while
     * it is true, likeDynamic returns without sending anything.
     */
    private boolean likeInProgress = false;

    DetailPresenterImpl(FollowingDetailContract.DetailView view) {
        this.view = view;
    }

    /**
     * Acts as the logged-in account's mid; status and type go to the server as given, and type
     * also picks the success tip.
     */
    public void likeDynamic(Context context, long dynamicId, int status, int type) {
        // ignore further requests while a like request is pending
        if (likeInProgress) return;
        likeInProgress = true;
        FollowingNetApi.likeDynamic(
                BiliAccount.getInstance(context).getMid(),
                dynamicId, 0, 0L, status, type,
                new ApiCallback<FollowingLikeState>() {
                    @Override
                    public void onDataSuccess(@Nullable FollowingLikeState followingLikeState) {
                        // Cleared on both the success and the error path so that the next like can
                        // be sent.
                        likeInProgress = false;
                        // A null body counts as a failure: the like state on the view is left as
                        // it was and only the failure tip is shown.
                        if (followingLikeState != null) {
                            view.setLikeState(followingLikeState);
                            // Example: type 1 shows tip_like_succeed, while type 2 or any other
                            // value shows cancel_tip_like_succeed.
                            view.onResultCode(type == 1 ?
                                    FollowingResources.Strings.tip_like_succeed
                                    : FollowingResources.Strings.cancel_tip_like_succeed);
                        } else {
                            view.onResultCode(FollowingResources.Strings.tip_like_failed);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        likeInProgress = false;
                        view.onResultCode(FollowingResources.Strings.tip_like_failed);
                    }

                    @Override
                    public boolean isCanceled() {
                        // True when the presenter has no view or the view says it is detached.
                        return view == null || view.isDetached();
                    }
                });
    }

    /**
     * Reports the dynamic by its id and its author's uid, with the source taken from
     * ReportParamHelper for this context; the ReportResult body is never read, and only success or
     * failure reaches the view.
     */
    public void reportDynamic(Context context, long dynamicId, long uid) {
        FollowingNetApi.reportDynamic(
                7,
                1202,
                dynamicId, uid,
                ReportParamHelper.getSource(context), 0, "", "{}", "",
                new ApiCallback<ReportResult>() {
                    @Override
                    public void onDataSuccess(@Nullable ReportResult discover) {
                        view.onResultCode(FollowingResources.Strings.report_succ);

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A BiliApiException's own message is shown as is, a parse error and an
                        // HTTP error each map to a fixed string, and any other throwable shows its
                        // own message.
                        if (throwable instanceof BiliApiException) {
                            BiliApiException e = (BiliApiException) throwable;
                            view.onResultMessage(e.getMessage());
                        } else if (throwable instanceof BiliApiParseException) {
                            view.onResultCode(FollowingResources.Strings.tip_following_api_parse_error);
                        } else if (throwable instanceof HttpException) {
                            view.onResultCode(FollowingResources.Strings.report_fail);
                        } else {
                            view.onResultMessage(throwable.getMessage());
                        }
                    }

                    @Override
                    public boolean isCanceled() {
                        return view == null || view.isDetached();
                    }
                });
    }

    /**
     * Deletion counts as done only when a body arrives with code 0; then the success tip is shown
     * before onDeleted is called.
     */
    public void deleteDynamic(long dynamicId) {
        FollowingNetApi.deleteDynamic2(dynamicId, new ApiCallback<DeleteResult>() {
            @Override
            public void onDataSuccess(@Nullable DeleteResult data) {
                if (data != null && data.code == 0) {
                    view.onResultCode(FollowingResources.Strings.delete_succ);
                    view.onDeleted();
                } else {
                    // A null body or a non-zero code shows the same delete_fail tip as a network
                    // error.
                    view.onResultCode(FollowingResources.Strings.delete_fail);
                }
            }

            @Override
            public void onError(Throwable e) {
                view.onResultCode(FollowingResources.Strings.delete_fail);
            }

            @Override
            public boolean isCanceled() {
                return view == null || view.isDetached();
            }
        });
    }

    /**
     * The lifecycle hooks are empty, so pending requests are not cancelled by them.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRelease() {
    }
}
