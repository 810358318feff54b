/*
 * Lets the user exchange a BP balance for gold, at 1000 gold for each BP unit entered. Once the
 * activity exists, loadExchangeInfo fetches the balance into bpRemaining. Each edit to the input
 * recomputes the gold preview and enables or disables the exchange button. The exchange button
 * compares the typed amount with bpRemaining and then calls quickPay, offers to exchange the whole
 * balance, or offers a recharge. A successful recharge, reported by BiliPay's callback or by an
 * activity result, re-fetches the balance, and a successful exchange finishes the host activity
 * with RESULT_OK.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.center;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.DensityUtils3;
import app.player.KeyboardUtils;
import app.player.ResourceIds2.ColorIds;
import app.player.ResourceIds2.DrawableIds;
import app.player.ResourceIds2.Ids;
import app.player.ResourceIds2.Layouts;
import app.player.ResourceIds2.StringIds;
import app.player.ToastUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliApiException;
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaBuyGoldInit;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaQuickPay;
import com.bilibili.norraria.videoliveplayer.report.EventReporter;
import com.bilibili.norraria.videoliveplayer.ui.LoadingImageFragment;
import com.bilibili.bililive.videoliveplayer.ui.live.helper.LiveWalletManager;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.bilipay.BiliPay;
import com.bilibili.lib.bilipay.domain.cashier.channel.PaymentChannel;
import com.bilibili.magicasakura.widgets.TintButton;
import com.bilibili.magicasakura.widgets.TintProgressDialog;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.okretro.ApiCallback;

import java.io.IOException;
import java.util.Locale;

/**
 * Serves as the click listener for the recharge link, the count row and the exchange button, and
 * onClick dispatches on the view id.
 */
public class BpToGoldFragment extends LoadingImageFragment implements View.OnClickListener {

    View contentLayout;
    TextView tvBpRemaining;
    EditText etBpCount;
    TintTextView tvGoldCount;
    TintButton btnExchange;

    /**
     * Last BP balance received from the server. It stays 0 until the first load succeeds, so an
     * exchange tap before then takes the no-balance dialog branch.
     */
    private int bpRemaining;
    /**
     * Spinner shown for the length of a quickPay request; whether it is still showing also feeds
     * that request's isCancel.
     */
    private TintProgressDialog loadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(StringIds.live_exchange_bp2gold);

        loadingDialog = new TintProgressDialog(getActivity());
        loadingDialog.setIndeterminate(true);
        loadingDialog.setMessage(getString(StringIds.posting));
        // Not cancelable, so the user cannot dismiss it while quickPay runs; requestQuickPay
        // treats a hidden dialog as cancellation.
        loadingDialog.setCancelable(false);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the inflater applies no layout params from a container.
        return inflater.inflate(Layouts.bili_app_fragment_live_exchange_bp_to_gold, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentLayout = view.findViewById(Ids.content_layout);
        tvBpRemaining = (TextView) view.findViewById(Ids.bp_remaining);
        tvGoldCount = (TintTextView) view.findViewById(Ids.gold_count);
        etBpCount = (EditText) view.findViewById(Ids.bp_count_input);
        btnExchange = (TintButton) view.findViewById(Ids.exchange);
        // Tapping anywhere on the count row focuses the input and opens the keyboard.
        view.findViewById(Ids.bp_recharge).setOnClickListener(this);
        view.findViewById(Ids.bp_count_layout).setOnClickListener(this);
        btnExchange.setOnClickListener(this);
        etBpCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including deleting down to empty text, so the preview and
                // button state always follow the current text.
                updateGoldCount(s);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here rather than in onCreate because its callbacks use
        // contentLayout and tvBpRemaining, which are bound in onViewCreated.
        loadExchangeInfo();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Ids.bp_recharge) {
            rechargeBp();
        } else if (v.getId() == Ids.bp_count_layout) {
            focusBpInput();
        } else if (v.getId() == Ids.exchange) {
            onExchangeClick();
        }
    }

    @Override
    protected void onImageClicked() {
        // Tapping the failure image set in loadExchangeInfo's onError retries the load.
        loadExchangeInfo();
    }

    private void loadExchangeInfo() {
        showLoading();
        LiveApiClient.getInstance().getBuyGoldInit(new ApiCallback<NorraRiaBuyGoldInit>() {
            @Override
            public void onSuccess(@Nullable NorraRiaBuyGoldInit data) {
                hideLoading();
                // Content is revealed only when data arrives; with null data the loading state
                // ends but contentLayout keeps its current visibility.
                if (data != null) {
                    contentLayout.setVisibility(View.VISIBLE);
                    updateBpRemaining(data);
                }
            }

            @Override
            public void onError(Throwable t) {
                // On failure the loading mode is turned off, the failure image is shown and the
                // form is hidden, so the image click is the way to retry.
                setLoadingMode(false);
                setImage(DrawableIds.img_holder_load_failed);
                contentLayout.setVisibility(View.GONE);
            }

            @Override
            public boolean isCancel() {
                // Reports cancellation once activityDie() is true, so results for a dead activity
                // can be dropped.
                return activityDie();
            }
        });
    }

    private void updateBpRemaining(NorraRiaBuyGoldInit data) {
        // The same balance drives the checks in onExchangeClick and the remaining-balance label.
        bpRemaining = data.mBP;
        tvBpRemaining.setText(getString(StringIds.live_bp_remaining, bpRemaining));
    }

    private void rechargeBp() {
        BiliAccount account = BiliAccount.getInstance(getContext());

        // The recharge is started with an empty JSON object as its extra string.
        JSONObject extra = new JSONObject();

        BiliPay.recharge(this, extra.toJSONString(), account.getAccessKey(), (status, orderId, attach) -> {
            // The payment result can arrive after the fragment is detached; returning early avoids
            // refreshing views that no longer belong to it.
            if (!isAdded()) {
                return;
            }
            // Status arrives as an int, so success is matched against the ordinal of
            // PayStatus.SUC; any other status leaves the shown balance alone.
            if (status == PaymentChannel.PayStatus.SUC.ordinal()) {
                refreshBpBalance();
            }
        });
    }

    void focusBpInput() {
        etBpCount.requestFocus();
        KeyboardUtils.showSoftInput(getActivity(), etBpCount, 2);
    }

    void onExchangeClick() {
        // The click is reported before any checks, so it is counted even when a dialog follows
        // instead of a payment.
        EventReporter.instance().event("recharge_Bcoin2gold_click").report();
        // With no balance, including before the first load finishes, the user is offered a
        // recharge instead of an exchange.
        if (bpRemaining == 0) {
            createConfirmDialog(getString(StringIds.live_buy_gold_no_bp_title), DrawableIds.not_enough_bp)
                    .setPositiveButton(StringIds.live_recharge_bp_immediately, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            rechargeBp();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            // updateGoldCount disables the button whenever the text parses to 0 or fails to parse,
            // so this reads the same amount the preview showed.
            int bp = Integer.parseInt(etBpCount.getText().toString());
            // Example: with a balance of 8, an input of 5 exchanges 5 at once, and an input of 12
            // opens a dialog whose positive button exchanges all 8.
            if (bpRemaining >= bp) {
                requestQuickPay(bp);
            } else {
                createConfirmDialog(getString(StringIds.live_buy_gold_bp_not_enough_title, bpRemaining), DrawableIds.not_enough_bp)
                        .setPositiveButton(StringIds.exchange, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestQuickPay(bpRemaining);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null).show();
            }
        }
    }

    private void requestQuickPay(int bp) {
        // Shown before the request starts and dismissed in both onSuccess and onError.
        loadingDialog.show();
        LiveApiClient.getInstance().quickPay(bp, new ApiCallback<NorraRiaQuickPay>() {
            @Override
            public void onSuccess(@Nullable NorraRiaQuickPay data) {
                loadingDialog.dismiss();
                if (data != null) {
                    // The shared wallet is refreshed before this screen closes, so other screens
                    // see the new balance.
                    LiveWalletManager.getInstance().refreshWallet();
                    onExchangeSuccess(data.mOrderGold);
                }
            }

            @Override
            public void onError(Throwable t) {
                loadingDialog.dismiss();
                Context appContext = getApplicationContext();
                // Server errors show the server's own message as a long toast, IOExceptions show a
                // network message, and anything else shows a generic purchase-failure message.
                if (t instanceof BiliApiException) {
                    ToastUtils.showLong(appContext, t.getMessage());
                } else if (t instanceof IOException) {
                    ToastUtils.showShort(appContext, StringIds.network_unavailable);
                } else {
                    ToastUtils.showShort(appContext, StringIds.buy_failed);
                }
            }

            @Override
            public boolean isCancel() {
                // Also treated as cancelled once the loading dialog is no longer showing.
                return activityDie() || !loadingDialog.isShowing();
            }
        });
    }

    private void onExchangeSuccess(int goldCount) {
        ToastUtils.showShort(getActivity(), StringIds.live_exchange_success);
        // Integer division turns gold back into BP: 5000 gold subtracts 5, and 1500 gold subtracts
        // 1.
        bpRemaining -= goldCount / 1000;
        tvBpRemaining.setText(getString(StringIds.live_bp_remaining, bpRemaining));

        // The caller gets RESULT_OK, and the screen closes right after a successful exchange.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    void updateGoldCount(Editable date) {
        int bp = 0;
        try {
            // Empty text, non-digit text or values beyond int range throw NumberFormatException,
            // which leaves bp at 0.
            bp = Integer.valueOf(date.toString());
        } catch (NumberFormatException e) {

        }
        // An amount that is zero or cannot be parsed disables the exchange button.
        if (bp == 0) {
            btnExchange.setEnabled(false);
        } else {
            btnExchange.setEnabled(true);
        }
        // The product is computed as a long so that large inputs cannot overflow int. For example,
        // 12 becomes 12000, and "%,d" formats it as "12,000".
        long gold = 1000L * bp;
        String goldString = String.format(Locale.CHINA, "%,d", gold);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString spannableString = new SpannableString(goldString);
        // Only the number gets the secondary theme color; the leading "=" and the unit string keep
        // the default text color.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(ColorIds.theme_color_secondary)), 0, goldString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("=").append(spannableString).append(getString(StringIds.gold_seed));
        tvGoldCount.setText(builder);
    }

    private AlertDialog.Builder createConfirmDialog(String title, int iconId) {
        // 16dp is converted to pixels and used as padding above and below the icon.
        int padding = (int) DensityUtils3.dpToPx(getActivity(), 16.0f);
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(iconId);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setPadding(0, padding, 0, padding);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Returns the builder so each caller can add its own buttons and call show().
        return new AlertDialog.Builder(getActivity()).setTitle(title).setView(imageView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2301 with RESULT_OK also re-reads the balance, the same as a successful
        // BiliPay callback.
        if (requestCode == 2301 && resultCode == Activity.RESULT_OK) {
            refreshBpBalance();
        }
    }

    private void refreshBpBalance() {
        // Unlike loadExchangeInfo, this refresh shows no loading state and ignores errors, so the
        // old balance stays on screen.
        LiveApiClient.getInstance().getBuyGoldInit(new ApiCallback<NorraRiaBuyGoldInit>() {
            @Override
            public void onSuccess(@Nullable NorraRiaBuyGoldInit data) {
                if (data != null) {
                    updateBpRemaining(data);
                }
            }

            @Override
            public void onError(Throwable t) {
            }

            @Override
            public boolean isCancel() {
                return activityDie();
            }
        });
    }

    @Override
    protected void setUserVisibleCompat(boolean isVisibleToUser) {
        super.setUserVisibleCompat(isVisibleToUser);
        // Hides the keyboard when the fragment stops being visible to the user.
        if (!isVisibleToUser) {
            hideKeyboard();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Also hides it on pause, so the keyboard does not stay open over whatever comes next.
        hideKeyboard();
    }

    private void hideKeyboard() {
        // Returns early while detached, because getActivity() is null then.
        if (getActivity() == null) {
            return;
        }
        // The keyboard is closed through the window token of whichever view has focus; with
        // nothing focused, nothing is done.
        View currentFocusView = getActivity().getCurrentFocus();
        if (currentFocusView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocusView.getWindowToken(), 0);
        }
    }

}
