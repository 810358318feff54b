/*
 * Drives recharge and payment for one Activity. It fetches denominations and creates recharge
 * orders through a lazily built pay service, then hands a signed order to Alipay or WeChat and
 * reports each outcome to an optional PayResultListener. The WeChat path keeps at most one
 * WechatPayTask, whose result arrives through onActivityResult with request code 18, so the
 * hosting Activity has to forward its results here. release clears the Activity reference and any
 * pending WeChat task.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliApiException;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.bilipay.domain.cashier.channel.pay.alipay.AliSigning;
import com.bilibili.lib.pay.recharge.api.BiliPayApiService;
import com.bilibili.lib.pay.recharge.api.RechargeDenomination;
import com.bilibili.lib.pay.recharge.api.RechargeOrder;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.BiliApiParseException;
import com.bilibili.okretro.ServiceFactory;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import bolts.Continuation;
import bolts.Task;
import com.bilibili.lib.bilipay.ui.widget.LoadingDialog;
import tv.danmaku.bili.widget.LoadingImageView;

public class PaymentManager {

    /**
     * Host activity. Network callbacks report themselves cancelled once it is null or finishing,
     * and release sets it to null.
     */
    private Activity activity;
    /***** for wechat pay *****/
    private WechatPayTask wechatTask;
    /**
     * Cleared when an Alipay or WeChat task completes; both payment entry points return at once
     * while it is true.
     */
    private boolean paying = false;

    private BiliPayApiService payService;

    /**
     * Created on the first showLoading call and reused afterwards; the recharge calls show it, and
     * their callbacks hide it.
     */
    private LoadingDialog loadingDialog;

    private PayResultListener payResultListener;

    public PaymentManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Fetches denominations for the current account token. A body that is null, or lacks either
     * the denomination list or the channel list, shows the error state and never reaches the
     * callback. A failed request shows the error state and also calls onFailure. The callback may
     * be null.
     */
    public void loadDenominations(final LoadingImageView loadingImage, final DenominationCallback callback) {
        getPayService().getDenomination(getAccountToken(activity)).enqueue(new ApiCallback<RechargeDenomination>() {
            @Override
            public boolean isCancel() {
                return activity == null || activity.isFinishing();
            }

            @Override
            public void onSuccess(RechargeDenomination denomination) {
                if (denomination == null || denomination.denominationList == null || denomination.channelList == null) {
                    loadingImage.showError();
                } else if (callback != null) {
                    callback.onSuccess(denomination);
                }
            }

            @Override
            public void onError(Throwable t) {
                loadingImage.showError();
                if (callback != null) {
                    callback.onFailure(t);
                }
            }
        });
    }

    /**
     * Creates a recharge order for the amount, channel and access key while the loading dialog is
     * shown. On failure it shows a toast with the API error code, or a network-error text for
     * other throwables, before calling onFailure; callback must not be null.
     */
    public void recharge(float denomination, int channel, String accessKey, final RechargeCallback callback) {
        showLoading();
        getPayService().rechargeAdd(getAccountToken(activity), denomination, channel, accessKey).enqueue(new ApiCallback<RechargeOrder>() {
            @Override
            public boolean isCancel() {
                return activity == null || activity.isFinishing();
            }

            @Override
            public void onSuccess(RechargeOrder data) {
                hideLoading();
                callback.onSuccess(data);
            }

            @Override
            public void onError(Throwable t) {
                hideLoading();
                String msg;
                if (t instanceof BiliApiException) {
                    // For example, an API error with code 800 puts the text code:[800] into the
                    // recharge-failed message.
                    msg = "code:[" + ((BiliApiException) t).mCode + "]";
                } else {
                    msg = "网络错误";
                }
                ToastUtils.showShort(activity, activity.getString(PayResource.StringResources.pay_bb_recharge_failed, msg));
                callback.onFailure(t);
            }
        });
    }

    /**
     * Reports a charge result synchronously with execute, blocking the calling thread until the
     * response arrives. It returns the body of a successful response, and null for an unsuccessful
     * response, an IOException or a parse error, with the exceptions logged.
     */
    public JSONObject reportChargeResult2(String order_no, int channel, String data) {
        JSONObject jsonObject = null;
        try {
                retrofit2.Response<JSONObject> response = getPayService().reportChargeResult( getAccountToken(activity), order_no, channel, data)
                        .execute();

            if (response.isSuccessful()) {
               jsonObject = response.body();
                return jsonObject;
            }
        } catch (IOException e) {
            ErrorLogger2.log(e);
        } catch (BiliApiParseException e) {
            ErrorLogger2.log(e);
        }
        return null;
    }

    /**
     * Same flow and error toast as recharge, but through rechargeOnlyAdd, which takes no access
     * key.
     */
    public void rechargeOnly(float denomination, int channel, final RechargeCallback callback) {
        showLoading();
        getPayService().rechargeOnlyAdd(getAccountToken(activity), denomination, channel).enqueue(new ApiCallback<RechargeOrder>() {
            @Override
            public boolean isCancel() {
                return activity == null || activity.isFinishing();
            }

            @Override
            public void onSuccess(RechargeOrder data) {
                hideLoading();
                callback.onSuccess(data);
            }

            @Override
            public void onError(Throwable t) {
                hideLoading();
                String msg;
                if (t instanceof BiliApiException) {
                    msg = "code:[" + ((BiliApiException) t).mCode + "]";
                } else {
                    msg = "网络错误";
                }
                ToastUtils.showShort(activity, activity.getString(PayResource.StringResources.pay_bb_recharge_failed, msg));
                callback.onFailure(t);
            }
        });
    }

    public interface RechargeCallback {

        void onSuccess(RechargeOrder l);

        void onFailure(Throwable t);
    }

    public interface DenominationCallback {

        void onSuccess(RechargeDenomination d);

        void onFailure(Throwable t);
    }

    /**
     * Every pay-service call sends the access key of the logged-in account.
     */
    private String getAccountToken(Context context) {
        return BiliAccount.getInstance(context).getAccessKey();
    }

    /**
     * Starts the Alipay flow unless a payment is flagged or the always-finish warning is showing.
     * The continuation runs on the UI thread. A faulted or cancelled task only shows a generic
     * error toast. Otherwise the listener gets pay way 1 with the result code, message,
     * AliSigning's cancel flag, the success flag and the result string, and the message is shown
     * as a toast. paying is cleared in both branches.
     */
    public void payWithAlipay(String orderString) {
        if (paying) {
            return;
        }
        if (showAlwaysFinishWarning()) {
            return;
        }
        startAlipayTask(orderString, activity).continueWith(new Continuation<AliPayResult, Void>() {
            public Void handleResult(Task<AliPayResult> task) throws Exception {
                AliPayResult result = null;
                if (task.isFaulted() || task.isCancelled()) {
                    ToastUtils.showShort(activity, PayResource.StringResources.pay_something_wrong);
                } else {
                    result = task.getResult();
                    if (payResultListener != null) {
                        boolean isCancel = AliSigning.isCanceled(result);
                        payResultListener.onPayResult(1, result.resultCode, result.message, isCancel, result.success, result.result);
                    }
                    ToastUtils.showShort(activity, result.message);
                }
                paying = false;
                return null;
            }

            @Override
            public Void then(Task<AliPayResult> task) throws Exception {
                return handleResult(task);
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Shows the going-to-Alipay toast on the application context before AliSigning.pay2 runs the
     * payment against the activity.
     */
    private Task<AliPayResult> startAlipayTask(String orderString, Activity activity) {
        ToastUtils.showShort(activity.getApplicationContext(), PayResource.StringResources.pay_go_to_alipay);
        return new AliSigning().pay2(orderString, activity);
    }

    /**
     * Starts WeChat payment only when the WeChat package is found and its application is enabled.
     * A null package info or a disabled application shows the no-WeChat dialog instead.
     */
    public void payWithWechat(String payParamInfo) {
        if (paying) {
            return;
        }
        if (showAlwaysFinishWarning()) {
            return;
        }

        final PackageInfo wechatPackageInfo = PackageUtils.getPackageInfo(activity, "com.tencent.mm", 0);
        if (wechatPackageInfo == null || !wechatPackageInfo.applicationInfo.enabled) {
            showNoWechatTip();
        } else {
            startWechatTask(payParamInfo).continueWith(new Continuation<PayResp, Void>() {
                // Maps the task outcome. A fault shows an error toast and drops wechatTask, and a
                // cancellation shows a user-cancel toast. A result whose arguments check out turns
                // ERR_OK into status 1, ERR_USER_CANCEL into 0 and any other code into -1, then
                // notifies the listener with pay way 2. A result that fails checkArgs produces no
                // listener call and no toast.
                public Void handleResult(Task<PayResp> task) throws Exception {
                    //0 - 取消，1 - 成功，-1 - 其他
                    int payStatus = 0;

                    if (task.isFaulted()) {
                        ToastUtils.showShort(activity, PayResource.StringResources.pay_something_wrong);
                        // Clearing the task lets the next payWithWechat start a new one, since
                        // startWechatTask refuses while wechatTask is set.
                        wechatTask = null;
                    } else if (task.isCancelled()) {
                        ToastUtils.showShort(activity, PayResource.StringResources.pay_user_cancel_pay);
                    } else {
                        PayResp resp = task.getResult();
                        if (resp.checkArgs()) {
                            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                                payStatus = 1;
                            } else if (resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
                                payStatus = -1;
                            }

                            if (payResultListener != null) {
                                boolean isCancel = payStatus == 0;
                                payResultListener.onPayResult(2, resp.errCode, resp.errStr, isCancel, payStatus == 1, null);
                            }
                            if (payStatus == 0) {
                                ToastUtils.showShort(activity, PayResource.StringResources.pay_user_cancel_pay);
                            }
                        }
                    }

                    paying = false;
                    // Clearing the app id also makes WxApiHolder detach and evict the API still
                    // cached for the previous app id.
                    WxApiHolder.setAppId(null);
                    return null;
                }

                @Override
                public Void then(Task<PayResp> task) throws Exception {
                    return handleResult(task);
                }
            }, Task.UI_THREAD_EXECUTOR);
        }

    }

    /**
     * Returns an IllegalStateException task while an earlier WechatPayTask is still pending.
     * Otherwise it URL-decodes the parameters as UTF-8 and starts a new task with request code 18,
     * the code onActivityResult matches.
     */
    private Task<PayResp> startWechatTask(String payParamInfo) {
        Task<PayResp> ciTask;
        if (wechatTask != null) {
            ciTask = Task.forError(new IllegalStateException("重复点击"));
        } else {
            ToastUtils.showShort(activity, PayResource.StringResources.pay_going_to_wechat);
            String decodedParam;
            try {
                decodedParam = URLDecoder.decode(payParamInfo, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Falls back to the platform-default decoder; Java guarantees UTF-8 support, so
                // this branch is not expected to run.
                decodedParam = URLDecoder.decode(payParamInfo);
            }
            wechatTask = new WechatPayTask();
            ciTask = wechatTask.startPay(activity, 18, decodedParam);
        }
        return ciTask;
    }

    protected void showNoWechatTip() {
        new AlertDialog.Builder(activity).setTitle(PayResource.StringResources.pay_no_wechat_tip).setPositiveButton(PayResource.StringResources.pay_ensure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).show();
    }

    /**
     * Returns true and shows a dialog when the setting that finishes every activity on leave is
     * on, so no payment starts, since the payment result has to come back to this activity. The
     * dialog's button tries to open the development settings and ignores any failure. Below API 17
     * it returns false.
     */
    protected boolean showAlwaysFinishWarning() {
        boolean always = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            always = 1 == Settings.Global.getInt(activity.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
            if (always) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                        } catch (Exception e) {
                            //do nothing
                        }
                    }
                };
                new AlertDialog.Builder(activity).setPositiveButton(PayResource.StringResources.pay_ensure, listener).setMessage(PayResource.StringResources.pay_movie_alert_always_finish_activities).show();
            }
        }
        return always;
    }

    /**
     * Only request code 18 is handled. The pending WechatPayTask receives the result and is then
     * cleared so a new payment can start, and a result arriving with no pending task is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 18) {
            if (!isWechatIdle()) {
                wechatTask.onResult(resultCode, data);
                wechatTask = null;
            }
        }
    }

    /**
     * Drops any pending WeChat task without completing it, then clears the activity reference.
     */
    public void release() {
        if (!isWechatIdle()) {
            wechatTask = null;
        }
        activity = null;
    }

    public boolean isWechatIdle() {
        return wechatTask == null;
    }

    private BiliPayApiService getPayService() {
        if (payService == null) {
            initPayService();
        }
        return payService;
    }

    private void initPayService() {
        payService = ServiceFactory.createService(BiliPayApiService.class);
    }

    /**
     * Creates the dialog on the first call as cancelable and dismisses it on cancel; later calls
     * show the same instance again.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.show(activity, activity.getString(PayResource.StringResources.pay_handle_loading2), true);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    loadingDialog.dismiss();
                }
            });
        } else {
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void setPayResultListener(PayResultListener listener) {
        this.payResultListener = listener;
    }

    /**
     * payWay is 1 for Alipay and 2 for WeChat. orderId carries the Alipay result string and is
     * null for WeChat.
     */
    public interface PayResultListener {
        void onPayResult(int payWay, int respCode, String respInfo, boolean isCancel, boolean isSuccess, String orderId);
    }

    /**
     * Lifts a nested data object into the top level, so {"code":0,"data":{"id":5}} becomes
     * {"code":0,"id":5}. Keys from data overwrite top-level keys of the same name, and a data
     * value that is not a JSONObject is left in place.
     */
    public static void unwrapData(JSONObject orderInfo) {
        if (orderInfo.containsKey("data") && orderInfo.get("data") instanceof JSONObject) {
            orderInfo.putAll((Map) orderInfo.remove("data"));
        }
    }
}
