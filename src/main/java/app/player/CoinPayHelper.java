/*
 * Drives coin payment from a fragment: it validates the request, sends logged-out users to login,
 * shows a coin-count dialog and posts the payment once a count is picked. Type 3 goes through the
 * audio endpoint as an Rx observable observed on the main thread; type 1 goes through an enqueued
 * call. Both paths report through the callback given at construction and refresh account info in
 * the background on success. Error code -110 also raises a phone-binding prompt. The context is
 * the fragment's activity, read once in the constructor.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.bilibili.api.BiliApiException;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.router.Router;
import com.bilibili.music.app.base.rx.RxApiUtils;
import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.domain.ServiceFactory;
import com.bilibili.okretro.ApiCallback;
import tv.danmaku.biliplayer.features.coin.PayCoinResult;

import rx.Completable;
import rx.android.schedulers.AndroidSchedulers;

public class CoinPayHelper {
    /**
     * Kept so that a dialog still on screen can be cancelled before a new one is shown.
     */
    private CoinPayDialog coinDialog;

    private Context context;
    private Fragment fragment;

    private PayCoinParams pendingRequest;

    private CoinPayCallback callback;

    public CoinPayHelper(Fragment fragment, @NonNull CoinPayCallback callback) {
        this.fragment = fragment;
        // getActivity may return null for a detached fragment; tryPayCoins then does nothing.
        this.context = fragment.getActivity();
        this.callback = callback;
    }

    public void tryPayCoins(PayCoinParams params) {
        if (context == null) {
            return;
        }

        // PayCoinParams.isValid returns true, so in practice only null params reach this toast.
        if (params == null || !params.isValid()) {
            ToastHelper.showShort(context, R.string.br_pls_try_later);
            return;
        }

        this.pendingRequest = params;

        // type 1 pays coins to a video, type 3 to an audio track
        if (params.getType() == 1) {
            InfoEyesManager.reportDeprecatedStatic("video_view_click_coin");
        }

        // 如果登陆了，去获取用户信息，没有登录重新登录
        if (!BiliAccount.getInstance(context).isLoggedIn()) {
            // Logged-out path: report the click as not logged in (video only), open the login page
            // and stop. The user has to tap again after logging in.
            if (params.getType() == 1) {
                InfoEyesManager.reportDeprecatedStatic("coins_click",
                        new String[]{"coins_click_islogin", String.valueOf(false)});
            }
            Router.getGlobal().withContext(context).open("activity://main/login/");
            return;
        }

        //没有帐号信息，需要重新登录
        if (BiliAccount.getInstance(context).getAccountInfo2() == null) {
            // A missing account info is handled the same way as a logged-out user.
            if (params.getType() == 1) {
                InfoEyesManager.reportDeprecatedStatic("coins_click",
                        new String[]{"coins_click_islogin", String.valueOf(false)});
            }
            Router.getGlobal().withContext(context).open("activity://main/login/");
            return;
        }

        // Only a logged-in user with account info reaches the dialog.
        if (params.getType() == 1) {
            InfoEyesManager.reportDeprecatedStatic("coins_click");
        }
        showCoinDialog(params);
    }

    /**
     * Asks the user to bind a phone. The confirm button routes through the fragment when there is
     * one, otherwise through the context, and cancels the dialog only when one of the two is
     * present.
     */
    private void showBindPhoneDialog() {
        final String title = context.getString(R.string.dialog_bindphone_title);

        new AlertDialog.Builder(context)
                .setMessage(title)
                .setNegativeButton(R.string.dialog_bindphone_cancel, null)
                .setPositiveButton(R.string.dialog_bindphone_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        if (fragment != null) {
                            Router.getGlobal().withFragment(fragment).open("action://main/bind-phone");
                            di.cancel();
                        } else if (context != null) {
                            Router.getGlobal().withContext(context).open("action://main/bind-phone");
                            di.cancel();
                        }
                    }
                })
                .create()
                .show();
    }

    private void showCoinDialog(PayCoinParams params) {
        if (params == null || !params.isValid()) {
            ToastHelper.showShort(context, R.string.br_pls_try_later);
            return;
        }

        // Cancelling any earlier dialog stops two coin pickers from stacking.
        if (coinDialog != null && coinDialog.isShowing()) {
            coinDialog.cancel();
        }
        // Locks the host activity to portrait before the dialog appears; nothing here restores the
        // orientation.
        if (context instanceof android.app.Activity) {
            ((android.app.Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Types 1 and 3 build the dialog with CoinPayDialog.create; any other type goes through
        // CoinPayDialog.show with an extra true argument.
        if (params.getType() == 3 || params.getType() == 1) {
            coinDialog = CoinPayDialog.create(context, params.isSelectLike());
        } else {
            coinDialog = CoinPayDialog.show(context, params.isSelectLike(), true);
        }
        coinDialog.setResultListener(new CoinPayDialog.PayResultListener() {
            @Override
            public void onResult(int num) {
                // Only types 1 and 3 lead to a request. selectLike maps to 2 when liking is chosen
                // and to 1 otherwise; for example, a pick of 2 coins with like checked calls
                // payCoins(..., 2, callback, 2).
                if (params.getType() == 3 ||
                        params.getType() == 1) {
                    payCoins(
                            context,
                            params.getType(),
                            params.getSid(),
                            params.getUpId(),
                            num,
                            callback,
                            params.isSelectLike() ? 2 : 1
                    );
                }
            }
        });
    }

    /**
     * Forwards to doPayCoins with from set to null. The argument order differs: upId comes after
     * callback.
     */
    private void payCoins(Context context, final int type, final long sid, long upId, final int number,
                          final CoinPayCallback callback, int selectLike) {
        doPayCoins(context, type, sid, number, callback, upId, null, selectLike);
    }

    private void doPayCoins(final Context context, final int type, long sid, final int multiply,
                            final CoinPayCallback callback, long upId, String from, int selectLike) {
        // Login is checked again at send time. If the check fails, the payment is dropped with no
        // callback.
        if (context == null || !BiliAccount.getInstance(context).isLoggedIn()) {
            return;
        }

        // Audio payment. The access key and mid are read from the account at send time, and the
        // selectLike value is not sent on this path.
        if(type == 3) {
            RxApiUtils.toAudioObservable(ServiceFactory.create(CoinApi.class)
                    .payCoins(sid, multiply,
                            BiliAccount.getInstance(context).getAccessKey(),
                            BiliAccount.getInstance(context).getMid()
                    ))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(data -> {
                        if (null != callback) {
                            callback.onResult(true, "投硬币成功！", 0, multiply);
                        }

                        refreshAccountInfo(context);
                    }, e -> {
                        // Errors that are not BiliApiException keep code -1 and a generic message.
                        // A BiliApiException supplies the server's code and text, which are
                        // appended to the failure message given to the callback.
                        int code = -1;
                        String message = "投币失败";
                        if (e instanceof BiliApiException) {
                            code = ((BiliApiException) e).mCode;
                            message = e.getMessage();
                        }

                        // Code -110 shows the phone dialog and still reports failure to the
                        // callback below.
                        if (code == -110) {
                            //need to bind phone.
                            showBindPhoneDialog();
                        }

                        if (null != callback) {
                            callback.onResult(false, "投硬币失败~" + message, code, multiply);
                        }
                    });
            return;
        }

        // Any type other than 1 or 3 sends nothing and never calls the callback.
        switch (type) {
            case 1:
                if (BiliAccount.getInstance(context).isLoggedIn()) {
                    // The select-like value is fixed at 0 here, so the selectLike argument is not
                    // used on this path.
                    ServiceFactory.create(PayCoinApi.class)
                            .payCoins(BiliAccount.getInstance(context).getAccessKey(),
                                    sid,
                                    upId,
                                    type,
                                    multiply,
                                    from,
                                    0)
                            .enqueue(new ApiCallback<PayCoinResult>() {
                                @Override
                                public void onSuccess(@Nullable PayCoinResult payCoinRequestResult) {
                                    if (null != callback) {
                                        callback.onResult(true, "投硬币成功！", 0, multiply);
                                    }
                                    refreshAccountInfo(context);
                                }

                                @Override
                                public void onError(Throwable t) {
                                    int code = -1;
                                    String message = "投币失败";
                                    if (t instanceof BiliApiException) {
                                        code = ((BiliApiException) t).mCode;
                                        message = t.getMessage();
                                    }
                                    if (code == -110) {
                                        //need to bind phone.
                                        showBindPhoneDialog();
                                    }
                                    // Unlike the audio path, this path refreshes account info on
                                    // failure as well as on success.
                                    refreshAccountInfo(context);
                                    if (null != callback) {
                                        callback.onResult(false, "投硬币失败~" + message, code, multiply);
                                    }
                                }
                            });
                }
                break;

            default:
                break;
        }
    }

    private void refreshAccountInfo(Context context) {
        // Runs the refresh on the IO scheduler and discards the result. Errors go to the tagged
        // error action, not to the callback.
        Completable.fromCallable(() -> BiliAccount.getInstance(context).refreshAccountInfo())
                .subscribeOn(RxSchedulers.ioScheduler())
                .subscribe(() -> {}, RxErrorAction.createWithTag("requestForMyAccountInfo"));
    }
}
