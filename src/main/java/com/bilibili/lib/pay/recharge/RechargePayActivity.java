/*
 * Lets the user pick a recharge amount and a payment channel, creates a recharge order, hands it
 * to a payment SDK through PaymentManager, then reports and returns the result. The isPreCharge
 * extra selects one of two modes: pre-charge tops up the shortfall of an existing order and
 * returns the outcome to its caller, while plain charge shows the signed-in account and a success
 * dialog. onCreate parses the extras, then loadDenominations fills denominationValues and channels
 * before showDenominations builds the grid and preselects the first channel. Tile clicks and the
 * custom-amount dialog change rechargeAmount through setRechargeAmount. pay() creates the order
 * and stores orderNo, and onPayResult reads both once the payment finishes.
 */
package com.bilibili.lib.pay.recharge;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.AmountFormatter;
import app.player.CallbackViewHolder;
import app.player.ErrorReporter2;
import app.player.ItemAdapter2;
import app.player.KeyboardUtils2;
import app.player.PaymentManager;
import app.player.R;
import app.player.ResponseHelper;
import app.player.ThemeUtils;
import app.player.ToastHelper;

import bolts.Task;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.comm.charge.charge.RechargeOrderInfo;
import com.bilibili.api.BiliConfig;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.pay.recharge.api.RechargeDenomination;
import com.bilibili.lib.pay.recharge.api.RechargeOrder;
import com.bilibili.lib.pay.recharge.api.WalletInfo;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.magicasakura.widgets.TintRadioButton;
import com.bilibili.magicasakura.widgets.TintTextView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import tv.danmaku.bili.widget.LoadingImageView;
import tv.danmaku.bili.widget.recycler.FullyGridLayoutManager;

public class RechargePayActivity extends BaseToolbarActivity implements View.OnClickListener, PaymentManager.PayResultListener {

    RecyclerView recyclerView;
    LinearLayout[] channelViews;
    TintRadioButton[] channelChecks;
    NestedScrollView contentView;
    LoadingImageView loadingView;
    TintTextView payMoneyView;
    TintTextView restBcoinView;
    TintTextView couponView;
    RelativeLayout preChargeHeader;
    ImageView avatarView;
    TintTextView nameView;
    RelativeLayout chargeHeader;
    TextView agreementView;

    private DenominationAdapter adapter;
    private PaymentManager presenter;
    private RechargeSuccessDialog successDialog;
    /**
     * True when this screen tops up the shortfall of an existing order; read from the isPreCharge
     * extra in onCreate.
     */
    private boolean isPreCharge;
    private WalletInfo walletInfo;
    private RechargeOrderInfo orderInfo;
    /**
     * Order amount minus total wallet balance, computed only in pre-charge mode. It stays 0
     * otherwise, so every denomination passes the money >= balanceGap check.
     */
    private double balanceGap;
    /**
     * Amount that pay() sends and the result intents return; always written through
     * setRechargeAmount so it matches the pay-money label.
     */
    private float rechargeAmount;
    /**
     * Id of the selected channel, 1 or 3 after filtering; set by clickChannel and read by pay() to
     * choose between payWithAlipay and payWithWechat.
     */
    private int payMethod;
    /**
     * Recharge order number from the last successful order creation, read by onPayResult for the
     * background report and the result extras.
     */
    private String orderNo;
    private int from;

    /**
     * Up to seven server denominations followed by one custom-amount entry. The adapter shows this
     * list directly, so click positions index into it.
     */
    private ArrayList<RechargeDenomination.RechargeValue> denominationValues = new ArrayList<>();
    /**
     * Channels kept after filtering; clickChannel pairs entry i with channelViews[i].
     */
    private ArrayList<RechargeDenomination.RechargeChannel> channels = new ArrayList<>();

    private AlertDialog customAmountDialog;
    private EditText customAmountInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme is applied before super.onCreate so it takes effect when the window is created.
        PayThemeHelper.applyNoActionBarTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_recharge_pay);
        initViews();
        initToolbar();
        showBackButton();
        getSupportActionBar().setTitle(R.string.pay_recharge_title);

        isPreCharge = getIntent().getBooleanExtra("isPreCharge", false);
        String json = getIntent().getStringExtra("orderInfo");
        if (!TextUtils.isEmpty(json)) orderInfo = JSON.parseObject(json, RechargeOrderInfo.class);
        json = getIntent().getStringExtra("userWallet");
        if (!TextUtils.isEmpty(json)) walletInfo = JSON.parseObject(json, WalletInfo.class);
        from = getIntent().getIntExtra("from", -1);
        // updateWalletView dereferences both objects in pre-charge mode, so the screen closes
        // without loading when either is missing.
        if (isPreCharge && (orderInfo == null || walletInfo == null)) {
            finish();
        } else {
            updateWalletView();
            presenter = new PaymentManager(this);
            presenter.setPayResultListener(this);
            loadingView.startLoading();
            loadDenominations();
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        channelViews = new LinearLayout[2];
        channelViews[0] = (LinearLayout) findViewById(R.id.alipay);
        channelViews[1] = (LinearLayout) findViewById(R.id.wechat);
        channelViews[0].setOnClickListener(this);
        channelViews[1].setOnClickListener(this);

        channelChecks = new TintRadioButton[2];
        channelChecks[0] = (TintRadioButton) findViewById(R.id.check_alipay);
        channelChecks[1] = (TintRadioButton) findViewById(R.id.check_wechat);

        contentView = (NestedScrollView) findViewById(R.id.content);
        loadingView = (LoadingImageView) findViewById(R.id.loading);
        payMoneyView = (TintTextView) findViewById(R.id.pay_money);
        restBcoinView = (TintTextView) findViewById(R.id.rest_bcoin);
        couponView = (TintTextView) findViewById(R.id.coupon);
        preChargeHeader = (RelativeLayout) findViewById(R.id.header_precharge);
        avatarView = (ImageView) findViewById(R.id.avatar);
        nameView = (TintTextView) findViewById(R.id.name);
        chargeHeader = (RelativeLayout) findViewById(R.id.header_charge);
        agreementView = (TextView) findViewById(R.id.agreement);
        agreementView.setOnClickListener(this);
        findViewById(R.id.recharge_ensure).setOnClickListener(this);

        // The android_b build offers Alipay only, so its WeChat row is hidden; loadDenominations
        // applies the same rule to the channel list.
        if (isAndroidBChannel()) channelViews[1].setVisibility(View.GONE);
    }

    /**
     * Build check on the configured app secret, shared by initViews and the channel filter so the
     * visible rows and the kept channels agree.
     */
    private boolean isAndroidBChannel() {
        return "android_b".equals(BiliConfig.getAppSecret());
    }

    private void updateWalletView() {
        if (isPreCharge) {
            chargeHeader.setVisibility(View.GONE);
            // Worked example: an order of 20 with a total balance of 7.5 gives a gap of 12.5,
            // which later disables every denomination below 12.5.
            balanceGap = AmountFormatter.round(orderInfo.amount - walletInfo.getTotalBalance());
            String bcoinBalanceGap = AmountFormatter.format(String.valueOf(balanceGap));
            String bcoinBalanceInfo = getString(R.string.pay_recharge_rest_bcoin, bcoinBalanceGap);
            SpannableString spannableString = new SpannableString(bcoinBalanceInfo);
            // The formatted gap inside the message gets a 20dp size here and a pink color below.
            // Both spans are placed at the first occurrence of the gap string in the message.
            spannableString.setSpan(new AbsoluteSizeSpan(20, true), bcoinBalanceInfo.indexOf(bcoinBalanceGap), bcoinBalanceInfo.indexOf(bcoinBalanceGap) + bcoinBalanceGap.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan styleSpan = new ForegroundColorSpan(ThemeUtils.getColor(this, R.color.selector_text_pink));
            int startIndex = bcoinBalanceInfo.indexOf(bcoinBalanceGap);
            int endIndex = bcoinBalanceInfo.indexOf(bcoinBalanceGap);
            spannableString.setSpan(styleSpan, startIndex, endIndex + bcoinBalanceGap.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            restBcoinView.setText(spannableString);

            float coupon = walletInfo.getCouponBalance();
            // A zero coupon balance hides the coupon line entirely.
            if (coupon == 0) {
                couponView.setVisibility(View.GONE);
            } else {
                couponView.setVisibility(View.VISIBLE);
                String couponStr = AmountFormatter.format(String.valueOf(coupon));
                String couponInfo = getString(R.string.pay_recharge_coupon, couponStr);
                couponView.setText(couponInfo);
            }
        } else {
            preChargeHeader.setVisibility(View.GONE);
            // Plain charge mode shows the signed-in account instead; with no account info the
            // header keeps its layout defaults.
            AccountInfo accountInfo = BiliAccount.getInstance(this).getAccountInfo2();
            if (accountInfo != null) {
                ImageLoader.getInstance().loadImage(accountInfo.getAvatar(), avatarView);
                nameView.setText(accountInfo.getUserName());
            }
        }
    }

    private void loadDenominations() {
        presenter.loadDenominations(loadingView, new PaymentManager.DenominationCallback() {
            @Override
            public void onSuccess(RechargeDenomination denomination) {
                // Denominations are set before channels, so setRechargeAmount has already filled
                // the amount when showDenominations reveals the content.
                setDenominations(denomination.denominationList);
                channels.clear();
                // Only channel ids 1 and 3 are kept, which pay() maps to Alipay and WeChat; the
                // android_b build keeps only id 1.
                for (RechargeDenomination.RechargeChannel channel : denomination.channelList) {
                    if (isAndroidBChannel()) {
                        if (channel.id == 1) {
                            channels.add(channel);
                        }
                    } else {
                        if (channel.id == 1 || channel.id == 3) {
                            channels.add(channel);
                        }
                    }
                }
                showDenominations();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Only auth errors are handled here, by routing to the auth-status-error action.
                if (ResponseHelper.isAuthError(throwable)) {
                    Router.getGlobal().withContext(RechargePayActivity.this).getInstance("action://main/auth-status-error");
                }
            }
        });
    }

    /**
     * Marks each of the first seven values enabled when its money covers balanceGap, appends the
     * custom entry, then selects one entry and sets the amount. Example: with a gap of 12.5 and
     * values 6, 30, 68, the 6 is disabled, and 30 is selected as the first enabled value unless 68
     * is an enabled default.
     */
    private void setDenominations(ArrayList<RechargeDenomination.RechargeValue> values) {
        denominationValues.clear();
        boolean hasDefault = false;
        ArrayList<RechargeDenomination.RechargeValue> enableValues = new ArrayList<>();
        // Seven server values plus the custom tile make eight cells, two full rows of the
        // four-column grid.
        int count = Math.min(values.size(), 7);
        for (int i = 0; i < count; i++) {
            RechargeDenomination.RechargeValue p = values.get(i);
            p.isEnable = p.money >= balanceGap;
            if (p.isEnable) enableValues.add(p);
            if (p.isDefault == 1 && p.isEnable) hasDefault = true;
            denominationValues.add(p);
        }
        // trailing entry that opens the custom amount dialog
        RechargeDenomination.RechargeValue customValue = new RechargeDenomination.RechargeValue();
        // A bp of -1 marks the custom tile; the click handler opens the amount dialog for any
        // entry whose bp is not positive.
        customValue.bp = -1;
        customValue.money = -1;
        customValue.isEnable = true;
        denominationValues.add(customValue);

        if (enableValues.size() > 0) {
            if (hasDefault) {
                RechargeDenomination.RechargeValue defaultValue = null;
                // If several enabled entries are defaults, the loop keeps the last one.
                for (RechargeDenomination.RechargeValue denominationValue : enableValues) {
                    if (denominationValue.isDefault == 1) defaultValue = denominationValue;
                }
                if (defaultValue != null) {
                    defaultValue.isSelect = true;
                    setRechargeAmount(defaultValue.money);
                }
            } else {
                enableValues.get(0).isSelect = true;
                setRechargeAmount(enableValues.get(0).money);
            }
        } else {
            // When no value covers the gap, the custom tile is selected and the amount defaults to
            // the gap itself, e.g. 12.5.
            customValue.isSelect = true;
            setRechargeAmount((float) balanceGap);
        }
    }

    private void showDenominations() {
        try {
            contentView.setVisibility(View.VISIBLE);
            loadingView.stopLoading();
            recyclerView.setLayoutManager(new FullyGridLayoutManager(this, 4));
            // With no item animator, selection changes redraw without animation.
            recyclerView.setItemAnimator(null);
            adapter = new DenominationAdapter(denominationValues);
            recyclerView.setAdapter(adapter);
            adapter.setListener(new ItemAdapter2.ItemListener() {
                @Override
                public void onViewHolderCreated(CallbackViewHolder holder) {
                    if (holder instanceof DenominationAdapter.DenominationViewHolder) {
                        final DenominationAdapter.DenominationViewHolder vh = (DenominationAdapter.DenominationViewHolder) holder;
                        vh.itemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is read at click time, so it indexes
                                // denominationValues for the tile as currently bound.
                                int position = vh.getPosition();
                                RechargeDenomination.RechargeValue value = denominationValues.get(position);
                                if (value.bp > 0) {
                                    // Disabled values and the already selected one are ignored.
                                    // Otherwise this position alone becomes selected and the
                                    // amount follows it.
                                    if (value.isEnable && !value.isSelect) {
                                        for (int i = 0; i < denominationValues.size(); i++) {
                                            denominationValues.get(i).isSelect = position == i ? true : false;
                                        }
                                        adapter.refresh();
                                        setRechargeAmount(value.money);
                                    }
                                } else {
                                    showCustomAmountDialog();
                                }

                            }
                        });
                    }
                }
            });
            // The simulated click on the first channel row runs clickChannel, which selects a
            // channel and sets payMethod before any payment can start.
            channelViews[0].performClick();
            if (isPreCharge) {
            } else {
            }
        } catch (Exception e) {
            // Any exception while building the grid is reported and swallowed.
            ErrorReporter2.report(e);
        }
    }

    /**
     * Single place that changes the amount, keeping the label and rechargeAmount equal. The label
     * shows the float's string form, e.g. 30.0.
     */
    private void setRechargeAmount(float amount) {
        payMoneyView.setText(String.valueOf(amount));
        this.rechargeAmount = amount;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.agreement) {
            openAgreement();
        } else if (viewId == R.id.alipay || viewId == R.id.wechat) {
            clickChannel(v);
        } else if (viewId == R.id.recharge_ensure) {
            pay();
        }
    }

    public void openAgreement() {
        Router.getGlobal().withContext(this)
                .withExtra("uri", "https://pay.example/doc/license.html")
                .getInstance("action://main/uri-resolver/");
    }

    public void clickChannel(View v) {
        // Before denominations load, channels is empty and channel clicks do nothing.
        if (channels == null || channels.size() == 0) return;
        try {
            // Pairs view i with channels entry i, so the id saved in payMethod depends on the
            // order in which the server listed the kept channels. Any exception in the loop is
            // reported.
            for (int i = 0; i < channelViews.length; i++) {
                boolean isSelect = channelViews[i] == v;
                channels.get(i).isSelect = isSelect;
                channelChecks[i].setChecked(isSelect);
                if (isSelect) payMethod = channels.get(i).id;
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
    }

    public void pay() {
        // Paying is blocked until loading has filled both lists.
        if (denominationValues == null || denominationValues.size() == 0) return;
        if (channels == null || channels.size() == 0) return;
        if (isPreCharge) {
            // Pre-charge creates the recharge against the existing order number. Event 258 is
            // reported under the order's business type, with result "0" on success and "1" on
            // failure.
            presenter.recharge(rechargeAmount, payMethod, orderInfo.orderNo, new PaymentManager.RechargeCallback() {
                @Override
                public void onSuccess(RechargeOrder model) {
                    String sdk = model.sdk;
                    orderNo = model.rechargeOrderNo;
                    // An empty sdk payload starts no payment, but the creation is still reported
                    // as a success.
                    if (!TextUtils.isEmpty(sdk)) {
                        if (payMethod == 1) {
                            presenter.payWithAlipay(sdk);
                        } else if (payMethod == 3) {
                            presenter.payWithWechat(sdk);
                        }
                    }
                    RechargeReporter.reportByType(RechargePayActivity.this, orderInfo.from, 258, "0", "0");
                }

                @Override
                public void onFailure(Throwable throwable) {
                    RechargeReporter.reportByType(RechargePayActivity.this, orderInfo.from, 258, "0", "1");
                }
            });
        } else {
            // Plain charge creates a standalone recharge and reports event 257 through the
            // recharge report action instead.
            presenter.rechargeOnly(rechargeAmount, payMethod, new PaymentManager.RechargeCallback() {
                @Override
                public void onSuccess(RechargeOrder model) {
                    String sdk = model.sdk;
                    orderNo = model.rechargeOrderNo;
                    if (!TextUtils.isEmpty(sdk)) {
                        if (payMethod == 1) {
                            presenter.payWithAlipay(sdk);
                        } else if (payMethod == 3) {
                            presenter.payWithWechat(sdk);
                        }
                    }
                    RechargeReporter.reportRecharge(RechargePayActivity.this, from, 257, "0", "0");
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // Auth failures also route to the auth-status-error action before the failure
                    // is reported.
                    if (ResponseHelper.isAuthError(throwable)) {
                        Router.getGlobal().withContext(RechargePayActivity.this).getInstance("action://main/auth-status-error");
                    }
                    RechargeReporter.reportRecharge(RechargePayActivity.this, from, 257, "0", "1");
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the presenter only once it exists; if onCreate finished early, only super
        // sees them.
        if (presenter != null) presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The presenter is null when onCreate finished early, hence the check.
        if (presenter != null) presenter.release();
        super.onDestroy();
    }

    @Override
    public void onPayResult(final int payMethod, final int code, final String data, boolean canceled, final boolean success, final String data2) {
        // On success the payment result is reported with orderNo on a background thread: method 1
        // sends data2 and method 2 sends data. The UI handling below goes on without waiting for
        // it.
        Task.callInBackground(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                JSONObject object = null;
                if (success) {
                    if (payMethod == 1) {
                        object = presenter.reportChargeResult2(orderNo, code, data2);
                    } else if (payMethod == 2) {
                        object = presenter.reportChargeResult2(orderNo, code, data);
                    }
                }
                return object;
            }
        });
        // Pre-charge success returns the amount, method and order number with RESULT_OK and
        // closes; RechargeSwitchActivity.onActivityResult reads the same extra keys. Any failure,
        // including a cancel, is reported as event 259 with result "1".
        if (isPreCharge) {
            if (success) {
                Intent intent = new Intent();
                intent.putExtra("rechargeValue", rechargeAmount);
                intent.putExtra("payMethod", payMethod);
                intent.putExtra("rechargeOrderNo", orderNo);
                setResult(RESULT_OK, intent);
                finish();
                RechargeReporter.reportByType(this, orderInfo.from, 259, "0", "0");
            } else {
                RechargeReporter.reportByType(this, orderInfo.from, 259, "0", "1");
            }
        } else {
            // Plain charge stays open after success to show the dialog, but sets the same result
            // extras for when it closes. A canceled payment is not reported as a failure.
            if (success) {
                showSuccessDialog();
                RechargeReporter.reportRecharge(this, from, 259, "0", "0");
                Intent intent = new Intent();
                intent.putExtra("rechargeValue", rechargeAmount);
                intent.putExtra("payMethod", payMethod);
                intent.putExtra("rechargeOrderNo", orderNo);
                setResult(RESULT_OK, intent);
            } else {
                if (!canceled) {
                    RechargeReporter.reportRecharge(this, from, 259, "0", "1");
                }
            }
        }
    }

    /**
     * Watches the custom amount field. It is attached only after customAmountDialog is built, so
     * afterTextChanged can reach the dialog's button.
     */
    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // strip a leading zero
            if (start == 0 && s.length() >= 1 && s.charAt(0) == '0') {
                SpannableStringBuilder ssb = SpannableStringBuilder.valueOf(s);
                ssb.delete(0, 1);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The confirm button is enabled only for non-blank input; "  " leaves it disabled.
            customAmountDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(!TextUtils.isEmpty(s.toString().trim()));
        }
    };

    private void showCustomAmountDialog() {
        // Built once and reused; the input is cleared on every show.
        if (customAmountDialog == null) {
            Activity activity = ThemeUtils.getActivity(this);
            View view = LayoutInflater.from(activity).inflate(R.layout.bili_app_layout_bp_edit_dialog, null);
            TextView titleView = (TextView) view.findViewById(R.id.title);
            titleView.setText(R.string.pay_value_custom_title);
            customAmountInput = (EditText) view.findViewById(R.id.edit_text);
            // The positive button gets a null listener here. Its real listener is set after show,
            // so a rejected amount keeps the dialog open.
            customAmountDialog = new AlertDialog.Builder(activity)
                    .setView(view)
                    .setNegativeButton(R.string.pay_cancel, null)
                    .setPositiveButton(R.string.pay_ensure, null)
                    .create();
            customAmountInput.addTextChangedListener(amountWatcher);
        }
        customAmountInput.getText().clear();
        customAmountDialog.show();
        // AlertDialog buttons exist only after show(), so the enabling and listener setup follow
        // it. The button starts disabled because the field was just cleared.
        customAmountDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        customAmountDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = ThemeUtils.getActivity(RechargePayActivity.this);
                // Only whole-number amounts are parsed here.
                int amount = Integer.parseInt(customAmountInput.getText().toString());
                // Pre-charge rejects amounts below the gap: with a gap of 12.5, entering 12 shows
                // a toast citing 13.0 (the ceiling), and entering 13 is accepted. Plain charge
                // accepts any amount.
                if (isPreCharge && amount < balanceGap) {
                    ToastHelper.showShort(RechargePayActivity.this, getString(R.string.pay_recharge_not_enough_tip, String.valueOf(Math.ceil(balanceGap))));
                } else {
                    KeyboardUtils2.hideSoftInput(activity, activity.getCurrentFocus(), 0);
                    setRechargeAmount(amount);
                    for (int i = 0; i < denominationValues.size(); i++) {
                        // The custom tile is the last entry, so it alone becomes selected.
                        denominationValues.get(i).isSelect = (denominationValues.size() - 1 == i) ? true : false;
                    }
                    adapter.refresh();
                    customAmountDialog.dismiss();
                }
            }
        });
    }

    private void showSuccessDialog() {
        if (successDialog == null) {
            successDialog = new RechargeSuccessDialog(this);
        }
        // The dialog is reused; its message shows the formatted rechargeAmount.
        successDialog.setMessage(getResources().getString(R.string.pay_recharge_success_dialog_content, AmountFormatter.format(String.valueOf(rechargeAmount)))).show();
    }
}
