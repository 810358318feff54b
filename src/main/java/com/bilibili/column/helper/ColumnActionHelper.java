/*
 * Runs the follow, like and favorite actions for a column page. The click and follow handlers
 * validate their input, check login through ActionView and the shared requesting flag, then call
 * ColumnApiService and report the outcome through ActionListener. Follow and like changes may
 * reach the listener before the request and be reversed in the error callback, while favorite
 * changes are reported only after the server answers. One requesting flag blocks a new action of
 * any kind until the current request's callback clears it, and detach() makes every pending
 * callback report itself canceled.
 */
package com.bilibili.column.helper;

import app.player.AttentionLimitDialogs;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;

import app.player.ColumnResources;
import app.player.ServiceLocator;
import app.player.ToastHelper;

import com.bilibili.api.BiliApiException;
import com.bilibili.column.api.response.ColumnViewInfo;
import com.bilibili.column.api.service.ColumnApiService;
import com.bilibili.column.ui.detail.ColumnDetailIntent;
import com.bilibili.column.ui.widget.ShareSheet;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;

public class ColumnActionHelper {


    /**
     * Cleared by detach(); every ApiCallback in this class returns !alive from isCanceled.
     */
    private boolean alive = true;
    /**
     * Shared by follow, like and favorite: set before each request is enqueued and cleared first
     * in both onSuccess and onError, so while one request is in flight every click handler returns
     * without doing anything.
     */
    private boolean requesting = false;
    private Context context;
    private ActionView view;
    private ActionListener listener;
    /**
     * Written by onLikeClick and onFavoriteClick; the four like methods read this field, not a
     * parameter, when they build the request, so it must be set before any of them runs.
     */
    private long columnId;

    public ColumnActionHelper(Activity context, ActionView view, ActionListener listener) {
        this.context = context;
        this.view = view;
        this.listener = listener;
    }


    /**
     * True only for a BiliApiException whose mCode is -2 or -101; every error callback here tests
     * this first and calls view.onLoginRequired() instead of showing a toast for these codes.
     */
    public static boolean isAccountError(Throwable err) {
        return err instanceof BiliApiException && (((BiliApiException) err).mCode == -2 || ((BiliApiException) err).mCode == -101);
    }

    /*----------------------------- 关注相关 -----------------------------*/

    public void handleFollow(boolean followState, final long otherMid) {
        // A zero target id gets the generic retry toast before login or the requesting flag is
        // looked at.
        if (otherMid == 0) {
            ToastHelper.showShort(context, ColumnResources.StringRes2.pls_try_later);
            return;
        }
        // When view.isLoggedIn() is false the method returns silently here.
        if (!view.isLoggedIn()) return;
        if (requesting) return;
        // The key is read at click time and captured by the dialog callback, so an unfollow
        // confirmed later still sends this key.
        final String accessKey = BiliAccount.getInstance(context).getAccessKey();
        // Unfollowing waits until the user picks an option in the ShareSheet; following is sent at
        // once.
        if (followState) {
            new ShareSheet().show(context, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // false lands in doUnfollow's isLogin slot, so the listener is told only after
                    // the server answers.
                    requestUnfollow(accessKey, otherMid, false);
                }
            });
        } else {
            // Target and author id are the same value, so success picks the follow_up text; true
            // lets the toasts show and false means no early notification.
            requestFollow(accessKey, otherMid, otherMid, true, false);
        }
    }

    /**
     * Same flow as handleFollow plus a FOLLOW tracking event carrying statId as a string when
     * fromAuthor is set; it is posted before the request and before the unfollow sheet, so it
     * fires even when the request fails or no option is picked.
     */
    public void handleFollowWithStat(boolean attention, final long otherMid, long upMid, boolean showImmediateResult, boolean isLogin, boolean fromAuthor, boolean hasLogined, final long statId) {
        if (otherMid == 0) {
            ToastHelper.showShort(context, ColumnResources.StringRes2.pls_try_later);
            return;
        }
        if (!view.isLoggedIn()) return;
        if (requesting) return;
        final String accessKey = BiliAccount.getInstance(context).getAccessKey();
        if (fromAuthor) {
            ColumnEventBus.post(new ColumnDetailIntent(ColumnEventBus.ColumnTrackType.FOLLOW, "" + statId));
        }

        if (attention) {
            new ShareSheet().show(context, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Arguments shift here: hasLogined fills doUnfollow's isLogin slot and decides
                    // whether the listener is told before the request, while isLogin and
                    // fromAuthor become the last two values the listener receives.
                    doUnfollow(accessKey, otherMid, hasLogined, isLogin, fromAuthor);
                }
            });
        } else {
            // showImmediateResult fills doFollow's showSuccess slot and so only controls toasts,
            // hasLogined controls the early notification, and the listener still gets isLogin and
            // fromAuthor last; the follow_up text is used only when otherMid equals upMid.
            doFollow(accessKey, otherMid, upMid, showImmediateResult, hasLogined, isLogin, fromAuthor);
        }
    }

    /**
     * Follow state comes from column.attention and the target is upMid; a null column or a zero
     * upMid gets the retry toast.
     */
    public void onFollowClick(final ColumnViewInfo column, long upMid, boolean showImmediateResult, boolean isLogin) {
        if ((column == null) || (upMid == 0)) {
            ToastHelper.showShort(context, ColumnResources.StringRes2.pls_try_later);
            return;
        }
        if (!view.isLoggedIn()) return;
        if (requesting) return;
        final String accessKey = BiliAccount.getInstance(context).getAccessKey();
        if (column.attention) {
            new ShareSheet().show(context, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // isLogin decides whether the unfollow reaches the listener before the
                    // request.
                    requestUnfollow(accessKey, upMid, isLogin);
                }
            });
        } else {
            // showImmediateResult controls the toasts and isLogin the early notification; target
            // and author are both upMid, so success uses the follow_up text.
            requestFollow(accessKey, upMid, upMid, showImmediateResult, isLogin);
        }
    }

    /**
     * A null listener drops the update.
     */
    private void notifyFollowChanged(boolean state, long targetMid, boolean showSuccess, String toastText, boolean isLogin, boolean fromAuthor) {
        if (listener != null) {
            listener.onFollowStateChanged(state, targetMid, showSuccess, toastText, isLogin, fromAuthor);
        }
    }

    /**
     * The third argument becomes doUnfollow's isLogin; on this path the listener always receives
     * false for its last two arguments.
     */
    private void requestUnfollow(String accessKey, long targetUpMid, boolean showImmediateResult) {
        doUnfollow(accessKey, targetUpMid, showImmediateResult, false, false);
    }

    /**
     * Passes the five values through in order and fixes the listener's last two arguments to
     * false.
     */
    private void requestFollow(String accessKey, long targetUpId, long upMid, boolean showSuccess, boolean showImmediateResult) {
        doFollow(accessKey, targetUpId, upMid, showSuccess, showImmediateResult, false, false);
    }

    /**
     * Sends modify with action 2. With isLogin true the listener gets state true before the
     * request and nothing more on success; otherwise it hears once, on success, with the success
     * text.
     */
    private void doUnfollow(String accessKey, final long upMid, final boolean isLogin, final boolean hasLogined, final boolean fromAuthor) {
        requesting = true;
        if (isLogin) {
            notifyFollowChanged(true, upMid, false, null, hasLogined, fromAuthor);
        }
        ServiceLocator.getService(ColumnApiService.class)
                .modify(accessKey, upMid, 2, 39)
                .enqueue(new ApiCallback<Void>() {
                    @Override
                    public void onSuccess(final Void o) {
                        requesting = false;
                        // The success toast shows in every success case; only the listener notice
                        // depends on isLogin.
                        String toastText = context.getString(ColumnResources.StringRes2.column_attention_unfollow_success);
                        if (!isLogin) {
                            notifyFollowChanged(true, upMid, false, toastText, hasLogined, fromAuthor);
                        }
                        ToastHelper.showShort(context, toastText);
                    }

                    @Override
                    public void onError(final Throwable t) {
                        requesting = false;
                        // toastText stays null for account errors; a BiliApiException passes its
                        // message to the listener without toasting it here, and only other
                        // failures show the generic unfollow_failed text.
                        String toastText = null;
                        if (isAccountError(t)) {
                            view.onLoginRequired();
                        } else if (t instanceof BiliApiException) {
                            toastText = ((BiliApiException) t).getMessage();
                        } else {
                            toastText = context.getString(ColumnResources.StringRes2.column_attention_unfollow_failed);
                            ToastHelper.showShort(context, toastText);
                        }
                        // Early-notified requests get state true with showSuccess true, others
                        // state false; either way the listener receives toastText, which is null
                        // for account errors.
                        if (isLogin) {
                            notifyFollowChanged(true, upMid, true, toastText, hasLogined, fromAuthor);
                        } else {
                            notifyFollowChanged(false, upMid, false, toastText, hasLogined, fromAuthor);
                        }
                    }

                    @Override
                    public boolean isCanceled() {
                        return !alive;
                    }
                });
    }

    /**
     * Sends modify with action 1. With showImmediateResult the listener gets (true, showSuccess
     * true) first, nothing more on success, and (true, false) on failure; without it success
     * reports (true, true) and failure (false, true).
     */
    private void doFollow(final String accessKey, final long upMid, final long upId, final boolean showSuccess, final boolean showImmediateResult, final boolean isLogin, final boolean hasLogined) {
        requesting = true;
        if (showImmediateResult) {
            notifyFollowChanged(true, upMid, true, null, isLogin, hasLogined); // immediate
        }
        ServiceLocator.getService(ColumnApiService.class)
                .modify(accessKey, upMid, 1, 39)
                .enqueue(new ApiCallback<Void>() {
                    @Override
                    public void onSuccess(final Void o) {
                        requesting = false;
                        // upMid is the followed id and upId the author's id. Example: following 42
                        // from a column by 42 uses column_attention_follow_up_success; following
                        // 42 from a column by 7 uses column_attention_follow_success.
                        int resId = (upMid == upId) ? ColumnResources.StringRes2.column_attention_follow_up_success
                                : ColumnResources.StringRes2.column_attention_follow_success;
                        String toastText = context.getString(resId);
                        if (showSuccess) {
                            ToastHelper.showShort(context, toastText);
                        }
                        if (!showImmediateResult) {
                            notifyFollowChanged(true, upMid, true, toastText, isLogin, hasLogined);
                        }
                    }

                    @Override
                    public void onError(final Throwable t) {
                        requesting = false;
                        String toastText = null;
                        if (isAccountError(t)) {
                            view.onLoginRequired();
                        } else if (t instanceof BiliApiException) {
                            BiliApiException ex = (BiliApiException) t;
                            // Code -665 opens AttentionLimitDialogs with argument 1 and leaves
                            // toastText null, so the listener gets no text for it.
                            if (ex.mCode == -665) {
                                AttentionLimitDialogs.show(context, 1);
                            } else {
                                toastText = ex.getMessage();
                                if (showSuccess) {
                                    ToastHelper.showShort(context, toastText);
                                }
                            }
                        } else {
                            // Non-API failures use follow_failed; it is toasted only when
                            // showSuccess is set but always handed to the listener.
                            toastText = context.getString(ColumnResources.StringRes2.column_attention_follow_failed);
                            if (showSuccess) {
                                ToastHelper.showShort(context, toastText);
                            }
                        }
                        if (showImmediateResult) {
                            notifyFollowChanged(true, upMid, false, toastText, isLogin, hasLogined);
                        } else {
                            notifyFollowChanged(false, upMid, true, toastText, isLogin, hasLogined);
                        }
                    }

                    @Override
                    public boolean isCanceled() {
                        return !alive;
                    }
                });
    }

    /*----------------------------- 点赞相关 -----------------------------*/

    public void onLikeClick(ColumnViewInfo column, long columnId, boolean isLiked) {
        // Stored before validation; the like methods below read this field when building their
        // request.
        this.columnId = columnId;
        if (column == null || this.columnId == 0) {
            ToastHelper.showShort(context, ColumnResources.StringRes2.pls_try_later);
            return;
        }
        // Unlike the follow handlers, the requesting flag is tested here before login.
        if (requesting) return;
        if (!view.isLoggedIn()) return;
        // Current state and pressed button decide: liked + like cancels the like, liked + dislike
        // sends dislike, disliked + like sends like, disliked + dislike cancels the dislike, and a
        // neutral column sends the pressed one. Each case is a single request.
        if (column.isLike()) {
            if (isLiked) {
                doCancelLike();
            } else {
                doDislike();
            }
        } else if (column.isDislike()) {
            if (isLiked) {
                doLike();
            } else {
                doCancelDislike();
            }
        } else {
            if (isLiked) {
                doLike();
            } else {
                doDislike();
            }
        }
    }

    /**
     * Optimistic: the listener gets state 1 before the request, success only clears requesting,
     * and failure sends 2. The four like methods pair up as 1 with 2 and 3 with 4, each sending
     * its own code to the like API and falling back to its partner on failure.
     */
    private void doLike() {
        final String accessKey = BiliAccount.getInstance(context).getAccessKey();
        requesting = true;
        notifyLikeChanged(1);
        ServiceLocator.getService(ColumnApiService.class)
                .like(accessKey, columnId, 1)
                .enqueue(new ApiCallback<Void>() {
                    @Override
                    public void onSuccess(@Nullable Void aVoid) {
                        requesting = false;
                    }

                    @Override
                    public void onError(final Throwable t) {
                        requesting = false;
                        // The fallback is sent before the error branches, so the listener has the
                        // reversed state even when a dialog or login prompt follows.
                        notifyLikeChanged(2);
                        if (isAccountError(t)) {
                            view.onLoginRequired();
                        } else if (t instanceof BiliApiException) {
                            BiliApiException ex = (BiliApiException) t;
                            if (ex.mCode == -665) {
                                AttentionLimitDialogs.show(context, 1);
                            } else {
                                ToastHelper.showShort(context, ex.getMessage());
                            }
                        } else {
                            // Non-API errors use column_like_failed here and in the dislike
                            // methods; doCancelLike uses column_cancel_like_failed.
                            ToastHelper.showShort(context, ColumnResources.StringRes2.column_like_failed);
                        }
                    }

                    @Override
                    public boolean isCanceled() {
                        return !alive;
                    }
                });

    }

    /**
     * Sends 2 and falls back to 1 on failure.
     */
    private void doCancelLike() {
        final String accessKey = BiliAccount.getInstance(context).getAccessKey();
        requesting = true;
        notifyLikeChanged(2);
        ServiceLocator.getService(ColumnApiService.class)
                .like(accessKey, columnId, 2)
                .enqueue(new ApiCallback<Void>() {
                    @Override
                    public boolean isCanceled() {
                        return !alive;
                    }

                    @Override
                    public void onSuccess(Void aVoid) {
                        requesting = false;
                    }

                    @Override
                    public void onError(final Throwable t) {
                        requesting = false;
                        notifyLikeChanged(1);
                        if (isAccountError(t)) {
                            view.onLoginRequired();
                        } else if (t instanceof BiliApiException) {
                            BiliApiException ex = (BiliApiException) t;
                            if (ex.mCode == -665) {
                                AttentionLimitDialogs.show(context, 1);
                            } else {
                                ToastHelper.showShort(context, ex.getMessage());
                            }
                        } else {
                            ToastHelper.showShort(context, ColumnResources.StringRes2.column_cancel_like_failed);
                        }
                    }
                });
    }

    /**
     * Sends 3 and falls back to 4 on failure.
     */
    private void doDislike() {
        final String accessKey = BiliAccount.getInstance(context).getAccessKey();
        requesting = true;
        notifyLikeChanged(3);
        ServiceLocator.getService(ColumnApiService.class)
                .like(accessKey, columnId, 3)
                .enqueue(new ApiCallback<Void>() {
                    @Override
                    public boolean isCanceled() {
                        return !alive;
                    }

                    @Override
                    public void onSuccess(Void aVoid) {
                        requesting = false;
                    }

                    @Override
                    public void onError(final Throwable t) {
                        requesting = false;
                        notifyLikeChanged(4);
                        if (isAccountError(t)) {
                            view.onLoginRequired();
                        } else if (t instanceof BiliApiException) {
                            BiliApiException ex = (BiliApiException) t;
                            if (ex.mCode == -665) {
                                AttentionLimitDialogs.show(context, 1);
                            } else {
                                ToastHelper.showShort(context, ex.getMessage());
                            }
                        } else {
                            ToastHelper.showShort(context, ColumnResources.StringRes2.column_like_failed);
                        }
                    }

                });
    }

    /**
     * Sends 4 and falls back to 3 on failure.
     */
    private void doCancelDislike() {
        final String accessKey = BiliAccount.getInstance(context).getAccessKey();
        requesting = true;
        notifyLikeChanged(4);
        ServiceLocator.getService(ColumnApiService.class)
                .like(accessKey, columnId, 4)
                .enqueue(new ApiCallback<Void>() {
                    @Override
                    public boolean isCanceled() {
                        return !alive;
                    }

                    @Override
                    public void onSuccess(Void aVoid) {
                        requesting = false;
                    }

                    @Override
                    public void onError(final Throwable t) {
                        requesting = false;
                        notifyLikeChanged(3);
                        if (isAccountError(t)) {
                            view.onLoginRequired();
                        } else if (t instanceof BiliApiException) {
                            BiliApiException ex = (BiliApiException) t;
                            if (ex.mCode == -665) {
                                AttentionLimitDialogs.show(context, 1);
                            } else {
                                ToastHelper.showShort(context, ex.getMessage());
                            }
                        } else {
                            ToastHelper.showShort(context, ColumnResources.StringRes2.column_like_failed);
                        }
                    }

                });
    }

    /**
     * A null listener drops the update.
     */
    private void notifyLikeChanged(int likeState) {
        if (listener != null) {
            listener.onLikeStateChanged(likeState);
        }
    }


    /*----------------------------- 收藏相关 -----------------------------*/

    public void onFavoriteClick(@Nullable ColumnViewInfo column, long columnId, String spmid) {
        // Same guard order as onLikeClick: columnId stored, null or zero rejected, then
        // requesting, then login.
        this.columnId = columnId;
        if ((column == null) || (this.columnId == 0)) {
            ToastHelper.showShort(context, ColumnResources.StringRes2.pls_try_later);
            return;
        }
        if (requesting) return;
        if (!view.isLoggedIn()) return;
        // column.favorite picks remove or add.
        if (column.favorite) {
            removeFavorite(this.columnId);
        } else {
            // Current account id, or 0 when getAccountInfo2() returns null.
            long mid = BiliAccount.getInstance(context).getAccountInfo2() !=null ? BiliAccount.getInstance(context).getAccountInfo2().getMid() : 0;
            // The add is toasted only when the reader follows the author or is the author.
            // Example: column.mid 7, account mid 7, attention false gives a toast; with no account
            // info mid is 0, so only attention true does.
            boolean isNeedToast = column.attention || column.mid == mid;
            addFavorite(this.columnId, isNeedToast);
            // The FAVORITE event is posted right after the add is enqueued, without waiting for
            // its result, and never for removal.
            ColumnEventBus.post(new ColumnDetailIntent(ColumnEventBus.ColumnTrackType.FAVORITE, "", "" + columnId, spmid));
        }
    }


    /**
     * Not optimistic: the listener hears only from the callback, (true, true) on success and
     * (false, false) on failure; the first value is the favorite state to show, the second whether
     * the request succeeded.
     */
    private void addFavorite(long columnId, final boolean showResult) {
        final String accessKey = BiliAccount.getInstance(context).getAccessKey();
        requesting = true;
        ServiceLocator.getService(ColumnApiService.class)
                .add(accessKey, columnId)
                .enqueue(new ApiCallback<Void>() {
                    @Override
                    public void onSuccess(@Nullable Void aVoid) {
                        requesting = false;
                        notifyFavoriteChanged(true, true);
                        if (showResult) {
                            ToastHelper.showShort(context, ColumnResources.StringRes2.column_favorite_success);
                        }
                    }

                    @Override
                    public void onError(final Throwable t) {
                        requesting = false;
                        notifyFavoriteChanged(false, false);
                        if (isAccountError(t)) {
                            view.onLoginRequired();
                        } else if (t instanceof BiliApiException) {
                            BiliApiException ex = (BiliApiException) t;
                            if (ex.mCode == -665) {
                                AttentionLimitDialogs.show(context, 1);
                            } else {
                                ToastHelper.showShort(context, ex.getMessage());
                            }
                        } else {
                            ToastHelper.showShort(context, ColumnResources.StringRes2.column_favorite_failed);
                        }
                    }

                    @Override
                    public boolean isCanceled() {
                        return !alive;
                    }
                });
    }

    /**
     * Public and skips onFavoriteClick's requesting and login checks, but still sets requesting;
     * reports (false, true) on success with a toast, and (true, false) on failure.
     */
    public void removeFavorite(long columnId) {
        final String accessKey = BiliAccount.getInstance(context).getAccessKey();
        requesting = true;
        ServiceLocator.getService(ColumnApiService.class)
                .remove(accessKey, columnId)
                .enqueue(new ApiCallback<Void>() {
                    @Override
                    public void onSuccess(@Nullable Void aVoid) {
                        requesting = false;
                        notifyFavoriteChanged(false, true);
                        ToastHelper.showShort(context, ColumnResources.StringRes2.column_cancel_favorite_success);
                    }

                    @Override
                    public void onError(final Throwable t) {
                        requesting = false;
                        notifyFavoriteChanged(true, false);
                        if (isAccountError(t)) {
                            view.onLoginRequired();
                        } else if (t instanceof BiliApiException) {
                            BiliApiException ex = (BiliApiException) t;
                            if (ex.mCode == -665) {
                                AttentionLimitDialogs.show(context, 1);
                            } else {
                                ToastHelper.showShort(context, ex.getMessage());
                            }
                        } else {
                            ToastHelper.showShort(context, ColumnResources.StringRes2.column_cancel_favorite_failed);
                        }
                    }

                    @Override
                    public boolean isCanceled() {
                        return !alive;
                    }
                });
    }

    private void notifyFavoriteChanged(boolean state, boolean isSuccess) {
        if (listener != null) {
            listener.onFavoriteStateChanged(state, isSuccess);
        }
    }


    /**
     * Nothing sets alive back to true, so after this every pending and later callback reports
     * itself canceled.
     */
    public void detach() {
        alive = false;
    }

    /**
     * Login gate asked by every click handler, and the target of onLoginRequired when a request
     * fails with an account error.
     */
    public interface ActionView {

        boolean isLoggedIn();

        void onLoginRequired();
    }

    /**
     * Follow and like actions can call this twice: once early and once to reverse the change when
     * the request fails.
     */
    public interface ActionListener {

        void onFollowStateChanged(boolean state, long targetMid, boolean showSuccess, String toastText, boolean isLogin, boolean fromAuthor);

        void onLikeStateChanged(int likeState);

        void onFavoriteStateChanged(boolean state, boolean isSuccess);

    }

}
