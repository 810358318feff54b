/*
 * Creates a charge order on the server, pays it, and confirms the outcome by polling. createOrder
 * parses the Bundle into params, which every later step reads, so it must run first; it also shows
 * a delayed loading dialog and sends the create request. On success the order goes either to an
 * active OrderCallback as JSON or to pay, which runs the payment in-process or cross-process
 * depending on requestId. A successful payment starts queryOrderStatus, which polls on a
 * background thread and then, on the UI thread, shows a success or failure window and reports 1 or
 * 2 to the optional callback route.
 */
package com.bilibili.comm.charge.charge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import app.player.BiliChargeResources;
import app.player.ResponseHelper;
import app.player.ToastHelper;

import bolts.Task;

import com.alibaba.fastjson.JSON;
import com.bilibili.comm.charge.api.ChargeApiService;
import com.bilibili.comm.charge.api.ChargeOrderResult;
import com.bilibili.comm.charge.api.ChargeRequests;
import com.bilibili.comm.charge.api.PayOrderResponse;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.bilipay.BiliPay;
import com.bilibili.lib.bilipay.domain.cashier.channel.PaymentChannel;
import com.bilibili.lib.router.Router;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.ServiceFactory;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

import tv.danmaku.android.log.BLog;

/**
 * 充电下单与支付
 */
public class ChargePayment {

    /**
     * Set by createOrder and read by pay, queryOrderStatus and the result handlers.
     */
    private OrderParams params;
    private FragmentActivity activity;
    private LoadingHelper loading;
    /**
     * When set and active, this receives the created order in place of the payment flow.
     */
    @Nullable
    private OrderCallback chargeDialog;

    public ChargePayment(FragmentActivity activity) {
        this.activity = activity;
        loading = new LoadingHelper();
    }

    /**
     * 创建充电订单
     * @param args 参数
     */
    public void createOrder(final Bundle args) {
        // The account access key is read at this point.
        params = new OrderParams(activity, args);
        loading.show(activity, activity.getString(BiliChargeResources.string.charge_creating_order));
        ChargeRequests.createPayOrder2(params.accessKey, params.targetId, params.targetType, String.valueOf(params.elecCount), String.valueOf(params.authorId), new ApiCallback<PayOrderResponse>() {
            @Override
            public void onSuccess(@Nullable PayOrderResponse response) {
                // A null body is handled like an error with no throwable, so it dismisses
                // loading and shows the failure toast.
                if (response == null) {
                    this.onError(null);
                    return;
                }
                loading.dismiss();

                // 有回调时只把订单信息交给回调处理
                if (chargeDialog != null && chargeDialog.isActive()) {
                    // Converts the amount to coins at one decimal place, rounding half up, so 25
                    // at rate 10 gives 2.5; rmbRate is always positive, so the divisor is never
                    // zero.
                    float coin = new BigDecimal(params.elecCount)
                            .divide(new BigDecimal(params.rmbRate), 1, BigDecimal.ROUND_HALF_UP).floatValue();
                    RechargeOrderInfo info = new RechargeOrderInfo(response.order_id, coin, 5);
                    chargeDialog.onOrderPaid(JSON.toJSONString(info));
                } else {
                    pay(response);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                loading.dismiss();
                // Only auth errors route to the auth-status page; any other error shows the
                // failure toast after loading is dismissed.
                if (throwable != null && ResponseHelper.isAuthError(throwable)) {
                    Router.getGlobal()
                            .withContext(activity)
                            .getInstance("action://main/auth-status-error");
                } else {
                    ToastHelper.showShort(activity, BiliChargeResources.string.charge_fail);
                }
            }

            // Reports the request as canceled once the host activity is finishing.
            @Override
            public boolean isCanceled() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * A nonzero requestId selects the cross-process payment and passes that id along; otherwise
     * the in-process call takes the access key as an argument. Both treat only the SUC status as
     * success and start polling, and any other status shows the failure toast.
     */
    private void pay(final PayOrderResponse response) {
        if (params.requestId != 0) {
            // The cross-process path gets the access key through this default instead of through
            // an argument.
            BiliPay.configDefaultAccessKey(params.accessKey);
            BiliPay.paymentCrossProcess(activity, response.pay_data, (requestCode, resultCode, message, extraData, data) -> {
                if(resultCode == PaymentChannel.PayStatus.SUC.ordinal()) {
                    queryOrderStatus(response);
                } else {
                    ToastHelper.showShort(activity, BiliChargeResources.string.charge_fail);
                }
            }, params.requestId);
        } else {
            BiliPay.payment(activity, response.pay_data, params.accessKey, (requestCode, resultCode, message, extraData, data) -> {
                if(resultCode == PaymentChannel.PayStatus.SUC.ordinal()) {
                    queryOrderStatus(response);
                } else {
                    ToastHelper.showShort(activity, BiliChargeResources.string.charge_fail);
                }
            });
        }
    }

    /**
     * 充电结果可能会延迟，重复查几次
     *
     * @param response 支付订单
     */
    private void queryOrderStatus(final PayOrderResponse response) {
        // A non-cancelable progress dialog held until the polling task finishes.
        final LoadingDialog dialog = LoadingDialog.show(activity, activity.getString(BiliChargeResources.string.charge_confirm_order), false);
        Task.callInBackground((Callable<Boolean>) () -> {
            final int MAX_RETRIES = 6; // 最多查询 7 次
            final int ERROR_INTERVAL = 2000; // 2秒

            ChargeApiService service = ServiceFactory.createService(ChargeApiService.class);
            // Runs up to 7 queries, each followed by a 2-second sleep, so an order that never
            // settles resolves to false after about 14 seconds plus request time.
            for (int i = 0; i <= MAX_RETRIES; i++) {
                try {
                    ChargeOrderResult result = ResponseHelper.getGeneralBody(service.queryChargeOrderResult(params.accessKey, response.order_id).execute());

                    // Pending or unknown states fall through to the next attempt; only the
                    // terminal states end the loop early.
                    switch (result.state) {
                        case "created":
                        case "paying":
                        default:
                            break;
                        case "paid":
                        case "finished":
                            return true;
                        case "closed":
                        case "expired":
                        case "failed":
                            return false;
                    }
                } catch (Exception e) {
                    // A failed or unreadable response is logged and still counts as one attempt.
                    BLog.w("charge order status api error", e);
                }

                Thread.sleep(ERROR_INTERVAL);
            }
            return false;
        }).continueWith(task -> {
            // Runs on the UI thread, and a task that did not complete is treated as a failure.
            dialog.dismiss();
            if (task == null || !task.isCompleted()) {
                showFailure(response.order_id);
            } else {
                //noinspection ConstantConditions
                if (task.getResult()) {
                    // Account info is refreshed in the background only after a confirmed payment.
                    refreshAccount();
                    showSuccess(response);
                } else {
                    showFailure(response.order_id);
                }
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Fire-and-forget: nothing observes its result.
     */
    private void refreshAccount() {
        Task.callInBackground(() -> {
            BiliAccount account = BiliAccount.getInstance(activity);
            account.refreshAccountInfo();
            return null;
        });
    }

    /**
     * Reports 2 to the callback route even when the activity is finishing, but shows the failure
     * window only when it is not.
     */
    private void showFailure(String orderID) {
        reportResult(activity, 2);
        if (!activity.isFinishing()) {
            ChargeFailWindow.newInstance(orderID).show(activity.getSupportFragmentManager());
        }
    }

    private void showSuccess(PayOrderResponse response) {
        reportResult(activity, 1);
        // The 1 is always reported; the success window also needs showSuccess, which defaults to
        // true.
        if (!activity.isFinishing() && params.showSuccess) {
            String inviteUrl = "http://www.bilibili.com/video/av";
            // Uses avid when it is positive, otherwise fakeAvid.
            inviteUrl += (params.avid > 0 ? params.avid : params.fakeAvid);
            ChargeSuccessWindow.Params invokeParams = new ChargeSuccessWindow.Params(response.order_id, params.avid, params.authorId, params.authorName, response.exp, params.elecCount, inviteUrl);
            ChargeSuccessWindow.start(activity, invokeParams);
        }
    }

    /**
     * Does nothing when no callback route was given; otherwise opens the route with the state in
     * the result extra.
     */
    private void reportResult(Context context, int state) {
        if (!TextUtils.isEmpty(params.callback)) {
            Router.getGlobal().withContext(context)
                    .withExtra("result", state)
                    .getInstance(params.callback);
        }
    }

    /**
     * Receiver that can take over an order: isActive is checked before onOrderPaid gets the order
     * info as JSON.
     */
    public interface OrderCallback {
        boolean isActive();

        void onOrderPaid(String body);
    }

    /**
     * Order inputs parsed from the Bundle built by ChargeDialog, plus the account access key and
     * the derived target.
     */
    private static class OrderParams {

        private long authorId;
        private String authorName;
        private long avid;
        private long fakeAvid;
        private int elecCount;
        private int requestId;
        private String callback;
        private boolean showSuccess;
        private float rmbRate;

        private String accessKey;
        private String targetType;
        private String targetId;
        private int from;

        public OrderParams(Context context, Bundle args) {
            authorId = args.getLong("author_id", 0L);
            authorName = args.getString("authorName");
            avid = args.getLong("avid");
            fakeAvid = args.getLong("fake_avid");
            elecCount = args.getInt("elecCount");
            requestId = args.getInt("request_id");
            callback = args.getString("callback");
            showSuccess = args.getBoolean("showSuccess", true);
            float rate = args.getFloat("rmbRate");

            BiliAccount account = BiliAccount.getInstance(context);
            accessKey = account.getAccessKey();

            from = args.getInt("from");
            // A missing or non-positive rate becomes 10, which keeps the coin division in
            // createOrder valid.
            if (rate > 0) {
                rmbRate = rate;
            } else {
                rmbRate = 10.0F;
            }
            // A from value of 1 targets the video by avid; every other value targets the author by
            // authorId.
            switch (from) {
                case 1:
                    targetType = "archive";
                    targetId = String.valueOf(avid);
                    break;
                default:
                    targetType = "up";
                    targetId = String.valueOf(authorId);
                    break;
            }
        }
    }

    /**
     * Shows a progress dialog only if the request takes longer than 500 ms.
     */
    private static class LoadingHelper {

        private com.bilibili.magicasakura.widgets.TintProgressDialog dialog;

        /**
         * Set by dismiss so that a pending delayed show does nothing once the request has ended.
         */
        public boolean cancelled = false;

        public void show(Activity activity, String message) {
            // Reset on each show so an earlier dismiss does not suppress the dialog for a new
            // request.
            cancelled = false;
            Task.delay(500L).continueWith(task -> {
                if (activity.isFinishing() || cancelled) {
                    return null;
                }

                // The dialog is created once and then reused; if it is already showing, the new
                // message is skipped.
                if (dialog == null) {
                    dialog = new com.bilibili.magicasakura.widgets.TintProgressDialog(activity);
                    dialog.setIndeterminate(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                } else if (dialog.isShowing()) {
                    return null;
                }

                dialog.setMessage(message);
                dialog.show();
                return null;
            }, Task.UI_THREAD_EXECUTOR);
        }

        /**
         * Can run before the delayed show fires, in which case the flag stops that show.
         */
        private void dismiss() {
            cancelled = true;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }
}
