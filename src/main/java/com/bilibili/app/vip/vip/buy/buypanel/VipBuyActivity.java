/*
 * Shows the membership purchase panel and drives a purchase from panel load to payment result.
 * onCreate reads the app id, builds a 12-column grid whose adapter reports user choices back
 * through productListener, and then fetches panel info and, after that succeeds, the banners. A
 * pay click creates a "vip" or "tv" order. The returned pay parameters go to BiliPay, and
 * onPayResult starts polling the order status; for "vip" the account's vip end time is also
 * checked before the result is shown and the page finishes. productType, panelInfo, couponWithTip,
 * couponSwitchOpen and orderId are shared across all these steps, so each must be set before the
 * step that reads it.
 */
package com.bilibili.app.vip.vip.buy.buypanel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import common.CouponSelectorIntent;
import app.player.PageTrackUtils;
import common.R;
import app.player.TeenagerModeManager;
import app.player.ToastHelper;
import app.player.TrackablePage;
import app.player.VipFloatInfoDialog;
import app.player.VipPayResultHelper;
import app.player.VipReporter;
import app.player.VipTasks;
import app.player.VipUtils;

import bolts.Task;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliApiException;
import com.bilibili.app.vip.module.TvOrderParams;
import com.bilibili.app.vip.module.VipApiRequests;
import com.bilibili.app.vip.module.VipBannerInfo;
import com.bilibili.app.vip.module.VipBuyProductTypeInfo;
import com.bilibili.app.vip.module.VipChannelItem;
import com.bilibili.app.vip.module.VipCouponItemInfo;
import com.bilibili.app.vip.module.VipCouponWithTip;
import com.bilibili.app.vip.module.VipOrderParams;
import com.bilibili.app.vip.module.VipPanelInfo;
import com.bilibili.app.vip.module.VipPayResultInfo;
import com.bilibili.app.vip.module.VipProductItemInfo;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.bilipay.BiliPay;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.magicasakura.widgets.TintProgressDialog;
import com.bilibili.okretro.ApiCallback;

import java.util.List;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.widget.LoadingImageView;

/**
 * 会员购买的Activity
 */

public class VipBuyActivity extends BaseToolbarActivity
        implements View.OnClickListener, TrackablePage, BiliPay.BiliPayCallback,
        TeenagerModeManager.ForegroundListener {

    private RecyclerView recyclerView;
    private VipBuyPanelAdapter productAdapter;
    protected LoadingImageView loadingView;

    /**
     * Starts as "vip". It is set again after the panel loads or by onTypeChanged, and it keys the
     * adapter's selected item, the order path and whether coupons apply.
     */
    private String productType = "vip";
    /**
     * Set from the coupon selector's result and sent back to it as an extra. It is cleared when a
     * new product is picked or a concrete coupon is chosen.
     */
    private boolean doNotUseCoupon;
    /**
     * Stays null until the panel request succeeds; the product callback reads codeSwitch and
     * giveSwitch from it.
     */
    private VipPanelInfo panelInfo;

    private TextView payButton;
    /**
     * Written from the "orderId" field of the latest order's pay parameters. queryOrderStatus and
     * the open-failed results read it.
     */
    private String orderId;
    /**
     * Always stored as a string, with "-1" when the intent carries no usable value.
     */
    private String appId;
    private String appSubId;

    /**
     * First taken from the panel, then replaced by fetched coupons, an invalid placeholder on
     * failure, or the selector's result, and null after the user opts out. Its couponToken goes
     * into vip orders.
     */
    private VipCouponWithTip couponWithTip;
    /**
     * Copied from the panel. While false, coupons are never fetched and the pay button shows the
     * plain product price.
     */
    private boolean couponSwitchOpen;

    /**
     * Created on the first showProgressDialog call and reused after that.
     */
    private TintProgressDialog progressDialog;
    /**
     * Built lazily on the first getPageParams call.
     */
    private Bundle reportArgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // finish() only schedules the close, so the remaining onCreate steps below still run for a
        // frozen vip account.
        checkBannedAccount();
        registerListenerIfNeeded();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_activity_toolbar_tabbar_pager);
        // Must run before bindViews, because bindViews starts loadData and the panel request sends
        // appId.
        readIntentParams();
        initToolbar();

        setupToolbar();

        // Binding the views also starts the first panel load.
        bindViews();
    }

    private void registerListenerIfNeeded() {
        // The mode listener is added only when the "vip" config equals 1; onDestroy removes it
        // either way.
        if (TeenagerModeManager.getInstance().getIntConfig("vip") == 1) {
            TeenagerModeManager.getInstance().addListener(this, "vip");
        }
    }

    private void checkBannedAccount() {
        String errorMessage = null;
        // Only logged-in users with a frozen vip are turned away; logged-out users may still open
        // the panel.
        if (BiliAccount.getInstance(this).isLoggedIn() && BiliAccount.getInstance(this).isVipFrozen()) {
            errorMessage = getString(R.string.br_vip_is_banned);
        }
        if (errorMessage != null) {
            ToastHelper.showShort(this, errorMessage);
            finish();
        }
    }

    private void readIntentParams() {
        // The extra may arrive as an int or a string. The int is read first with -1 as the
        // not-found value, then the string. For example, int 5 gives "5", the string "abc" stays
        // "abc", and neither gives "-1".
        int appId = getIntent().getIntExtra("appId", -1);
        if (appId == -1) {
            this.appId = getIntent().getStringExtra("appId");
            if (TextUtils.isEmpty(this.appId)) {
                this.appId = "-1";
            }
        } else {
            this.appId = String.valueOf(appId);
        }

        // Normalised to "" so vip order params never receive null.
        appSubId = getIntent().getStringExtra("appSubId");
        if (TextUtils.isEmpty(appSubId)) {
            appSubId = "";
        }
    }

    @Override
    protected void setupToolbar() {
        View topBar = findViewById(R.id.nav_top_bar);
        // The top bar is kept flat and the elevation moves to the app bar below it.
        ViewCompat.setElevation(topBar, 0);
        View appBar = findViewById(R.id.app_bar);
        ViewCompat.setElevation(appBar,
                getResources().getDimensionPixelSize(R.dimen.elevation));
        showBackButton();
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.vip_buy_activity_title);
        }
    }

    private void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        loadingView = (LoadingImageView) findViewById(R.id.loading);
        payButton = (TextView) findViewById(R.id.pay_button);
        payButton.setOnClickListener(this);
        // payLayout is declared further down. It is shown only after a panel loads with an enabled
        // product type and hidden again by showLoadError.
        payLayout = findViewById(R.id.pay_layout);
        // The adapter must exist before loadData, because every load callback writes into
        // productAdapter.
        setupRecyclerView();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onModeChanged(boolean enabled) {
        // Teenagers mode turned on closes the vip module: the page goes.
        if (enabled) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        TeenagerModeManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    private void loadData() {
        // The loading view stays up until the panel callback succeeds or fails. This also runs
        // after a successful login, through request code 200.
        showLoading();
        loadPanelInfo();
    }

    private void setupRecyclerView() {
        // The grid has 12 columns. View type 2 takes 4 spans (three per row), type 7 takes 3 spans
        // (four per row) and all other types fill the row. A span of 0 is returned only while the
        // adapter is not yet set.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 12);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 0;
                if (productAdapter != null) {
                    int type = productAdapter.getItemViewType(position);
                    spanSize = type == 2 ? 4 : type == 7 ? 3 : 12;
                }
                return spanSize;
            }
        });

        // Item spacing is delegated to the adapter. The adapter is assigned below, before any
        // layout pass can call this.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                productAdapter.applyItemOffsets(outRect, view, parent);
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        productAdapter = new VipBuyPanelAdapter(this, productListener);
        recyclerView.setAdapter(productAdapter);
    }

    /**
     * Receives product, coupon, type and channel choices from the adapter; every callback reads
     * and writes the activity's shared purchase state.
     */
    VipBuyPanelAdapter.BuyPanelCallback productListener = new VipBuyPanelAdapter.BuyPanelCallback() {

        @Override
        public void onProductChanged(VipProductItemInfo selected) {
            // The new choice is compared with the current selection for this productType, so a
            // null choice or a repeat tap on the same item changes nothing.
            VipProductItemInfo oldSelected = productAdapter.getSelectedItem(productType);
            if (selected == null || selected == oldSelected) {
                return;
            }

            // A new product clears an earlier coupon opt-out, so its coupons are fetched again.
            resetCouponFlag();
            switchSelectedProduct(oldSelected, selected);

            // Re-read after switchSelectedProduct has stored the new selection in the adapter.
            final VipProductItemInfo product = productAdapter.getSelectedItem(productType);
            if (product != null) {
                productAdapter.bindProductRemark(product);
                productAdapter.updateChannel(product.channelType);
                // The code and give switches come from the panel only for "vip" and are 0 for
                // "tv". panelInfo is non-null here because the adapter only gets products through
                // bindPanel, which applyPanelInfo calls after assigning panelInfo.
                productAdapter.bindPromotion(
                        productType,
                        "vip".equals(productType) ? panelInfo.codeSwitch : 0 ,
                        "vip".equals(productType) ? panelInfo.giveSwitch : 0,
                        productAdapter.hasAutoRenew(productAdapter.getProductList(productType, panelInfo)),
                        product.checkPromotion()
                );
                // For "vip" with coupons enabled, this fetches coupons, which then set the button
                // text; otherwise the price is shown directly.
                payProduct(product);
            }
        }

        @Override
        public void onCouponChanged(VipCouponWithTip couponWithTip) {
            // Logged-out users are sent to login with request code 200, and a successful return
            // reloads the whole panel.
            if (!BiliAccount.getInstance(VipBuyActivity.this).isLoggedIn()) {
                Router.getGlobal().withContext(VipBuyActivity.this)
                        .withRequestCode(200)
                        .getInstance("activity://main/login/");
            } else {
                VipProductItemInfo productItemInfo = productAdapter.getSelectedItem(productType);
                if (productItemInfo != null) {
                    // The selector gets the package id, the opt-out flag and the current coupon,
                    // if any. Its answer comes back through request code 100.
                    Bundle extras = new Bundle();
                    extras.putInt("vip_package_id", productItemInfo.id);
                    extras.putBoolean("vip_do_not_use_coupon", doNotUseCoupon);
                    if (couponWithTip != null) {
                        extras.putParcelable("vip_coupon_item", couponWithTip.couponInfo);
                    }
                    openCouponSelector(extras);
                }
            }
        }

        @Override
        public void onTypeChanged(String newProductType, VipBuyProductTypeInfo info) {
            // A type change only refreshes the product list; the selection, coupon and pay text
            // are left for later callbacks to update.
            productType = newProductType;
            productAdapter.refreshProducts(productType, info);
        }

        @Override
        public void onChannelChanged(String channelName) {
            // The string is formatted into the pay button label, the same template that other
            // paths fill with prices.
            setPayButtonText(channelName);
        }
    };

    private View payLayout;

    private void resetCouponFlag() {
        doNotUseCoupon = false;
    }

    private void loadPanelInfo() {
        // isCancel drops the callback once the activity is finishing or destroyed. Later callbacks
        // in this class use the same guard.
        VipApiRequests.fetchPanelInfo(
                BiliAccount.getInstance(this).getAccessKey(),
                appId,
                new ApiCallback<VipPanelInfo>() {
                    @Override
                    public boolean isCancel() {
                        return isFinishing() || isActivityDestroyed();
                    }

                    @Override
                    public void onDataSuccess(VipPanelInfo panelInfo) {
                        if (panelInfo == null) {
                            // A null body is handled exactly like a network error.
                            onError((Throwable) null);
                            return;
                        }
                        hideLoading();
                        VipBuyProductTypeInfo productTypeInfo =
                                productAdapter.buildProductType(panelInfo);
                        // "vip" wins over "tv" when both are enabled. If neither is enabled, the
                        // error view shows, and the panel is neither applied nor followed by a
                        // banner request.
                        if (productTypeInfo.isNormalEnable()) {
                            productType = "vip";
                        } else if (productTypeInfo.isTvEnable()) {
                            productType = "tv";
                        } else {
                            showLoadError();
                            return;
                        }
                        if (payLayout != null) {
                            payLayout.setVisibility(View.VISIBLE);
                        }
                        // Banners are requested only after a panel has been applied successfully.
                        applyPanelInfo(panelInfo, productTypeInfo);
                        loadBanners();
                    }

                    @Override
                    public void onError(Throwable t) {
                        hideLoading();
                        showLoadError();
                    }
                });
    }

    private void applyPanelInfo(VipPanelInfo panelInfo, VipBuyProductTypeInfo productTypeInfo) {
        this.panelInfo = panelInfo;
        // Coupon state comes from the panel before the adapter is bound, so later coupon steps
        // start from the panel's coupon.
        couponSwitchOpen = this.panelInfo.couponSwitchOpen();
        couponWithTip = this.panelInfo.couponInfo;
        productAdapter.bindPanel(this.panelInfo, productType, productTypeInfo);
    }

    private void loadBanners() {
        VipApiRequests.fetchBanners(
                BiliAccount.getInstance(VipBuyActivity.this).getAccessKey(),
                new ApiCallback<List<VipBannerInfo>>() {

                    @Override
                    public boolean isCancel() {
                        return isFinishing() || isActivityDestroyed();
                    }

                    @Override
                    public void onDataSuccess(@Nullable List<VipBannerInfo> bannerInfos) {
                        // The list may be null. Errors are ignored, so the panel still works
                        // without banners.
                        productAdapter.setBanners(bannerInfos);
                    }

                    @Override
                    public void onError(Throwable t) {

                    }
                }
        );
    }

    private void onPayButtonClick() {
        if (!BiliAccount.getInstance(this).isLoggedIn()) {
            Router.getGlobal().withContext(this)
                    .withRequestCode(200)
                    .getInstance("activity://main/login/");
        } else {
            // When the panel carries float info and VipUtils.shouldShowToday allows it for this
            // account's mid, the dialog is shown and no order is created on this click.
            if (panelInfo != null && panelInfo.floatInfo != null &&
                    VipUtils.shouldShowToday(this, BiliAccount.getInstance(this).getMid())) {
                new VipFloatInfoDialog(this, panelInfo.floatInfo).show();
            } else {
                createPayOrder();
            }
        }
    }

    private void createPayOrder() {
        VipProductItemInfo product = productAdapter.getSelectedItem(productType);
        VipChannelItem channelItem = productAdapter.getChannelItem();

        String accessKey = BiliAccount.getInstance(this).getAccessKey();
        // A missing channel becomes "", 0 and "" in the order parameters.
        String payChannel = channelItem == null ? "" : channelItem.payChannel;
        int payChannelId = channelItem == null ? 0 : channelItem.payChannelId;
        String realChannel = channelItem == null ? "" : channelItem.realChannel;
        if ("vip".equals(productType)) {
            // A vip order needs a selected product; without one the click does nothing. The coupon
            // token falls back to "".
            if (product != null) {
                String couponToken = couponWithTip != null && couponWithTip.couponInfo != null ?
                        couponWithTip.couponInfo.couponToken : "";
                VipReporter.reportPayButtonClick(String.valueOf(product.month),
                        String.valueOf(product.subType),
                        "big");
                // The dialog is dismissed in the submitOrder callbacks.
                showProgressDialog(this, getString(R.string.vip_create_order));

                VipOrderParams vipOrderParams = new VipOrderParams();
                vipOrderParams.accessKey = accessKey;
                vipOrderParams.payChannel = payChannel;
                vipOrderParams.payChannelId = payChannelId;
                vipOrderParams.realChannel = realChannel;
                vipOrderParams.months = product.month;
                vipOrderParams.orderType = product.subType;
                vipOrderParams.couponToken = couponToken;
                vipOrderParams.appId = appId;
                vipOrderParams.appSubId = appSubId;
                submitOrder(vipOrderParams);
            }
        } else if ("tv".equals(productType)) {
            if (product == null) {
                // With no tv product selected, the adapter's findTvUpdateItem over the tv list
                // supplies the product, and buyNum is taken from getChannelIndex.
                product = productAdapter.findTvUpdateItem(productAdapter.getProductList(productType, panelInfo));
                if (product != null) {
                    VipReporter.reportPayButtonClick(String.valueOf(product.month),
                            String.valueOf(product.subType),
                            "tv");
                    showProgressDialog(this, getString(R.string.vip_create_order));
                    productAdapter.getChannelType();
                    TvOrderParams tvOrderParams = new TvOrderParams();
                    tvOrderParams.accessKey = accessKey;
                    tvOrderParams.payChannel = payChannel;
                    tvOrderParams.realChannel = realChannel;
                    tvOrderParams.payChannelId = payChannelId;
                    tvOrderParams.buyNum = productAdapter.getChannelIndex();
                    tvOrderParams.panelId = product.id;
                    submitTvOrder(tvOrderParams);
                }
            } else {
                VipReporter.reportPayButtonClick(String.valueOf(product.month),
                        String.valueOf(product.subType),
                        "tv");
                showProgressDialog(this, getString(R.string.vip_create_order));
                TvOrderParams tvOrderParams = new TvOrderParams();
                tvOrderParams.accessKey = accessKey;
                tvOrderParams.payChannel = payChannel;
                tvOrderParams.realChannel = realChannel;
                tvOrderParams.payChannelId = payChannelId;
                // A selected tv product is always ordered with buyNum 1.
                tvOrderParams.buyNum = 1;
                tvOrderParams.panelId = product.id;
                submitTvOrder(tvOrderParams);
            }
        }
    }

    private void submitOrder(VipOrderParams params) {
        VipApiRequests.placeOrder(params, new ApiCallback<JSONObject>() {
            @Override
            public boolean isCancel() {
                return isFinishing() || isActivityDestroyed();
            }

            @Override
            public void onDataSuccess(JSONObject payParams) {
                // A null response goes through onError and shows the order-failed result.
                if (payParams == null) {
                    onError((Throwable) null);
                    return;
                }
                dismissProgressDialog();
                // orderId must be stored before payment starts, because onPayResult leads to
                // queryOrderStatus, which reads it.
                orderId = payParams.getString("orderId");
                startPayment(payParams);
            }

            @Override
            public void onError(Throwable t) {
                dismissProgressDialog();
                VipPayResultInfo payResultInfo =
                        VipPayResultHelper.createOrderFailedResult(VipBuyActivity.this);
                VipPayResultHelper.showPayFailure(VipBuyActivity.this, payResultInfo, null);
            }
        });
    }

    private void submitTvOrder(TvOrderParams tvOrderParams) {
        VipApiRequests.placeTvOrder(tvOrderParams, new ApiCallback<JSONObject>() {
            @Override
            public boolean isCancel() {
                return isFinishing() || isActivityDestroyed();
            }

            @Override
            public void onDataSuccess(@Nullable JSONObject tvPayInfo) {
                dismissProgressDialog();
                if (tvPayInfo != null) {
                    JSONObject payParam = null;
                    try {
                        // For tv orders, the pay parameters are nested under "pay_param". A failed
                        // lookup is only logged, and without pay parameters no payment starts.
                        payParam = tvPayInfo.getJSONObject("pay_param");
                    } catch (Exception e) {
                        BLog.d("VipBuyActivity", e.getMessage());
                    }
                    if (payParam != null) {
                        orderId = payParam.getString("orderId");
                        startPayment(payParam);
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                dismissProgressDialog();
                // For a BiliApiException with code 93021, a non-empty server message replaces the
                // default failure text. Any other error shows the default order-failed result.
                if (t instanceof BiliApiException && ((BiliApiException)t).mCode == 93021) {
                    String message = ((BiliApiException)t).getMessage();
                    VipPayResultInfo payResultInfo =
                            VipPayResultHelper.createOrderFailedResult(VipBuyActivity.this);
                    if (!TextUtils.isEmpty(message)) {
                        payResultInfo.message.content = message;
                    }
                    VipPayResultHelper.showPayFailure(VipBuyActivity.this, payResultInfo, null);
                } else {
                    VipPayResultInfo payResultInfo =
                            VipPayResultHelper.createOrderFailedResult(VipBuyActivity.this);
                    VipPayResultHelper.showPayFailure(VipBuyActivity.this, payResultInfo, null);
                }
            }
        });
    }

    private void startPayment(JSONObject payInfo) {
        // The whole JSON object is passed to BiliPay as a string, and this activity receives the
        // outcome through onPayResult.
        final String param = payInfo.toString();
        String accessKey = BiliAccount.getInstance(this).getAccessKey();
        BiliPay.payment(this, param, accessKey, this);
    }

    @Override
    public void onPayResult(int requestCode, int resultCode, String message,
                            int status, String data) {
        // Result code 0 leads to order polling. Any other code reloads the selected product's
        // coupons, but only for "vip" with coupons enabled.
        if (resultCode == 0) {
            queryOrderStatus(productType);
        } else {
            if (("vip".equals(productType)) && couponSwitchOpen) {
                VipProductItemInfo productItemInfo = productAdapter.getSelectedItem(productType);
                if (productItemInfo != null) {
                    loadCoupon(productItemInfo.id);
                }
            }
        }
    }

    private void queryOrderStatus(final String productType) {
        // The check dialog stays up through polling and, for "vip", until checkVipStatus dismisses
        // it.
        showProgressDialog(this, getString(R.string.vip_order_check));
        // The continuation runs on the UI thread, so it can touch dialogs and views directly.
        VipTasks.pollOrderStatus(this, orderId, appId, productType).continueWith(task -> {
            if (task != null && task.isCompleted()) {
                Pair<String, VipPayResultInfo> pair = task.getResult();

                // Only a result with status 2 continues. A missing pair, a missing info or any
                // other status shows the open-failed result for orderId.
                if (pair == null || pair.second == null || pair.second.status != 2) {
                    dismissProgressDialog();
                    VipPayResultHelper.showPayResultWithReport(VipBuyActivity.this, VipPayResultHelper.createOpenFailedResult(VipBuyActivity.this, orderId, productType), productType);
                } else {
                    if ("vip".equals(productType)) {
                        // "vip" also requires a fresh account check; "tv" finishes straight away.
                        checkVipStatus(pair.second, productType);
                    } else if ("tv".equals(productType)) {
                        finishWithPayResult(pair.second, productType);
                    }
                }
            } else {
                dismissProgressDialog();
                VipPayResultHelper.showPayResultWithReport(VipBuyActivity.this, VipPayResultHelper.createOpenFailedResult(VipBuyActivity.this, orderId, productType), productType);
            }
            return null;
        },
        Task.UI_THREAD_EXECUTOR);
    }

    private void checkVipStatus(final VipPayResultInfo result, final String productType) {
        // The vip counts as opened only when the refetched account has vip info with an end time
        // above 0. If the task is not completed, only the dialog is dismissed.
        VipTasks.fetchVipAccount().continueWith(task -> {
            dismissProgressDialog();
            if (task != null && task.isCompleted()) {
                AccountInfo account = task.getResult();

                if (account == null || account.getVipInfo() == null
                        || account.getVipInfo().getEndTime() <= 0) {
                    VipPayResultHelper.showPayResultWithReport(VipBuyActivity.this, VipPayResultHelper.createOpenFailedResult(VipBuyActivity.this, orderId, productType), productType);
                } else {
                    finishWithPayResult(result, productType);
                }
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    public void finishWithPayResult(VipPayResultInfo result, String productType) {
        // RESULT_OK is set before the helper shows the result and finishes the page.
        setResult(RESULT_OK);
        VipPayResultHelper.showPayResultAndFinish(this, result, productType);
    }

    private void openCouponSelector(Bundle params) {
        Intent intent = CouponSelectorIntent.createIntent(this, params);
        // Request code 100 is matched in onActivityResult to read the chosen coupon.
        startActivityForResult(intent, 100);
    }

    private void switchSelectedProduct(VipProductItemInfo oldSelected, VipProductItemInfo selected) {
        if (oldSelected != null) {
            oldSelected.setSelected(false);
        }
        if (selected != null) {
            selected.setSelected(true);
        }
        // The adapter stores the selection per productType, which getSelectedItem reads back.
        productAdapter.setSelectedItem(productType, selected);
    }

    public void payProduct(VipProductItemInfo product) {
        // Coupons are loaded only for "vip" with couponSwitchOpen set; otherwise the button shows
        // product.price.
        if (("vip".equals(productType)) && couponSwitchOpen) {
            loadCoupon(product.id);
        } else {
            setPayButtonText(product.price);
        }
    }

    private void loadCoupon(int packageId) {
        // Logged-out users get only the selected product's price, with no coupon request.
        if (!BiliAccount.getInstance(this).isLoggedIn()) {
            VipProductItemInfo productItemInfo = productAdapter.getSelectedItem(productType);
            if (productItemInfo != null) {
                setPayButtonText(productItemInfo.price);
            }
        } else {
            // The full-page loading view covers the panel while coupons load.
            showLoading();
            VipApiRequests.fetchUsableCoupons(
                    BiliAccount.getInstance(VipBuyActivity.this).getAccessKey(),
                    packageId,
                    new ApiCallback<VipCouponWithTip>() {
                        @Override
                        public boolean isCancel() {
                            return isFinishing() || isActivityDestroyed();
                        }

                        @Override
                        public void onDataSuccess(@Nullable VipCouponWithTip couponWithTip) {
                            hideLoading();
                            // A non-null coupon is stored and bound. A null result becomes an
                            // invalid placeholder from createInvalidCoupon, which makes
                            // applyCoupon fall back to the plain price.
                            if (couponWithTip != null) {
                                VipBuyActivity.this.couponWithTip = couponWithTip;
                                productAdapter.bindCouponTip(VipBuyActivity.this.couponWithTip,
                                        productType);
                                applyCoupon(VipBuyActivity.this.couponWithTip.couponInfo);
                            } else {
                                VipBuyActivity.this.couponWithTip =
                                        VipCouponWithTip.createInvalidCoupon(
                                                VipBuyActivity.this, productType);
                                productAdapter.bindCouponTip(VipBuyActivity.this.couponWithTip,
                                        productType);
                            }
                            applyCoupon(VipBuyActivity.this.couponWithTip.couponInfo);
                        }

                        @Override
                        public void onError(Throwable t) {
                            hideLoading();
                            // On failure the invalid placeholder is also used, so the button shows
                            // the plain price, and a toast reports the failure.
                            couponWithTip =
                                    VipCouponWithTip.createInvalidCoupon(
                                            VipBuyActivity.this, productType);
                            productAdapter.bindCouponTip(VipBuyActivity.this.couponWithTip,
                                    productType);
                            applyCoupon(couponWithTip.couponInfo);
                            ToastHelper.showLong(VipBuyActivity.this,
                                    getString(R.string.vip_coupon_get_failed));
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so cancelling the selector or the login leaves all state as
        // it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                if (data != null) {
                    VipCouponItemInfo couponItem =
                            data.getParcelableExtra("vip_coupon_item");
                    doNotUseCoupon = data.getBooleanExtra(
                            "vip_do_not_use_coupon", false);
                    // Opting out clears the coupon. A chosen coupon builds a new one with its
                    // amount. If neither happens, the previous couponWithTip stays.
                    if (doNotUseCoupon) {
                        couponWithTip = null;
                    } else if (couponItem != null) {
                        resetCouponFlag();
                        couponWithTip = VipCouponWithTip.createCouponWithAmount(this, couponItem);
                    }
                    productAdapter.bindCouponTip(couponWithTip, productType);
                    // A null couponItem here makes applyCoupon show the plain price.
                    applyCoupon(couponItem);
                }
            }

            if (requestCode == 200) {
                // After a successful login the panel is reloaded for the now logged-in account.
                loadData();
            }
        }
    }

    private void applyCoupon(VipCouponItemInfo couponItem) {
        // The plain price is shown when coupons are off or the coupon is null or invalid. For
        // example, a valid coupon with coupons enabled shows its couponDiscountPrice instead.
        if (!couponSwitchOpen ||
                couponItem == null || couponItem.isInvalid()) {
            refreshPayPrice(productAdapter.getSelectedItem(productType));
        } else {
            setPayButtonText(couponItem.couponDiscountPrice);
        }
    }

    private void refreshPayPrice(VipProductItemInfo productItemInfo) {
        if (productItemInfo != null) {
            setPayButtonText(productItemInfo.price);
        }
    }

    public void setPayButtonText(String channelName) {
        // The button is bound in bindViews, and callbacks may run before that point or after
        // teardown.
        if (payButton != null) {
            payButton.setText(getString(R.string.vip_pay_and_open, channelName));
        }
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startLoading();
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showLoadError() {
        if (loadingView != null) {
            // The loading view doubles as the error view, and the pay bar is hidden so no order
            // can start.
            if (!loadingView.isShown()) {
                loadingView.setVisibility(View.VISIBLE);
            }
            loadingView.showError();
        }
        if (payLayout != null) {
            payLayout.setVisibility(View.GONE);
        }
    }

    private void showProgressDialog(Activity activity, String msg) {
        // Nothing is shown while the activity is finishing or destroyed, so async callbacks cannot
        // open a dialog on a dead window.
        if (activity != null && !activity.isFinishing() && !isActivityDestroyed()) {
            if (progressDialog == null) {
                // Built on the first call; later calls reuse the same instance and show it again.
                progressDialog = TintProgressDialog.show(activity, null, msg, true, true);
            }
            // Cancelling, for example with back, only dismisses the dialog; the pending request
            // keeps running.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public String getPageName() {
        // The page name reported to tracking.
        return "vip.membership-purchase.0.0.pv";
    }

    @Override
    public Bundle getPageParams() {
        // Built once with the current appId, which is set only in onCreate.
        if (reportArgs == null) {
            reportArgs = new Bundle();
            reportArgs.putString("app_idapp_id", appId);
        }
        return reportArgs;
    }

    @Override
    public void onClick(View v) {
        // Only the pay button is routed here.
        if (v.getId() == R.id.pay_button) {
            onPayButtonClick();
        }
    }

    @Override
    public boolean isTrackable() {
        return PageTrackUtils.isTrackable(this);
    }
}
