/*
 * Static entry point for payment, assets-recharge, recharge and quick-recharge flows. Each request
 * that is accepted draws an id from one shared counter, stores the caller's callback in a map
 * under that id and passes the id on as the callbackId extra or to a view. The pop methods later
 * read that extra from a returned Intent and remove the callback, so a lookup returns a callback
 * at most once. Payment results reach callers through onActivityResult, which maps the returned
 * extras onto BiliPayCallback.onPayResult. Some flows also record a track id per callback id for
 * getTrackId, clearTrackId and payQueryErrorReport.
 */
package com.bilibili.lib.bilipay;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;

import app.player.PaymentReporter;

import com.bilibili.lib.bilipay.domain.cashier.channel.PaymentChannel;
import com.bilibili.lib.bilipay.ui.cashier.CashierActivity;
import com.bilibili.lib.bilipay.ui.recharge.AssetsRechargeView;
import com.bilibili.lib.bilipay.ui.recharge.QuickRechargeViewImpl;
import com.bilibili.lib.bilipay.ui.recharge.RechargeBpayActivity;
import com.bilibili.lib.bilipay.utils.NumberFormatUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@Keep
public class BiliPay {

    /**
     * Starts at 1 and is read with incrementAndGet, so the first id is 2 and never the -1 that the
     * pop methods treat as "no id". It is shared by payment, assetsRecharge and recharge, so ids
     * in PAY_CALLBACK_MAP, ASSETS_RECHARGE_CALLBACK_MAP and RECHARGE_CALLBACK_MAP never repeat each
     * other and can share mTrackCallbackMap. It wraps to negative values after Integer.MAX_VALUE.
     */
    private static AtomicInteger sequence = new AtomicInteger(1);

    //map结构用于缓存支付回调
    private static final SparseArray<BiliPayCallback> PAY_CALLBACK_MAP = new SparseArray<>();
    //map结构用于缓存充值回调
    private static final SparseArray<BiliPayRechargeCallback> RECHARGE_CALLBACK_MAP = new SparseArray<>();

    /**
     * Filled by assetsRecharge and emptied by popAssetsRechargeCallback; it is kept apart from
     * PAY_CALLBACK_MAP, so popCallback never returns an assets-recharge callback.
     */
    private static final SparseArray<BiliPayCallback> ASSETS_RECHARGE_CALLBACK_MAP = new SparseArray<>();

    /**
     * Keyed by the Activity that started quickRecharge, so that quickRecharegeOnActivityResult can
     * forward results to its view. An entry, which holds the Activity, stays until
     * removeQuickRechargeContext is called, and a second quickRecharge from the same Activity
     * replaces the earlier view.
     */
    public static final Map<Activity, QuickRechargeViewImpl> QUICK_RECHARGE_MAP = new HashMap<>();

    /**
     * Default access key for the overloads without an accessKey parameter; null until
     * configDefaultAccessKey runs.
     */
    public static String mAccessKey;
    /**
     * Holds only the most recent track id; the value for each request is kept in
     * mTrackCallbackMap.
     */
    private static Long mTrackId;

    /**
     * 支付
     */
    @Keep
    @Deprecated
    public static void payment(Activity activity, String orderInfo, BiliPayCallback callback) {
        // A rejected request gets its callback at once, with channelId -1 and payCode
        // Integer.MIN_VALUE, the same values onActivityResult uses when those extras are missing.
        // Nothing is stored and no screen opens.
        if (TextUtils.isEmpty(orderInfo) || activity == null || activity.isFinishing()) {
            if (callback != null) {
                callback.onPayResult(-1, PaymentChannel.PayStatus.FAIL_ILLEGAL_ARGUMENT.code(), null, Integer.MIN_VALUE, null);
            }
            return;
        }

        // The callback is stored before the screen starts so that popCallback can resolve the id
        // in the extra later; a null callback is stored too and pops as null.
        int callbackId = sequence.incrementAndGet();

        PAY_CALLBACK_MAP.put(callbackId, callback);

        createTrackId(callbackId);

        Intent cashierIntent = new Intent(activity, CashierActivity.class);
        cashierIntent.putExtra("orderInfo", orderInfo);
        cashierIntent.putExtra("callbackId", callbackId);
        // The deprecated overloads send mAccessKey here, which is null if configDefaultAccessKey
        // was never called.
        cashierIntent.putExtra("default_accessKey", mAccessKey);
        activity.startActivity(cashierIntent);
        activity.overridePendingTransition(R.anim.bilipay_slide_in_from_bottom, 0);
    }

    @Keep
    public static void payment(Activity activity, String orderInfo, String accessKey, BiliPayCallback callback) {
        if (TextUtils.isEmpty(orderInfo) || activity == null || activity.isFinishing()) {
            if (callback != null) {
                callback.onPayResult(-1, PaymentChannel.PayStatus.FAIL_ILLEGAL_ARGUMENT.code(), null, Integer.MIN_VALUE, null);
            }
            return;
        }

        int callbackId = sequence.incrementAndGet();

        PAY_CALLBACK_MAP.put(callbackId, callback);

        createTrackId(callbackId);

        Intent cashierIntent = new Intent(activity, CashierActivity.class);
        cashierIntent.putExtra("orderInfo", orderInfo);
        cashierIntent.putExtra("callbackId", callbackId);
        cashierIntent.putExtra("default_accessKey", accessKey);
        activity.startActivity(cashierIntent);
        activity.overridePendingTransition(R.anim.bilipay_slide_in_from_bottom, 0);
    }

    /**
     * 支付
     */
    @Keep
    @Deprecated
    public static void payment(Fragment fragment, String orderInfo, BiliPayCallback callback) {
        // The Fragment overloads check that the Fragment has a Context instead of checking
        // isFinishing.
        if (TextUtils.isEmpty(orderInfo) || fragment == null || fragment.getContext() == null) {
            if (callback != null) {
                callback.onPayResult(-1, PaymentChannel.PayStatus.FAIL_ILLEGAL_ARGUMENT.code(), null, Integer.MIN_VALUE, null);
            }
            return;
        }

        int callbackId = sequence.incrementAndGet();
        PAY_CALLBACK_MAP.put(callbackId, callback);

        createTrackId(callbackId);

        Intent cashierIntent = new Intent(fragment.getContext(), CashierActivity.class);
        cashierIntent.putExtra("orderInfo", orderInfo);
        cashierIntent.putExtra("callbackId", callbackId);
        cashierIntent.putExtra("default_accessKey", mAccessKey);
        // Started through the Fragment, and the transition is applied to its hosting Activity.
        fragment.startActivity(cashierIntent);
        fragment.getActivity().overridePendingTransition(R.anim.bilipay_slide_in_from_bottom, 0);
    }

    @Keep
    public static void payment(Fragment fragment, String orderInfo, String accessKey, BiliPayCallback callback) {
        if (TextUtils.isEmpty(orderInfo) || fragment == null || fragment.getContext() == null) {
            if (callback != null) {
                callback.onPayResult(-1, PaymentChannel.PayStatus.FAIL_ILLEGAL_ARGUMENT.code(), null, Integer.MIN_VALUE, null);
            }
            return;
        }

        int callbackId = sequence.incrementAndGet();
        PAY_CALLBACK_MAP.put(callbackId, callback);

        createTrackId(callbackId);

        Intent cashierIntent = new Intent(fragment.getContext(), CashierActivity.class);
        cashierIntent.putExtra("orderInfo", orderInfo);
        cashierIntent.putExtra("callbackId", callbackId);
        cashierIntent.putExtra("default_accessKey", accessKey);
        fragment.startActivity(cashierIntent);
        fragment.getActivity().overridePendingTransition(R.anim.bilipay_slide_in_from_bottom, 0);
    }

    /**
     * 支付触发跨进程的情况
     */
    @Keep
    public static void paymentCrossProcess(Activity activity, String orderInfo, BiliPayCallback callback, int requestCode) {
        // Unlike payment, this does not reject a finishing Activity.
        if (TextUtils.isEmpty(orderInfo) || activity == null) {
            if (callback != null) {
                callback.onPayResult(-1, PaymentChannel.PayStatus.FAIL_ILLEGAL_ARGUMENT.code(), null, Integer.MIN_VALUE, null);
            }
            return;
        }

        int callbackId = sequence.incrementAndGet();
        PAY_CALLBACK_MAP.put(callbackId, callback);

        createTrackId(callbackId);

        Intent cashierIntent = new Intent(activity, CashierActivity.class);
        cashierIntent.putExtra("orderInfo", orderInfo);
        cashierIntent.putExtra("callbackId", callbackId);
        cashierIntent.putExtra("default_accessKey", mAccessKey);
        // Started for a result with the caller's requestCode. When the caller passes that result
        // to onActivityResult, the callback is found only if the returned Intent carries the
        // callbackId extra.
        activity.startActivityForResult(cashierIntent, requestCode);
        activity.overridePendingTransition(R.anim.bilipay_slide_in_from_bottom, 0);
    }

    /**
     * 支付触发跨进程的情况
     */
    @Keep
    public static void paymentCrossProcess(Fragment fragment, String orderInfo, BiliPayCallback callback, int requestCode) {
        if (TextUtils.isEmpty(orderInfo) || fragment == null || fragment.getActivity() == null) {
            if (callback != null) {
                callback.onPayResult(-1, PaymentChannel.PayStatus.FAIL_ILLEGAL_ARGUMENT.code(), null, Integer.MIN_VALUE, null);
            }
            return;
        }

        int callbackId = sequence.incrementAndGet();
        PAY_CALLBACK_MAP.put(callbackId, callback);

        createTrackId(callbackId);

        Intent cashierIntent = new Intent(fragment.getContext(), CashierActivity.class);
        cashierIntent.putExtra("orderInfo", orderInfo);
        cashierIntent.putExtra("callbackId", callbackId);
        cashierIntent.putExtra("default_accessKey", mAccessKey);
        fragment.startActivityForResult(cashierIntent, requestCode);
        fragment.getActivity().overridePendingTransition(R.anim.bilipay_slide_in_from_bottom, 0);
    }


    @Keep
    @Deprecated
    public static void configDefaultAccessKey(String accessKey) {
        // Affects only later calls; a request already started keeps the key it was launched with.
        mAccessKey = accessKey;
    }

    @Keep
    public static void assetsRecharge(@NonNull Activity activity, String assetsOrderInfo, String accessKey,
                                      int requestCode, @NonNull BiliPayCallback callback) {

        // Only the order info is checked. The @NonNull on activity and callback is not enforced at
        // run time, which is why the callback is still null-checked.
        if (TextUtils.isEmpty(assetsOrderInfo)) {
            if (callback != null) {
                callback.onPayResult(-1, PaymentChannel.PayStatus.FAIL_ILLEGAL_ARGUMENT.code(), null, Integer.MIN_VALUE, null);
            }
            return;
        }

        int callbackId = sequence.incrementAndGet();

        // The callback is stored under callbackId and is also passed directly to
        // AssetsRechargeView.
        ASSETS_RECHARGE_CALLBACK_MAP.put(callbackId, callback);

        createTrackId(callbackId);

        AssetsRechargeView vm = new AssetsRechargeView(activity, assetsOrderInfo, accessKey, callback, callbackId, requestCode);
        vm.startRecharge();
    }

    @Keep
    public static void assetsRecharge(@NonNull Fragment fragment, String assetsOrderInfo, String accessKey,
                                      int requestCode, @NonNull BiliPayCallback callback) {
        if (TextUtils.isEmpty(assetsOrderInfo)) {
            if (callback != null) {
                callback.onPayResult(-1, PaymentChannel.PayStatus.FAIL_ILLEGAL_ARGUMENT.code(), null, Integer.MIN_VALUE, null);
            }
            return;
        }

        int callbackId = sequence.incrementAndGet();

        ASSETS_RECHARGE_CALLBACK_MAP.put(callbackId, callback);

        createTrackId(callbackId);

        AssetsRechargeView vm = new AssetsRechargeView(fragment, assetsOrderInfo, accessKey, callback, callbackId, requestCode);
        vm.startRecharge();
    }

    @Keep
    public static void paymentOnActivityResult(Activity activity, String orderInfo, String accessKey, BiliPayCallback callback, int requestCode) {
        if (TextUtils.isEmpty(orderInfo) || activity == null) {
            if (callback != null) {
                callback.onPayResult(-1, PaymentChannel.PayStatus.FAIL_ILLEGAL_ARGUMENT.code(), null, Integer.MIN_VALUE, null);
            }
            return;
        }

        // This flow does not call createTrackId, so getTrackId returns -1 for its callback id.
        int callbackId = sequence.incrementAndGet();
        PAY_CALLBACK_MAP.put(callbackId, callback);

        Intent cashierIntent = new Intent(activity, CashierActivity.class);
        cashierIntent.putExtra("orderInfo", orderInfo);
        cashierIntent.putExtra("callbackId", callbackId);
        cashierIntent.putExtra("default_accessKey", accessKey);
        activity.startActivityForResult(cashierIntent, requestCode);
        activity.overridePendingTransition(R.anim.bilipay_slide_in_from_bottom, 0);
    }

    @Keep
    public static void paymentOnActivityResult(Fragment fragment, String orderInfo, String accessKey, BiliPayCallback callback, int requestCode) {
        if (TextUtils.isEmpty(orderInfo) || fragment == null || fragment.getActivity() == null) {
            if (callback != null) {
                callback.onPayResult(-1, PaymentChannel.PayStatus.FAIL_ILLEGAL_ARGUMENT.code(), null, Integer.MIN_VALUE, null);
            }
            return;
        }

        int callbackId = sequence.incrementAndGet();
        PAY_CALLBACK_MAP.put(callbackId, callback);
        Intent cashierIntent = new Intent(fragment.getContext(), CashierActivity.class);
        cashierIntent.putExtra("orderInfo", orderInfo);
        cashierIntent.putExtra("callbackId", callbackId);
        cashierIntent.putExtra("default_accessKey", accessKey);
        fragment.startActivityForResult(cashierIntent, requestCode);
        fragment.getActivity().overridePendingTransition(R.anim.bilipay_slide_in_from_bottom, 0);
    }

    @Keep
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With null data no callback runs, and the stored callback stays in PAY_CALLBACK_MAP.
        if (data != null) {
            // Missing extras fall back to -1 for channelId and paystatus and to Integer.MIN_VALUE
            // for channelCode. channelCode and channelResult become payCode and payCodeMsg in
            // onPayResult.
            int channelId = data.getIntExtra("channelId", -1);
            int channelCode = data.getIntExtra("channelCode", Integer.MIN_VALUE);
            String msg = data.getStringExtra("msg");
            String channelResult = data.getStringExtra("channelResult");
            int payStatus = data.getIntExtra("paystatus", -1);

            // Popping removes the callback, so a second result with the same callbackId finds
            // nothing and is ignored.
            BiliPayCallback executablePayCallback = popCallback(data);
            if (executablePayCallback != null) {
                executablePayCallback.onPayResult(channelId, payStatus, msg, channelCode, channelResult);
            }
        }
    }

    public static BiliPayCallback popCallback(Intent intent) {
        BiliPayCallback biliPayCallback = null;
        if (intent != null) {
            // -1 stands for a missing extra and is never looked up. The get-then-remove makes each
            // lookup one-shot, and an unknown id returns null.
            int callbackId = intent.getIntExtra("callbackId", -1);
            if (callbackId != -1) {
                biliPayCallback = PAY_CALLBACK_MAP.get(callbackId);
                PAY_CALLBACK_MAP.remove(callbackId);
            }
        }
        return biliPayCallback;
    }

    @Keep
    public static void recharge(Activity activity, String rechargeInfo, String accessKey, BiliPayRechargeCallback callback) {
        if (TextUtils.isEmpty(rechargeInfo) || activity == null || activity.isFinishing()) {
            if (callback != null) {
                // A rejected recharge reports RECHARGE_FAIL with a null message and a null channel
                // type.
                callback.onRechargeResult(PaymentChannel.PayStatus.RECHARGE_FAIL.code(), null, null);
            }
            return;
        }

        // Unlike quickRecharge, this does not record a track id, so getTrackId returns -1 for this
        // id.
        int callbackId = sequence.incrementAndGet();
        RECHARGE_CALLBACK_MAP.put(callbackId, callback);

        Intent rechargeIntent = new Intent(activity, RechargeBpayActivity.class);
        rechargeIntent.putExtra("rechargeInfo", rechargeInfo);
        rechargeIntent.putExtra("callbackId", callbackId);
        rechargeIntent.putExtra("default_accessKey", accessKey);
        activity.startActivity(rechargeIntent);
        activity.overridePendingTransition(R.anim.bilipay_slide_in_from_bottom, 0);
    }

    @Keep
    public static void recharge(Fragment fragment, String rechargeInfo, String accessKey, BiliPayRechargeCallback callback) {
        if (TextUtils.isEmpty(rechargeInfo) || fragment == null || fragment.getContext() == null) {
            if (callback != null) {
                callback.onRechargeResult(PaymentChannel.PayStatus.RECHARGE_FAIL.code(), null, null);
            }
            return;
        }

        int callbackId = sequence.incrementAndGet();
        RECHARGE_CALLBACK_MAP.put(callbackId, callback);
        Intent rechargeIntent = new Intent(fragment.getContext(), RechargeBpayActivity.class);
        rechargeIntent.putExtra("rechargeInfo", rechargeInfo);
        rechargeIntent.putExtra("callbackId", callbackId);
        rechargeIntent.putExtra("default_accessKey", accessKey);
        fragment.startActivity(rechargeIntent);
        fragment.getActivity().overridePendingTransition(R.anim.bilipay_slide_in_from_bottom, 0);
    }

    @Keep
    public static void quickRecharge(Activity activity, String quickChargeInfo, String accessKey, BiliPayRechargeCallback callback) {
        // Only a null Activity or empty info is rejected; a finishing Activity is not.
        if (TextUtils.isEmpty(quickChargeInfo) || activity == null) {
            if (callback != null) {
                callback.onRechargeResult(PaymentChannel.PayStatus.RECHARGE_FAIL.code(), null, null);
            }
            return;
        }

        int callbackId = sequence.incrementAndGet();
        RECHARGE_CALLBACK_MAP.put(callbackId, callback);

        // The view receives only callbackId, not the callback itself, which stays in
        // RECHARGE_CALLBACK_MAP.
        createTrackId(callbackId);

        QuickRechargeViewImpl quickRechargeView = new QuickRechargeViewImpl(activity, quickChargeInfo, accessKey, callbackId);
        // Registered before startRecharge so that results arriving for this Activity can be
        // forwarded to the view.
        QUICK_RECHARGE_MAP.put(activity, quickRechargeView);
        quickRechargeView.startRecharge();
    }

    @Keep
    public static void quickRecharegeOnActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // Does nothing when the Activity has no registered view, for example after
        // removeQuickRechargeContext.
        if (QUICK_RECHARGE_MAP != null && QUICK_RECHARGE_MAP.get(activity) != null) {
            QUICK_RECHARGE_MAP.get(activity).onActivityResult(requestCode, resultCode, intent);
        }
    }

    public static void removeQuickRechargeContext(Activity activity) {
        // Drops the Activity and its view from QUICK_RECHARGE_MAP; nothing happens if the Activity
        // was not registered.
        if (QUICK_RECHARGE_MAP != null && QUICK_RECHARGE_MAP.containsKey(activity)) {
            QUICK_RECHARGE_MAP.remove(activity);
        }
    }

    /**
     * Takes an id from the shared counter. It is the key popRechargeCallback expects in the
     * callbackId extra.
     */
    public static int putRechargeCallback(BiliPayRechargeCallback callback) {
        int requestCode = sequence.incrementAndGet();
        RECHARGE_CALLBACK_MAP.put(requestCode, callback);
        return requestCode;
    }

    /**
     * One-shot lookup like popCallback, on RECHARGE_CALLBACK_MAP, which holds callbacks from
     * recharge, quickRecharge and putRechargeCallback.
     */
    public static BiliPayRechargeCallback popRechargeCallback(Intent intent) {
        BiliPayRechargeCallback rechargeCallback = null;
        if (intent != null) {
            int callbackId = intent.getIntExtra("callbackId", -1);
            if (callbackId != -1) {
                rechargeCallback = RECHARGE_CALLBACK_MAP.get(callbackId);
                RECHARGE_CALLBACK_MAP.remove(callbackId);
            }
        }
        return rechargeCallback;
    }

    /**
     * One-shot lookup like popCallback, on the callbacks stored by assetsRecharge.
     */
    public static BiliPayCallback popAssetsRechargeCallback(Intent intent) {
        BiliPayCallback rechargeCallback = null;
        if (intent != null) {
            int callbackId = intent.getIntExtra("callbackId", -1);
            if (callbackId != -1) {
                rechargeCallback = ASSETS_RECHARGE_CALLBACK_MAP.get(callbackId);
                ASSETS_RECHARGE_CALLBACK_MAP.remove(callbackId);
            }
        }
        return rechargeCallback;
    }

    @Keep
    public interface BiliPayCallback {
        @Keep
        void onPayResult(int channelId, int payStatus, String msg, int payCode, String payCodeMsg);
    }

    @Keep
    public interface BiliPayRechargeCallback {
        @Keep
        public void onRechargeResult(int payStatus, String msg, String payChannelType);
    }

    @Keep
    public static String getSdkVersion() {
        return "1.1.9";
    }


    private static void createTrackId(int payCallbackId) {
        // Example: if currentTimeMillis returns 5000 and randomInt returns 7, the track id is
        // 5007. The random part lets two requests in the same millisecond still get different ids.
        mTrackId = System.currentTimeMillis() + NumberFormatUtils.randomInt(0, 100);
        mTrackCallbackMap.put(payCallbackId, mTrackId);
    }

    /**
     * Declared after createTrackId, but it is still initialized during class initialization,
     * before any static method can run. Entries are removed only by clearTrackId.
     */
    private static HashMap<Integer, Long> mTrackCallbackMap = new HashMap<>(16);

    public static void clearTrackId(int payCallbackId) {
        // -1 is the no-id value and is skipped; removing an id that has no entry does nothing.
        if (payCallbackId != -1) {
            mTrackCallbackMap.remove(payCallbackId);    // 不返回
        }
    }

    public static long getTrackId(int payCallbackId) {
        if (payCallbackId == -1) {
            return -1;
        } else {
            // Returns -1 for ids with no entry, such as ids from flows that skip createTrackId or
            // ids already cleared; the null check avoids unboxing a missing Long.
            Long l = mTrackCallbackMap.get(payCallbackId);
            return l == null ? -1 : l;
        }
    }

    //查单错误上报
    public static void payQueryErrorReport(long trackId, @Nullable String channel, @Nullable String compound, @NonNull String errorMessage) {
        // Forwards the values as given; trackId is not checked against mTrackCallbackMap, so a -1
        // from getTrackId is passed through.
        PaymentReporter.getInstance().reportQueryError(trackId, channel, compound, errorMessage);
    }
}
