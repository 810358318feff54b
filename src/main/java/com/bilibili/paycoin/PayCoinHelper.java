package com.bilibili.paycoin;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.bilibili.api.BiliApiException;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;

import app.player.CoinPayDialog;
import app.player.PayCoinApi;
import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.video.helper.LoginNavigator;
import tv.danmaku.bili.utils.AccountUtils;

/**
 * Pays coins to a target for a fragment: signed out it opens the sign-in screen; else the coin
 * dialog asks how many (two only for an original), the payment is posted (with the like when the
 * request asks it) and the callback hears the result.
 */
public class PayCoinHelper {
    private final Fragment fragment;
    private final FragmentActivity activity;
    private final PayCoinCallback callback;
    private CoinPayDialog dialog;

    public PayCoinHelper(Fragment fragment, PayCoinCallback callback) {
        this.fragment = fragment;
        this.activity = null;
        this.callback = callback;
    }

    /** For a screen that pays from its activity (the article page). */
    public PayCoinHelper(FragmentActivity activity, PayCoinCallback callback) {
        this.fragment = null;
        this.activity = activity;
        this.callback = callback;
    }

    private Context host() {
        return fragment != null ? fragment.getActivity() : activity;
    }

    public void pay(final PayCoinRequest request) {
        final Context context = host();
        if (context == null || !LoginNavigator.checkLogin(context)) {
            return;
        }
        dismiss();
        dialog = CoinPayDialog.create(context, request.isOriginal());
        dialog.setResultListener(new CoinPayDialog.PayResultListener() {
            @Override
            public void onResult(int coins) {
                post(context, request, coins);
            }
        });
    }

    private void post(final Context context, final PayCoinRequest request, final int coins) {
        ServiceFactory.createService(PayCoinApi.class).payCoins(AccountUtils.getAccessKey(context), request.getOid(), 0,
                request.getType(), coins, request.getFrom(), request.isSyncLike() ? 1 : 0)
                .enqueue(new ApiCallback<tv.danmaku.biliplayer.features.coin.PayCoinResult>() {
                    @Override
                    public void onSuccess(tv.danmaku.biliplayer.features.coin.PayCoinResult result) {
                        callback.onPayCoinResult(new PayCoinResult(true, coins, result != null && result.like,
                                result != null && result.prompt, null));
                    }

                    @Override
                    public void onError(Throwable t) {
                        String message = t instanceof BiliApiException && t.getMessage() != null ? t.getMessage()
                                : context.getString(R.string.video_detail_coin_failed);
                        callback.onPayCoinResult(new PayCoinResult(false, coins, false, false, message));
                    }

                    @Override
                    public boolean isCancel() {
                        return host() == null;
                    }
                });
    }

    /** In landscape the dialog closes. */
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dismiss();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
