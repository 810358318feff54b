/*
 * Runs the B-coin top-up screen. It reads the caller's recharge info from the Intent and passes it
 * to the presenter. It then shows preset amounts in a three-column grid, plus an optional
 * custom-amount field, and sends the chosen amount back to the presenter. The selection lives in
 * selectedIndex, payAmount, productId, userDefineSelected and amountValid, and both a grid click
 * and a custom-field edit overwrite them. The presenter drives the rest through view callbacks:
 * showPanelInfo fills the page, showData starts one payment at a time, showStatus records the
 * outcome code, and the result dialogs or a back press return a result Intent.
 */
package com.bilibili.lib.bilipay.ui.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.CashierServiceImpl;
import app.player.HandlerFactory;
import app.player.KeyboardUtils2;
import app.player.ThemeUtils;
import app.player.ToastHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.bilipay.BiliPay;
import com.bilibili.lib.bilipay.BiliPay.BiliPayRechargeCallback;
import com.bilibili.lib.bilipay.R;
import com.bilibili.lib.bilipay.domain.bean.recharge.RechargeDenominationInfo;
import com.bilibili.lib.bilipay.domain.bean.recharge.RechargePanelInfo;
import com.bilibili.lib.bilipay.domain.bean.recharge.RechargeUserDefineInfo;
import com.bilibili.lib.bilipay.domain.cashier.channel.PaymentChannel;
import com.bilibili.lib.bilipay.ui.base.hybrid.BilipayBaseWebActivity;
import com.bilibili.lib.bilipay.ui.base.view.ToolbarActivity;
import com.bilibili.lib.bilipay.ui.recharge.DenominationAdapter.AvailableViewHolder;
import com.bilibili.lib.bilipay.ui.recharge.RechargePanelContract.RechargePanelPresenter;
import com.bilibili.lib.bilipay.ui.recharge.RechargePanelContract.RechargePanelView;
import com.bilibili.lib.bilipay.ui.widget.CommonDialog;
import com.bilibili.lib.bilipay.ui.widget.LoadingDialog;
import com.bilibili.lib.bilipay.ui.widget.SuffixEditText;
import app.player.HashUtils2;
import com.bilibili.lib.bilipay.utils.NumberFormatUtils;
import com.bilibili.lib.bilipay.utils.ReportUtils;
import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.magicasakura.widgets.TintLinearLayout;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.magicasakura.widgets.TintView;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;

import tv.danmaku.bili.widget.recycler.FullyGridLayoutManager;

public class RechargeBpayActivity extends ToolbarActivity
        implements
            OnClickListener,
            RechargePanelView {
    private ArrayList<RechargeDenominationInfo> denominations;
    private DenominationAdapter denominationAdapter;
    /**
     * Amount sent as "bp" on submit. It is the chosen denomination's bp or the custom amount
     * scaled to two decimals (50 becomes 50.00), and it is zero while the custom field is empty.
     */
    private BigDecimal payAmount;
    /**
     * Product id of the current choice: the denomination's productId, or userDefineProductId once
     * the custom field is in use.
     */
    private String productId;
    private boolean defaultSelected;
    private boolean userDefineSelected;
    private int userDefineAmount;
    private int maxUserDefineBp;
    /**
     * Only the custom-amount checks set this flag. onClick accepts a custom amount only while it
     * is true, because custom entry always leaves selectedIndex at -1.
     */
    private boolean amountValid;

    /**
     * Echoed unchanged into every result Intent, and -1 when the caller gave none.
     */
    private int callbackId = -1;
    private boolean rechargeAndPayment;
    private JSONObject rechargeInfo;
    /**
     * Starts empty and only ever gains rechargeState before being serialized into result extras
     * and callbacks.
     */
    private JSONObject rechargeResult;

    private View rootView2;
    private NestedScrollView contentScrollView;
    private RecyclerView rechargeList;
    private TintLinearLayout rechargeButton;
    private TintLinearLayout noticeContainer;
    private TintTextView titleText;
    private TintTextView remainderText;
    private TintTextView noticeText;
    private TintImageView forbidIcon;
    private TintTextView protocolTitle;
    private TintTextView payText;
    private TintView editUnderline;
    private TintTextView customHintText;
    private TintLinearLayout customArea;
    private SuffixEditText customEditText;

    private CommonDialog successDialog;
    private CommonDialog failDialog;
    private LoadingDialog loadingDialog;

    private String instructionUrl;
    private RechargePanelInfo panelInfo;

    private RechargePanelPresenter presenter;

    /**
     * Grid position of the chosen denomination, or -1 when nothing is chosen or the custom amount
     * is in use.
     */
    private int selectedIndex = -1;
    /**
     * Blocks repeated startPanel calls from showData until showCancel or a result dialog's OK
     * button clears it.
     */
    private boolean requesting;
    /**
     * Last code passed to showStatus; onBackPressed maps 0, 1 and 2 to cancel, success and failure
     * results.
     */
    private int rechargeState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            callbackId = getIntent().getIntExtra("callbackId", -1);
            rechargeAndPayment = getIntent().getBooleanExtra("rechargeAndPayment", false);
            String rechargeJson = getIntent().getStringExtra("rechargeInfo");
            // A missing or empty rechargeInfo extra yields an empty object, so the getString
            // lookups below return null instead of failing.
            if (!TextUtils.isEmpty(rechargeJson)) {
                rechargeInfo = JSON.parseObject(rechargeJson);
            } else {
                rechargeInfo = new JSONObject();
            }
            // A blank accessKey is replaced by the default_accessKey extra, which may itself be
            // null.
            if (TextUtils.isEmpty(rechargeInfo.getString("accessKey"))) {
                rechargeInfo.put("accessKey", getIntent().getStringExtra("default_accessKey"));
            }
            // Without a traceId, one is made as the MD5 of the current time in milliseconds, so
            // two launches in the same millisecond share it.
            if (TextUtils.isEmpty(rechargeInfo.getString("traceId"))) {
                rechargeInfo.put("traceId", HashUtils2.md5(String.valueOf(System.currentTimeMillis())));
            }
        } else {
            rechargeInfo = new JSONObject();
        }
        rechargeResult = new JSONObject();

        // initViews reads every view from rootView2, so it must run after createContentView has
        // set that field.
        initViews();

        // The presenter field used on the next line is only assigned through setPresenter, so it
        // must be set by the time onPanelResult is called.
        RechargePresenter rechargePresenter = new RechargePresenter(this, new CashierServiceImpl(this), rechargeAndPayment);
        rechargePresenter.reset();
        presenter.onPanelResult(rechargeInfo);

        HashMap<String, String> c_params = new HashMap<>(2);
        c_params.put("customer", rechargeInfo.getString("customerId"));
        ReportUtils.reportPv("app_customer_rechargeBcoins", JSON.toJSONString(c_params));
    }

    @Override
    protected View createContentView(@NonNull ViewGroup parent) {
        // inflate with a non-null parent attaches the layout to that parent and returns the parent
        // itself, so rootView2 is the container and findViewById searches inside it.
        rootView2 = getLayoutInflater().inflate(R.layout.bilipay_activity_recharge_bpay, parent);
        return rootView2;
    }

    /**
     * Only the recharge button gets a click handler here; grid items and the custom field are
     * wired once panel data arrives.
     */
    private void initViews() {
        contentScrollView = (NestedScrollView) rootView2.findViewById(R.id.recharge_page_content);

        titleText = (TintTextView) rootView2.findViewById(R.id.nav_top_bar_title);
        remainderText = (TintTextView) rootView2.findViewById(R.id.remainder_amount);
        noticeContainer = (TintLinearLayout) rootView2.findViewById(R.id.notice_container);
        noticeText = (TintTextView) rootView2.findViewById(R.id.notice_text);
        rechargeList = (RecyclerView) rootView2.findViewById(R.id.recharge_list);

        customArea = (TintLinearLayout) rootView2.findViewById(R.id.custom_area);
        customEditText = (SuffixEditText) rootView2.findViewById(R.id.custom_edit_text);
        editUnderline = (TintView) rootView2.findViewById(R.id.edit_text_underline);
        customHintText = (TintTextView) rootView2.findViewById(R.id.recharge_custom_hint);
        forbidIcon = (TintImageView) rootView2.findViewById(R.id.icon_forbid);

        protocolTitle = (TintTextView) rootView2.findViewById(R.id.protocol_title);
        rechargeButton = (TintLinearLayout) rootView2.findViewById(R.id.recharge_btn);
        payText = (TintTextView) rootView2.findViewById(R.id.pay_tv);

        rechargeButton.setOnClickListener(this);
    }

    @Override
    protected void onTipsButtonClick(String url) {
        showEmpty();
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.recharge_bcoin_title);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.recharge_btn) {
            // The click is reported with the current payAmount before any validation, so a
            // rejected attempt is still reported.
            HashMap<String, Object> c_params = new HashMap<>(16);
            c_params.put("payamount", payAmount);
            ReportUtils.reportClick("app_wallet_panel_amount_pay", JSON.toJSONString(c_params));
            // With recharge-and-pay and a required top-up, the custom amount is checked again
            // against the minimum, and this check can only turn amountValid off.
            if (userDefineSelected && rechargeAndPayment && panelInfo.needRechargeBp > 0 && customEditText != null && customEditText.getText() != null) {
                checkMinimumAmount(customEditText.getText().toString());
            }
            // Custom entries pass through amountValid and grid choices through selectedIndex. For
            // example, a custom 300 under a maximum of 500 with no minimum passes, while an empty
            // field with no grid choice shows the error toast.
            if (amountValid || selectedIndex > -1) {
                // Adds the selection to the presenter's panel params and submits them through
                // onPanelError, with sign sent empty and platformType fixed at 2.
                JSONObject data = presenter.getPanelParams();
                data.put("bp", payAmount);
                data.put("productId", productId);
                data.put("platformType", 2);
                data.put("sign", "");
                presenter.onPanelError(data);
            } else {
                showToast(getString(R.string.pay_recharge_denomination_error_msg));
            }
        }
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
    }

    @Override
    public void setPresenter(RechargePanelPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showPanelInfo(RechargePanelInfo panelInfo) {
        // Null panel info leaves the page unchanged.
        if (panelInfo != null) {
            this.panelInfo = panelInfo;
            this.instructionUrl = panelInfo.instructionUrl;
            BigDecimal remain = new BigDecimal(0);
            // A remainBp that is empty or rejected by isValidAmount is shown as zero.
            if (!TextUtils.isEmpty(panelInfo.remainBp) && NumberFormatUtils.isValidAmount(panelInfo.remainBp)) {
                remain = new BigDecimal(panelInfo.remainBp);
            }
            remainderText.setText(NumberFormatUtils.formatCompactNumber(remain, "0"));
            if (!TextUtils.isEmpty(panelInfo.rechargeBpTip)) {
                noticeContainer.setVisibility(View.VISIBLE);
                noticeText.setText(panelInfo.rechargeBpTip);
            } else {
                noticeContainer.setVisibility(View.GONE);
            }
            // The list must be an ArrayList at runtime, or this cast throws ClassCastException.
            denominations = (ArrayList<RechargeDenominationInfo>) panelInfo.rechargeDenominationInfoList;
            // Denominations are set up first because a default-selected custom amount, applied in
            // setupUserDefine, fires the text watcher, which resets selectedIndex to -1 and must
            // take precedence.
            setupDenominations(denominations);
            setupUserDefine(panelInfo.userDefine);
            showProtocol(panelInfo.protocol);

            // Only a grid selection that survived sets the pay text here; when the custom default
            // took over, selectedIndex is -1 and the custom text stays.
            if (denominations != null && denominations.size() > 0 && selectedIndex >= 0) {
                setPayText(denominations.get(selectedIndex).payShow);
            }
        }
    }

    private void setupDenominations(final ArrayList<RechargeDenominationInfo> list) {
        // A null or empty list leaves the grid and the selection untouched; otherwise the
        // adapter's preselected position seeds selectedIndex, productId and payAmount.
        if (list != null && list.size() > 0) {
            rechargeList.setLayoutManager(new FullyGridLayoutManager(this, 3));
            denominationAdapter = new DenominationAdapter(list);
            selectedIndex = denominationAdapter.getSelectedPosition();
            if (selectedIndex >= 0) {
                productId = list.get(selectedIndex).productId;
                payAmount = list.get(selectedIndex).bp;
                userDefineSelected = false;
            }
            rechargeList.setAdapter(denominationAdapter);
            // Click handlers are attached per view holder through the adapter listener, and only
            // AvailableViewHolder items get one.
            denominationAdapter.setListener(viewHolder -> {
                if (viewHolder instanceof AvailableViewHolder) {
                    final AvailableViewHolder holder = (AvailableViewHolder) viewHolder;
                    holder.container.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            // Hides the keyboard and, further down, moves focus to the grid so the
                            // custom field no longer holds input focus.
                            KeyboardUtils2.hideSoftInput(RechargeBpayActivity.this, rechargeList, 0);
                            int pos = holder.getAdapterPosition();
                            // getAdapterPosition can return -1 (no position), and such a click
                            // changes nothing but is still reported with the previous payAmount.
                            if (pos >= 0) {
                                denominationAdapter.setSelectedPosition(pos);
                                // Rebinding every item lets the highlight move from the old
                                // position to the new one.
                                denominationAdapter.notifyDataSetChanged();
                                selectedIndex = pos;
                                payAmount = list.get(selectedIndex).bp;
                                productId = list.get(selectedIndex).productId;

                                rechargeList.requestFocus();
                                if (customEditText != null) {
                                    customEditText.clearFocus();
                                }
                                userDefineSelected = false;
                                setPayText(list.get(pos).payShow);
                            }
                            HashMap<String, Object> c_params = new HashMap<>(16);
                            c_params.put("selectamount", payAmount);
                            ReportUtils.reportClick("app_wallet_panel_amount_select", JSON.toJSONString(c_params));
                        }
                    });
                }
            });
        }
    }

    private void setupUserDefine(final RechargeUserDefineInfo userDefineInfo) {
        // A null info hides the custom area; otherwise the field gets a hint carrying the maximum
        // and a half-transparent B-coin suffix.
        if (userDefineInfo == null) {
            if (customArea != null) {
                customArea.setVisibility(View.GONE);
            }
        } else {
            if (customArea != null) {
                customArea.setVisibility(View.VISIBLE);
            }
            maxUserDefineBp = userDefineInfo.maxUserDefineBp;
            customEditText.setHint(getString(R.string.recharge_custom_amount_hint, maxUserDefineBp));
            customEditText.setSuffixTextAlpha(0x7F);
            customEditText.setSuffixTextColor(customEditText.getTextColors());
            customEditText.setSuffix(" " + getString(R.string.pay_bcoin_suffix));
            customEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus alone switches the selection to the custom amount, even before
                    // any typing.
                    if (hasFocus) {
                        updateUserDefineAmount(userDefineInfo, customEditText.getText().toString());
                    }
                }
            });
            customEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A leading zero clears the input
                    if (s.toString().startsWith("0")) {
                        // setText re-enters this watcher with empty text, so the amount is
                        // recomputed as empty: typing 0 or pasting 05 leaves the field blank and
                        // amountValid false.
                        customEditText.setText("");
                    }
                    // Reads the field again rather than s, because the line above may have just
                    // cleared it.
                    updateUserDefineAmount(userDefineInfo, customEditText.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            defaultSelected = userDefineInfo.defaultSelect;
            // The default is the smaller of defaultBp and the maximum: defaultBp 100 with a
            // maximum of 5000 gives 100, while defaultBp 9000 gives 5000.
            userDefineAmount = maxUserDefineBp > userDefineInfo.defaultBp ? userDefineInfo.defaultBp : maxUserDefineBp;
            // The field is prefilled only when defaultSelect is set and the amount is positive;
            // setText fires the watcher, which selects the custom amount and clears the grid
            // choice.
            if (defaultSelected && (userDefineAmount > 0) && !TextUtils.isEmpty(String.valueOf(userDefineAmount))) {
                customEditText.setText(String.valueOf(userDefineAmount));
                customEditText.requestFocus();
                // Puts the cursor after the prefilled digits.
                customEditText.setSelection(String.valueOf(userDefineAmount).length());
            }
        }
    }

    /**
     * Flags an amount only when it is below both needRechargeBp and the maximum, so if the minimum
     * exceeds the maximum, entering the maximum still passes: minimum 300, maximum 200, entry 200
     * is accepted. It never sets amountValid back to true, and the text must parse as an int.
     */
    private void checkMinimumAmount(CharSequence amount) {
        if (!TextUtils.isEmpty(amount)) {
            int intAmount = Integer.parseInt(amount.toString());
            if (intAmount < panelInfo.needRechargeBp && intAmount < maxUserDefineBp) {
                editUnderline.setBackgroundColor(getResources().getColor(R.color.theme_color_secondary));
                customHintText.setVisibility(View.VISIBLE);
                forbidIcon.setVisibility(View.VISIBLE);
                customHintText.setText(getString(R.string.recharge_custom_hint_warning_min, panelInfo.needRechargeBp));
                amountValid = false;
            }
        }
    }

    private void updateUserDefineAmount(RechargeUserDefineInfo userDefineInfo, CharSequence amount) {
        // Switching to the custom amount takes the user-define product id and clears the grid
        // highlight. Empty text zeroes payAmount and shows the placeholder pay text.
        productId = userDefineInfo.userDefineProductId;
        selectedIndex = -1;
        if (denominationAdapter != null) {
            denominationAdapter.setSelectedPosition(selectedIndex);
            denominationAdapter.notifyDataSetChanged();
        }
        userDefineSelected = true;
        if (TextUtils.isEmpty(amount)) {
            amountValid = false;
            payAmount = new BigDecimal(BigInteger.ZERO);

            setPayText(getResources().getText(R.string.pay_recharge_user_define_text).toString());
        } else {
            int intAmount = Integer.parseInt(amount.toString());
            // Above the maximum, the max warning shows and the amount is marked invalid; otherwise
            // the normal underline returns and the hint hides. payAmount and the pay text are
            // updated in both cases.
            if (intAmount > maxUserDefineBp) {
                editUnderline.setBackgroundColor(getResources().getColor(R.color.theme_color_secondary));
                customHintText.setVisibility(View.VISIBLE);
                forbidIcon.setVisibility(View.VISIBLE);
                customHintText.setText(getString(R.string.recharge_custom_hint_warning_max, maxUserDefineBp));
                amountValid = false;
            } else {
                editUnderline.setBackgroundColor(getResources().getColor(R.color.bilipay_default_selected_pink_color));
                customHintText.setVisibility(View.INVISIBLE);
                forbidIcon.setVisibility(View.GONE);
                amountValid = true;
            }
            // Scale 2 only adds decimals to the integer, so 50 becomes 50.00.
            payAmount = new BigDecimal(intAmount).setScale(2, BigDecimal.ROUND_UP);
            setPayText(buildPayShowText(userDefineInfo, new BigDecimal(intAmount)));
        }
    }

    private String buildPayShowText(RechargeUserDefineInfo userDefineInfo, BigDecimal amount) {
        String payShowText;
        // Without user-define info the bare amount is shown as the pay text.
        if (userDefineInfo == null) {
            payShowText = String.valueOf(amount);
        } else {
            // Converts the B-coin amount to the payable amount by the exchange rate
            BigDecimal rate = userDefineInfo.rate == null ? new BigDecimal("0.01") : userDefineInfo.rate;
            // Divides by the rate rounding up to a whole number, then by 100 to two decimals
            // rounding up. The default rate 0.01 turns 7 into 700, then 7.00; rate 0.03 turns 10
            // into 334 (333.33 rounded up), then 3.34.
            BigDecimal payAmount = amount.divide(rate, 0, BigDecimal.ROUND_UP).divide(new BigDecimal(100), 2, BigDecimal.ROUND_UP);
            payShowText = userDefineInfo.payShow + payAmount;
        }
        return payShowText;
    }

    private void showProtocol(String protocol) {
        // An empty protocol hides the title; otherwise its HTML is rendered with non-underlined
        // links in the secondary theme color.
        if (!TextUtils.isEmpty(protocol)) {
            protocolTitle.setVisibility(View.VISIBLE);
            setLinkedHtml(protocolTitle, protocol, false, getResources().getColor(R.color.theme_color_secondary));
        } else {
            protocolTitle.setVisibility(View.GONE);
        }
    }

    private void setPayText(String payText) {
        this.payText.setText(payText);
    }

    private void setLinkedHtml(TextView textView, String text, boolean isUnderline, int color) {
        // Renders the HTML, then rebuilds the text so each link becomes a ProtocolUrlSpan over the
        // same range.
        if (!TextUtils.isEmpty(text)) {
            // FROM_HTML_MODE_COMPACT needs API 24; older devices use the single-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
            } else {
                textView.setText(Html.fromHtml(text));
            }
            // LinkMovementMethod is what lets taps reach the spans' onClick.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence linkText = textView.getText();
            if (linkText instanceof Spannable) {
                int end = linkText.length();
                Spannable spannableText = (Spannable) linkText;
                URLSpan[] urlSpans = spannableText.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder ssb = new SpannableStringBuilder(linkText);
                // clearSpans removes every span from the copy, HTML styling included, so only the
                // re-added links keep any formatting.
                ssb.clearSpans();
                for (URLSpan span : urlSpans) {
                    // Each link keeps its URL and the exact start and end of its original span.
                    ssb.setSpan(new ProtocolUrlSpan(RechargeBpayActivity.this, span.getURL(), isUnderline, color),
                            spannableText.getSpanStart(span),
                            spannableText.getSpanEnd(span),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                textView.setText(ssb);
            }
        }
    }

    @Override
    public void showThrowable(Throwable error) {
        // tipsView belongs to the base activity, and the throwable's details are not shown.
        tipsView.showError();
    }

    @Override
    public void showLoading() {
        tipsView.showLoading();
    }

    @Override
    public void dismissLoading() {
        tipsView.hide();
    }

    @Override
    public void showToast(String tips) {
        // Empty tips fall back to the generic server error message.
        if (!TextUtils.isEmpty(tips)) {
            ToastHelper.showShort(this, tips);
        } else {
            ToastHelper.showShort(this, getString(R.string.pay_server_error));
        }
    }

    @Override
    public void showData(JSONObject data) {
        // The data gains accessKey and cookie from the launch info before it is serialized and
        // passed to startPanel with this activity.
        if (!requesting) {
            requesting = true;
            data.put("accessKey", rechargeInfo.getString("accessKey"));
            data.put("cookie", rechargeInfo.getString("cookie"));
            String paramsJson = JSON.toJSONString(data);
            presenter.startPanel(this, paramsJson);
        }
    }

    @Override
    public void showStatus(int status) {
        rechargeState = status;
    }

    @Override
    public void showEmpty() {
        // Reloads by passing the original launch info to onPanelResult again, as onCreate does.
        presenter.onPanelResult(rechargeInfo);
    }

    @Override
    public void showRetry() {
        // The querying dialog is built once and reused, and nothing is shown once the activity is
        // finishing.
        if (!isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.show(this, getString(R.string.pay_recharge_querying), false);
            } else {
                loadingDialog.show();
            }
        }
    }

    @Override
    public void showContent() {
        // Dismisses the querying dialog only while it is showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showError() {
        // Builds the success dialog once. Its sub-message captures payAmount at that moment, and
        // touching outside does not close it.
        if (successDialog == null) {
            successDialog = new CommonDialog.Builder(this)
                    .setMessage(getString(R.string.pay_recharge_suc))
                    .setSubMessage(getString(R.string.pay_recharge_amount, payAmount))
                    .setCancelVisible(false)
                    .setOkText(getString(R.string.pay_recharge_ok))
                    .setCancelableOnTouchOutside(false)
                    .setOkListener(new OnClickListener() {
                        public void onClick(View v) {
                            successDialog.dismiss();
                            // OK clears requesting, returns RESULT_OK with the SUC code and
                            // rechargeState, then notifies any registered recharge callback with
                            // the same serialized result.
                            requesting = false;
                            Intent data = new Intent();
                            data.putExtra("callbackId", callbackId);
                            data.putExtra("msg", "充值成功");
                            data.putExtra("rechargeResultCode", PaymentChannel.PayStatus.SUC.code());
                            rechargeResult.put("rechargeState", rechargeState);
                            data.putExtra("rechargeResult", JSON.toJSONString(rechargeResult));
                            setResult(Activity.RESULT_OK, data);
                            finish();

                            // This runs after finish(), which only schedules the close, so the
                            // callback lookup still happens.
                            BiliPayRechargeCallback callback = BiliPay.popRechargeCallback(getIntent());
                            if (callback != null) {
                                callback.onRechargeResult(PaymentChannel.PayStatus.SUC.code(), "充值成功", JSON.toJSONString(rechargeResult));
                            }
                        }
                    })
                    .build();
        }
        if (!isFinishing()) {
            successDialog.show();
        }
    }

    @Override
    public void showNetworkError() {
        if (failDialog == null) {
            // The failure dialog closes on an outside touch, but only its OK button clears
            // requesting.
            failDialog = new CommonDialog.Builder(this)
                    .setMessage(getString(R.string.pay_recharge_fail))
                    .setCancelVisible(false)
                    .setOkText(getString(R.string.pay_recharge_ok))
                    .setCancelableOnTouchOutside(true)
                    .setOkListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            failDialog.dismiss();
                            requesting = false;
                        }
                    }).build();
        }
        if (!isFinishing()) {
            failDialog.show();
        }
    }

    @Override
    public void showPayResult() {
        // Shows the success toast, then after 500 ms returns RESULT_OK with the SUC code and
        // rechargeState and finishes. This path does not call the BiliPay recharge callback.
        showToast(getString(R.string.pay_recharge_suc));
        HandlerFactory.postDelayed(0, new Runnable() {
            public void run() {
                Intent data = new Intent();
                data.putExtra("callbackId", callbackId);
                data.putExtra("msg", "充值成功");
                data.putExtra("rechargeResultCode", PaymentChannel.PayStatus.SUC.code());
                rechargeResult.put("rechargeState", rechargeState);
                data.putExtra("rechargeResult", JSON.toJSONString(rechargeResult));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }, 500L);
    }

    @Override
    public void showCancel() {
        // Lets showData submit again.
        requesting = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses any dialogs that were created so none stays attached to the destroyed window,
        // then calls presenter.cancel.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (successDialog != null) {
            successDialog.dismiss();
        }
        if (failDialog != null) {
            failDialog.dismiss();
        }
        if (presenter != null) {
            presenter.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always returns RESULT_CANCELED, with rechargeState choosing the message and code
        // extras; a state other than 0, 1 or 2 adds neither.
        Intent data = new Intent();
        data.putExtra("callbackId", callbackId);
        switch (rechargeState) {
            case 0:
                data.putExtra("msg", "取消充值");
                data.putExtra("rechargeResultCode", PaymentChannel.PayStatus.RECHARGE_CANCEL.code());
                break;
            case 1:
                data.putExtra("msg", "充值成功");
                data.putExtra("rechargeResultCode", PaymentChannel.PayStatus.SUC.code());
                break;
            case 2:
                data.putExtra("msg", "充值失败");
                data.putExtra("rechargeResultCode", PaymentChannel.PayStatus.RECHARGE_FAIL.code());
                break;
        }
        rechargeResult.put("rechargeState", rechargeState);
        data.putExtra("rechargeResult", JSON.toJSONString(rechargeResult));
        setResult(Activity.RESULT_CANCELED, data);
        finish();
        // The callback is called only for states 0 and 2; for state 1 or any other value it is
        // fetched but not called.
        BiliPayRechargeCallback callback = BiliPay.popRechargeCallback(getIntent());
        if (callback != null) {
            switch (rechargeState) {
                case 0: {
                    callback.onRechargeResult(PaymentChannel.PayStatus.RECHARGE_CANCEL.code(), "取消充值", JSON.toJSONString(rechargeResult));
                    break;
                }
                case 2: {
                    callback.onRechargeResult(PaymentChannel.PayStatus.RECHARGE_FAIL.code(), "充值失败", JSON.toJSONString(rechargeResult));
                    break;
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recharge, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.recharge_introduce) {
            Intent intent = new Intent(this, BilipayBaseWebActivity.class);
            // instructionUrl stays null until showPanelInfo has run, so an early tap passes a null
            // URL.
            intent.putExtra("load_url", instructionUrl);
            intent.putExtra("page_title", getString(R.string.recharge_menu_introduce));
            startActivity(intent);
            ReportUtils.reportClick("app_wallet_panel_introduction", "");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Link span with a fixed color, an optional underline and the theme background, which opens
     * its URL in the in-app web activity instead of URLSpan's default action.
     */
    static class ProtocolUrlSpan extends URLSpan {
        private String url;
        private WeakReference<Activity> activityRef;
        private boolean underlined = true;
        private int color;

        public ProtocolUrlSpan(Activity activity, String url, boolean isUnderline, int color) {
            super(url);
            // Because the activity is held weakly, openWebPage does nothing once the activity has
            // been collected.
            activityRef = new WeakReference<>(activity);
            this.url = url;
            underlined = isUnderline;
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies URLSpan's default link style first, and the lines after override the
            // underline, color and background.
            super.updateDrawState(ds);
            ds.setUnderlineText(underlined);
            ds.setColor(color);
            ds.bgColor = ThemeUtils.getThemeColor(activityRef.get(), R.color.daynight_color_background);
        }

        @Override
        public void onClick(View widget) {
            openWebPage(url);
            ReportUtils.reportClick("app_wallet_panel_contract", "");
        }

        private void openWebPage(String url) {
            if (activityRef != null && activityRef.get() != null) {
                Activity activity = activityRef.get();
                Intent intent = new Intent(activity, BilipayBaseWebActivity.class);
                intent.putExtra("load_url", url);
                intent.putExtra("page_title", activity.getString(R.string.recharge_bcoin_protocol_title));
                activity.startActivity(intent);
            }
        }
    }
}
