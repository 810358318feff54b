/*
 * Runs a paid order for a season as a chain of steps. createOrder asks the server to create the
 * order and hands the returned order to the BiliPay SDK; after a successful payment, checkOrder
 * queries the order state and pushes the outcome to the BehaviorSubject that createOrder returned.
 * A blocking dialog held in loadingDialog is shown for each network step and dismissed by
 * onCancelAction, and each stage is reported to PayMonitor with the seasonId and orderId fields.
 * Every request subscription goes into one CompositeSubscription that onDestroy clears. Static
 * helpers find or attach the fragment by its tag, spot account errors and wipe local user data.
 */
package com.bilibili.bangumi.ui.page.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import app.player.BangumiHelper;
import app.player.BangumiRouter;
import app.player.LoadingDialog;
import app.player.ShareMenuBuilder;

import bolts.Task;

import com.bilibili.api.BiliApiException;
import com.bilibili.bangumi.data.common.monitor.PayMonitor;
import com.bilibili.bangumi.data.page.detail.entity.BangumiPayActivities;
import com.bilibili.bangumi.data.page.newpay.ColumnRuntime;
import com.bilibili.bangumi.data.page.newpay.SponsorCheckResult;
import com.bilibili.bangumi.data.page.sponsor.BangumiSponsorResult;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.bilipay.BiliPay;
import com.bilibili.lib.bilipay.domain.cashier.channel.PaymentChannel;
import com.bilibili.lib.sharewrapper.ShareCallbacks;
import com.bilibili.lib.ui.BaseRetainFragment;
import com.bilibili.magicasakura.widgets.TintProgressDialog;
import com.bilibili.playerdb.basic.AccountUserIdProvider;
import com.bilibili.playerdb.basic.PlayerDBStorage;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

import tv.danmaku.android.log.BLog;

/**
 * Added by tag with no container view (see addPayFragment); it also acts as the ActionCallback
 * whose three actions show and dismiss the loading dialogs.
 */
public class BangumiPayFragment extends BaseRetainFragment implements BangumiDetailFragment.ActionCallback {
    private static final String FRAGMENT_TAG = "BangumiPayFragment";
    /**
     * The result for this request resolves the static completer with pendingOrderId on RESULT_OK
     * and cancels it otherwise.
     */
    private static final int REQUEST_CODE_REG = 2003;
    private static final int REQUEST_CODE_SPONSOR_RESULT = 2004;

    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Replaced on each createOrder call; as a BehaviorSubject it replays its latest result to a
     * subscriber that arrives after the order check has finished.
     */
    private BehaviorSubject<SponsorCheckResult> orderSubject;
    /**
     * Static, so it is shared by all instances of the fragment rather than tied to one.
     */
    private static Task<String>.TaskCompletionSource completer;
    private String pendingOrderId;
    private Dialog loadingDialog;
    /**
     * Create-order response, kept for the error reports sent when the order check fails.
     */
    private String payResultJson;
    private String seasonId;
    private String orderId;
    private int seasonType;
    private ShareCallbacks.ShareCallback shareCallback;

    /**
     * Returns a stream that emits the order-check result, or errors if creating or checking the
     * order fails. price is multiplied by 100 before it is sent, so a price of 6 goes out as 600.
     */
    public Observable<SponsorCheckResult> createOrder(int price, final String seasonId, final int payType) {
        this.seasonId = seasonId;
        // Completes the previous order's subject first, so its subscribers finish instead of
        // waiting on a stream that nothing will feed any more.
        if (orderSubject != null) {
            orderSubject.onCompleted();
        }
        orderSubject = BehaviorSubject.create();
        // Results move to the main thread because the callbacks dismiss dialogs and start the
        // payment UI; doOnSubscribe shows the order-creation dialog as the request starts.
        Subscription requestSubscription = ColumnRuntime.INSTANCE.createPayOrder(seasonId, payType, price * 100)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::onSecondaryAction)
                .subscribe(result -> {
                    BLog.i(FRAGMENT_TAG, "Create order success");
                    // Stored in the field before reporting because reportPayMonitor reads orderId,
                    // so this report and every later one carries the new id.
                    orderId = result.getString("orderId");
                    reportPayMonitor("pgc-service-create-order", true, null, false);
                    // The dialog is dismissed before the payment SDK takes over the screen.
                    onCancelAction();
                    BiliPay.payment(BangumiPayFragment.this,
                            result.toString(),
                            BangumiHelper.getAccountToken(),
                            (type, status, responseStr, errCode, msg) -> {
                                // Status is matched against ordinals of PaymentChannel.PayStatus,
                                // so this depends on the enum order matching the codes the SDK
                                // passes in.
                                if (status == PaymentChannel.PayStatus.SUC.ordinal()) {
                                    BLog.i(FRAGMENT_TAG, "Pay success");
                                    // Keeps the create-order response, not responseStr, for
                                    // payQueryErrorReport in checkOrder.
                                    payResultJson = result.toString();
                                    reportPayMonitor("pgc-paysdk", true, null, false);
                                    checkOrder(orderId, payType);
                                } else if (status == PaymentChannel.PayStatus.FAIL_USER_CANCEL.ordinal()) {
                                    // user cancel pay
                                    BLog.i(FRAGMENT_TAG, "Pay cancel");
                                } else {
                                    // pay fail
                                    BLog.i(FRAGMENT_TAG, "Pay fail");
                                    // A failed payment is reported as final, with the status code
                                    // as its message. Like a cancel, it sends nothing to
                                    // orderSubject, so subscribers get no event for this order
                                    // until the next createOrder or onDestroy completes the
                                    // subject.
                                    reportPayMonitor("pgc-paysdk", false, status + "", true);
                                }
                            });

                }, e -> {
                    BLog.i(FRAGMENT_TAG, "Create order fail");
                    reportPayMonitor("pgc-service-create-order", false, e.getMessage(), true);
                    onCancelAction();
                    // Subscribers receive the error through the subject, and the subject then
                    // ends; another attempt needs a new createOrder call.
                    orderSubject.onError(e);
                });
        // Tracked so onDestroy can unsubscribe a request that is still in flight.
        subscriptions.add(requestSubscription);

        return orderSubject.asObservable();
    }

    /**
     * Queries the paid order's state. doOnSubscribe shows the confirmation dialog, and
     * doOnTerminate dismisses it after both success and error.
     */
    private void checkOrder(final String orderId, final int payType) {
        Subscription checkSubscription = ColumnRuntime.INSTANCE.queryPayOrder(orderId, payType)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::onPrimaryAction)
                .doOnTerminate(this::onCancelAction)
                .subscribe(
                        result -> {
                            if (result.result.isSuccess()) {
                                // Dismisses right away; the doOnTerminate call that follows then
                                // finds the dialog no longer showing and does nothing.
                                onCancelAction();
                                // orderId is written onto the result so subscribers see which
                                // order it belongs to.
                                result.result.orderId = orderId;
                                orderSubject.onNext(result.result);
                                reportPayMonitor("pgc-service-check-order", true, null, true);
                            } else {
                                reportPayMonitor("pgc-service-check-order", false, result.message, true);
                                BiliPay.payQueryErrorReport(result.code, result.message, "pgc", payResultJson);
                                // A failed check still arrives through onNext, as a fresh
                                // SponsorCheckResult that carries only the orderId. Subscribers
                                // must tell failure apart by the result's content, not by an
                                // error.
                                SponsorCheckResult sponsor = new SponsorCheckResult();
                                sponsor.orderId = orderId;
                                orderSubject.onNext(sponsor);
                            }
                        },
                        e -> {
                            orderSubject.onError(e);
                            reportPayMonitor("pgc-service-check-order", false, e.getMessage(), true);
                            // The error code is mCode for a BiliApiException and -1 for any other
                            // throwable.
                            BiliPay.payQueryErrorReport((e instanceof BiliApiException ? ((BiliApiException) e).mCode : -1L), e.getMessage(), "pgc", payResultJson);
                        }
                );
        subscriptions.add(checkSubscription);
    }

    /**
     * Opens the sponsor-result screen and keeps the callback for the share menu that
     * onActivityResult shows when that screen returns RESULT_OK. A missing season id, or a season
     * type of 0, is filled from this fragment's fields, and a successful result first refreshes
     * the account info in the background.
     */
    public void showSponsorResult(BangumiSponsorResult result, ShareCallbacks.ShareCallback callback) {
        this.shareCallback = callback;
        if (result.success) {
            refreshAccount();
        }
        if (TextUtils.isEmpty(result.mSeasonId)) {
            result.mSeasonId = seasonId;
        }
        if (result.mSeasonType == 0) {
            result.mSeasonType = seasonType;
        }
        BangumiRouter.openSponsorResult(this, result, REQUEST_CODE_SPONSOR_RESULT);
    }


    private void refreshAccount() {
        // Runs on a bolts background thread; the returned Task is not kept, so nothing waits on or
        // observes the refresh.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                BiliAccount.getInstance(getActivity()).refreshAccountInfo();
                return null;
            }
        });
    }

    /**
     * Shown from doOnSubscribe in checkOrder. Assigning loadingDialog drops the reference to any
     * earlier dialog, so onCancelAction can dismiss only the latest one.
     */
    @Override
    public void onPrimaryAction() {
        // do action after pay
        loadingDialog = LoadingDialog.show(getActivity(), "\u786e\u8ba4\u8ba2\u5355\u72b6\u6001\u4e2d...", false);
    }

    /**
     * Shown from doOnSubscribe in createOrder while the order is being created.
     */
    @Override
    public void onSecondaryAction() {
        // do action before pay
        loadingDialog = TintProgressDialog.show(getContext(), null, "\u6b63\u5728\u521b\u5efa\u8ba2\u5355...", true, false);
    }

    /**
     * Does nothing when no dialog exists or it is already gone, so the repeated calls from the
     * success handlers, doOnTerminate and onDestroy have no further effect.
     */
    @Override
    public void onCancelAction() {
        // dismissLoading
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_REG) {
            // The completer is resolved only while the fragment is attached; once resolved, it and
            // pendingOrderId are cleared so a later result cannot resolve it again.
            if (completer != null && getActivity() != null) {
                if (resultCode == Activity.RESULT_OK) {
                    completer.setResult(pendingOrderId);
                } else {
                    completer.setCancelled();
                }
                pendingOrderId = null;
                completer = null;
            }
        } else if (requestCode == REQUEST_CODE_SPONSOR_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK from the sponsor-result screen, opens the share menu for scene
                // "pgcbp" and routes item clicks to the callback saved in showSponsorResult.
                String spm = "pgcbp";
                ShareMenuBuilder.create(getActivity())
                        .setPrimaryTitle(BangumiRouter.getSuperMenuTitle(spm))
                        .addMenus(new com.bilibili.app.comm.supermenu.core.ShareMenuBuilder(getContext())
                                .addItems(com.bilibili.app.comm.supermenu.core.ShareMenuBuilder.getDefaultChannels())
                                .setSingleGroup(false)
                                .getGroups())
                        .setMenuItemClickListenerDeprecated(shareCallback)
                        .setScene(spm)
                        .show();
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * True only for a BiliApiException whose mCode is -2 or -101; any other throwable, including
     * null, gives false.
     */
    public static boolean isAccountError(Throwable e) {
        return e instanceof BiliApiException && (((BiliApiException) e).mCode == -2 || ((BiliApiException) e).mCode == -101);
    }

    /**
     * Runs on a background thread. The current user id is read first, because logout follows; that
     * user's player database data is cleared, then the account is logged out. Callers can chain on
     * the returned Task.
     */
    public static Task<Void> clearLocalData(Context context) {
        return Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                AccountUserIdProvider userIdProvider = new AccountUserIdProvider(context);
                String userId = userIdProvider.currentUserId();
                PlayerDBStorage.clear(context, userId, null);
                BiliAccount.getInstance(context).logout();
                return null;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancels pending create and check requests, dismisses any dialog and completes the
        // subject so its subscribers finish.
        subscriptions.clear();
        onCancelAction();
        if (orderSubject != null) {
            orderSubject.onCompleted();
        }
        super.onDestroy();
    }

    /**
     * Returns null when no fragment with this tag has been added.
     */
    public static BangumiPayFragment findPayFragment(FragmentManager fragmentManager) {
        return (BangumiPayFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
    }

    public static void addPayFragment(BangumiPayFragment fragment, FragmentManager fragmentManager) {
        // commitAllowingStateLoss lets this run after the activity's state is saved, at the cost
        // that the addition may be lost if that state is restored.
        fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /**
     * Each stage is reported with the current seasonId and orderId. When isFinal is set, the same
     * outcome is sent again under "pgc-pay-final", so the end of a flow is reported twice.
     */
    private void reportPayMonitor(String stage, Boolean isSuccess, String msg, Boolean isFinal) {
        PayMonitor.report(stage, isSuccess, seasonId, orderId, msg);
        if (isFinal) {
            PayMonitor.report("pgc-pay-final", isSuccess, seasonId, orderId, msg);
        }
    }

    /**
     * Callback for pay outcomes: userActivity and text may be null on success, and text may be
     * null on failure.
     */
    public interface PayResultListener {
        void onPaySuccess(String orderId, @Nullable BangumiPayActivities userActivity, @Nullable String text);

        void onPayFailure(String orderId, @Nullable String text);
    }
}
