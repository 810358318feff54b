/*
 * Toggles the user's like on a Column with optimistic updates: the listener hears the new state
 * before the request, and hears the reverse state with isSuccess false only when the request
 * fails. Login is checked through LikeView, which is also told about account errors. Nothing
 * blocks a second click while an earlier request is still pending.
 */
package com.bilibili.column.helper;

import app.player.AttentionLimitDialogs;
import android.content.Context;
import android.support.v4.app.Fragment;

import app.player.ColumnResources;
import app.player.ServiceLocator;
import app.player.ToastHelper;

import com.bilibili.api.BiliApiException;
import com.bilibili.base.BiliContext;
import com.bilibili.column.api.response.Column;
import com.bilibili.column.api.service.ColumnApiService;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;

public class ColumnLikeHelper  {


    public Fragment fragment;
    private LikeListener listener;
    private Context context;
    private LikeView view;

    public ColumnLikeHelper(LikeView view, Fragment fragment, LikeListener listener) {
        this.view = view;
        this.listener = listener;
        this.fragment = fragment;
        // The application context, not the fragment's, is used for toasts, account lookups and
        // dialogs.
        this.context = BiliContext.getApplication();
    }

    public void onLikeClick(Column column, long upMid) {
        if (column == null) {
            ToastHelper.showShort(context, ColumnResources.StringRes2.pls_try_later);
            return;
        }
        // A click while logged out is ignored silently.
        if (view.isLoggedIn()) {
            // column.isMyLike() alone decides the direction.
            if (column.isMyLike()) {
                doCancelLike(column, upMid);
            } else {
                doLike(column, upMid);
            }
        }
    }


    public boolean isLoggedIn() {
        return view.isLoggedIn();
    }

    /***********************************点赞相关*********************************/

    private void doCancelLike(final Column column, long upMid) {
        // Cancelling sends code 3 with upMid as the id argument; doLike sends 1.
        final String accesskey = BiliAccount.getInstance(context).getAccessKey();
        notifyLikeChanged(false, column, true);
        ServiceLocator.getService(ColumnApiService.class)
                .like(accesskey, upMid, 3)
                .enqueue(new ApiCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Restores the liked state with isSuccess false; only -665 gets a dialog,
                        // and other server or network errors show no message.
                        notifyLikeChanged(true, column, false);
                        if (isAccountError(t)) {
                            view.onLoginRequired();
                        } else if (t instanceof BiliApiException) {
                            BiliApiException e = (BiliApiException) t;
                            if (e.mCode == -665) {
                                AttentionLimitDialogs.show(context, 1);
                            }
                        }
                    }

                });
    }

    private void notifyLikeChanged(boolean state, Column column, boolean isSuccess) {
        if (listener != null) {
            listener.onLikeStateChanged(state, column, isSuccess);
        }
    }

    private void doLike(final Column column, long upMid) {
        String key = BiliAccount.getInstance(BiliContext.getApplication()).getAccessKey();
        BiliAccount.getInstance(BiliContext.getApplication()).getMid();
        // Reported before the request; success sends nothing further.
        notifyLikeChanged(true, column, true);
        ServiceLocator.getService(ColumnApiService.class)
                .like(key, upMid, 1)
                .enqueue(new ApiCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }

                    @Override
                    public void onError(final Throwable t) {
                        notifyLikeChanged(false, column, false);
                        if (isAccountError(t)) {
                            view.onLoginRequired();
                        } else if (t instanceof BiliApiException) {
                            BiliApiException e = (BiliApiException) t;
                            if (e.mCode == -665) {
                                AttentionLimitDialogs.show(context, 1);
                            }
                        }
                    }

                });
    }

    /**
     * Same test as ColumnActionHelper.isAccountError: codes -2 and -101.
     */
    public static boolean isAccountError(Throwable err) {
        return err instanceof BiliApiException && (((BiliApiException) err).mCode == -2
                || ((BiliApiException) err).mCode == -101);
    }

    /**
     * state is the like state to show; isSuccess false marks a reversal after a failed request.
     */
    public static interface LikeListener {
        void onLikeStateChanged(boolean state, Column column, boolean isSuccess);
    }

    public interface LikeView {

        boolean isLoggedIn();

        void onLoginRequired();
    }

}
