/*
 * Runs a full-screen purchase dialog: the user picks a pay method, the dialog checks whether the
 * game is already bought, opens payment, then polls the order until download links appear or the
 * retries run out. payState moves from 0 (choosing) to 1 (paying), then to 2 (success) or 4
 * (error). Each state change redraws a result view that is inflated lazily from a ViewStub.
 * Polling only runs while the host LifecycleOwner is resumed. show registers the dialog as an
 * observer, onResume posts message 0 to PayHandler, and pollOrderStatus hands each reply to
 * PayStatusCallback, which reschedules, succeeds or fails. PayLinksCallback, PayStatusCallback and
 * PayHandler all reach the dialog through weak references, and dismiss clears every pending
 * handler message.
 */
package com.bilibili.biligame.ui.pay;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ApiServiceFactory;
import app.player.AppResources6;
import app.player.ExceptionLogger;
import app.player.GameNavigator;
import app.player.GameStatusUtils;
import app.player.ListUtils;
import app.player.NetworkMonitor;
import app.player.ThemeUtils;
import app.player.ToastHelper;

import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameApiService;
import com.bilibili.biligame.api.BiligameHotGame;
import com.bilibili.biligame.helper.ErrorMessages;
import com.bilibili.biligame.helper.GameConfigHelper;
import com.bilibili.biligame.helper.GameDownloadManager;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.lang.ref.WeakReference;
import java.util.Map;

import tv.danmaku.bili.widget.BaseDialog;

public class PayDialog extends BaseDialog<PayDialog> implements LifecycleObserver, View.OnClickListener {
    private String gameTitle;
    private int gameId;
    private int discount;
    private double discountPrice;
    private double price;
    /**
     * Retry budget read from GameConfigHelper; remainingRetries is reset to this value on pause
     * and whenever payment restarts.
     */
    private int initialRetries;
    /**
     * Delay, in milliseconds, between a failed poll and the next one, passed to
     * sendEmptyMessageDelayed.
     */
    private int retryDelay;
    /**
     * pollOrderStatus returns early while this is false, so a leftover message 0 cannot start a
     * request after onPause or restartPayment has stopped polling.
     */
    private boolean polling = false;
    //0表示初始状态，1表示支付中,2表示支付成功,4表示支付失败
    private int payState = 0;
    private BiligameApiService apiService;

    //选择支付页面
    private View chooseView;
    private CheckedTextView aliPayTab;
    private CheckedTextView weChatTab;

    /**
     * Optional; every use checks it for null, so the dialog also works without a listener.
     */
    private PayCallback payCallback;
    /**
     * Created in createView; message 0 triggers a poll and message 1 advances the paying title.
     */
    private Handler handler;

    /**
     * Decremented once per poll request and compared with 0 by PayStatusCallback to decide between
     * retrying and showing the error.
     */
    private int remainingRetries;
    /**
     * Set only when the context is a LifecycleOwner; without it, show registers no observer and
     * onResume is never triggered by the host.
     */
    private LifecycleOwner lifecycle;
    /**
     * Present only with the BiligameHotGame constructor; needed to mark the purchase and start the
     * download after success.
     */
    private BiligameHotGame game;

    //支付状态页面
    private View progressView;
    /**
     * Null until ensureResultView inflates the stub; after that it is reused for the paying,
     * success and error states.
     */
    private View resultView;
    private ImageView resultIcon;
    private TextView resultTitle;
    private TextView resultContent;
    private TextView resultAgainButton;

    /**
     * Outside touches cannot close the dialog, and width and height scale to the full screen.
     */
    private PayDialog(Context context, boolean managerListener) {
        super(context, managerListener);
        setCanceledOnTouchOutside(false);
        widthScale(1.0F);
        heightScale(1.0F);
    }

    public PayDialog(Context context, String gameTitle, int gameId, double price, double discountPrice, int discount) {
        this(context, true);
        this.gameTitle = gameTitle;
        this.gameId = gameId;
        this.price = price;
        this.discountPrice = discountPrice;
        this.discount = discount;
        if (context instanceof LifecycleOwner) {
            lifecycle = (LifecycleOwner) context;
        }
        // Both retry settings are read once at construction, so later config changes do not affect
        // a dialog that is already open.
        initialRetries = GameConfigHelper.getPayDelayCount(context);
        retryDelay = GameConfigHelper.getPayDelayDuration(context);
        remainingRetries = initialRetries;
    }

    public PayDialog(Context context, BiligameHotGame game) {
        // Reuses the detailed constructor, then keeps the game object for the download step after
        // purchase.
        this(context, GameStatusUtils.getDisplayTitle(game), game.gameBaseId, game.price, game.discountPrice, game.discount);
        this.game = game;
    }

    public void setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    @Override
    public View createView() {
        // The handler is created together with the view, so messages can only be posted after
        // createView has run.
        handler = new PayHandler(this);
        return LayoutInflater.from(getContext()).inflate(AppResources6.LayoutIds.biligame_pay_dialog, container, false);
    }

    @Override
    public void onViewCreated(View rootView) {
        super.onViewCreated(rootView);
        bindChooseView();
    }

    @Override
    public void show() {
        super.show();
        // Registering on show and unregistering on dismiss keeps the host's resume and pause
        // events from driving a closed dialog.
        if (lifecycle != null) {
            lifecycle.getLifecycle().addObserver(this);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (lifecycle != null) {
            lifecycle.getLifecycle().removeObserver(this);
        }
        if (handler != null) {
            // Passing null removes every pending poll and title message, so neither runs once the
            // dialog is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // Starts polling only in the paying state and only once; for example, after restartPayment
        // sets payState to 1 and the host resumes, message 0 is posted immediately.
        if (payState == 1 && !polling) {
            polling = true;
            handler.sendEmptyMessage(0);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Stops polling and restores the full retry count, so time spent paused does not use up
        // retries; with 5 retries and 2 used, a pause resets the count to 5.
        if (payState == 1 && polling) {
            handler.removeMessages(0);
            polling = false;
            remainingRetries = initialRetries;
        }
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onClick(View v) {
        if (!ListUtils.allowCall()) {
            return;
        }
        int id = v.getId();
        if (id == AppResources6.IdRes2.btn_pay) {
            // Disabling the button blocks a second startPay while the link check is running;
            // startPay enables it again only when it is offline.
            v.setEnabled(false);
            startPay();
        } else if (id == AppResources6.IdRes2.view_empty || id == AppResources6.IdRes2.iv_close) {
            cancel();
        } else if (id == AppResources6.IdRes2.ctv_ali_pay) {
            aliPayTab.setChecked(true);
            weChatTab.setChecked(false);
            aliPayTab.setCompoundDrawablesWithIntrinsicBounds(AppResources6.DrawableRes2.biligame_pay_alipay, 0, AppResources6.DrawableRes2.biligame_pay_select, 0);
            weChatTab.setCompoundDrawablesWithIntrinsicBounds(AppResources6.DrawableRes2.biligame_pay_wechat, 0, 0, 0);
        } else if (id == AppResources6.IdRes2.ctv_we_chat) {
            aliPayTab.setChecked(false);
            weChatTab.setChecked(true);
            aliPayTab.setCompoundDrawablesWithIntrinsicBounds(AppResources6.DrawableRes2.biligame_pay_alipay, 0, 0, 0);
            weChatTab.setCompoundDrawablesWithIntrinsicBounds(AppResources6.DrawableRes2.biligame_pay_wechat, 0, AppResources6.DrawableRes2.biligame_pay_select, 0);
        } else if (id == AppResources6.IdRes2.iv_dialog_close) {
            // Closing during the paying state does not dismiss; it switches to the error view and
            // reports failure through payCallback.
            if (payState == 1) {
                showError();
            } else {
                // Closing after success marks the game as purchased and hands it to
                // GameDownloadManager before the dialog goes away.
                if (payState == 2) {
                    Activity activity = ThemeUtils.getActivity(getContext());
                    if (game != null && activity != null) {
                        game.purchased = true;
                        GameDownloadManager.getInstance(activity).handleClickDownload(activity, game);
                    }
                }
                dismiss();
            }
        } else if (id == AppResources6.IdRes2.tv_dialog_again) {
            // In the success state this button reads "got it" and acts like the close button; in
            // every other state it starts payment again.
            if (payState == 2) {
                Activity activity = ThemeUtils.getActivity(getContext());
                if (game != null && activity != null) {
                    game.purchased = true;
                    GameDownloadManager.getInstance(activity).handleClickDownload(activity, game);
                }
                dismiss();
            } else {
                v.setEnabled(false);
                startPay();
            }
        }
    }

    private void bindChooseView() {
        // Resets to the choosing state and rewires every choose-view control, enabling the pay
        // button again.
        payState = 0;
        if (resultView != null) {
            resultView.setVisibility(View.VISIBLE);
        }
        chooseView = dialogView.findViewById(AppResources6.IdRes2.ll_choose);
        TextView gameNameView = chooseView.findViewById(AppResources6.IdRes2.tv_game_name);
        gameNameView.setText(getContext().getString(AppResources6.StringIds.biligame_pay_game_title, gameTitle));
        TextView priceView = chooseView.findViewById(AppResources6.IdRes2.tv_game_price);
        // The price shown, like the amount on the pay button, is discountPrice, not price.
        priceView.setText(getContext().getString(AppResources6.StringIds.biligame_pay_price_format, String.valueOf(discountPrice)));
        aliPayTab = chooseView.findViewById(AppResources6.IdRes2.ctv_ali_pay);
        // The Ali tab starts checked; restartPayment reads only aliPayTab.isChecked() to pick the
        // channel value it passes on.
        aliPayTab.setChecked(true);
        aliPayTab.setOnClickListener(this);
        weChatTab = chooseView.findViewById(AppResources6.IdRes2.ctv_we_chat);
        weChatTab.setChecked(false);
        weChatTab.setOnClickListener(this);
        Button payButton = chooseView.findViewById(AppResources6.IdRes2.btn_pay);
        payButton.setText(getContext().getString(AppResources6.StringIds.biligame_pay_btn_text, String.valueOf(discountPrice)));
        payButton.setOnClickListener(this);
        payButton.setEnabled(true);
        View emptyView = chooseView.findViewById(AppResources6.IdRes2.view_empty);
        emptyView.setOnClickListener(this);
        View closeView = chooseView.findViewById(AppResources6.IdRes2.iv_close);
        closeView.setOnClickListener(this);
        progressView = dialogView.findViewById(AppResources6.IdRes2.progress_bar);
    }

    /**
     * Switches to the paying state before showResultTitle runs, because that method checks
     * payState to decide whether to animate.
     */
    private void showPaying() {
        payState = 1;
        ensureResultView();
        // Paying and success share one margin dimension; the error view uses a different one.
        setDialogMargin(getContext().getResources().getDimensionPixelOffset(AppResources6.DimenIds.biligame_pay_dialog_margin_lr));
        chooseView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        resultIcon.setImageResource(AppResources6.DrawableRes2.biligame_paying);
        showResultTitle(AppResources6.StringIds.biligame_pay_paying_title);
        resultContent.setText(AppResources6.StringIds.biligame_pay_paying_content);
        resultAgainButton.setVisibility(View.GONE);
    }

    private void showSuccess(Map<String, String> data) {
        payState = 2;
        chooseView.setVisibility(View.GONE);
        ensureResultView();
        setDialogMargin(getContext().getResources().getDimensionPixelOffset(AppResources6.DimenIds.biligame_pay_dialog_margin_lr));
        resultView.setVisibility(View.VISIBLE);
        resultIcon.setImageResource(AppResources6.DrawableRes2.biligame_tv_success);
        showResultTitle(AppResources6.StringIds.biligame_pay_success_title);
        // A configured "pay_success_tips" message is preferred, and an empty value falls back to
        // the string resource.
        String tips = ErrorMessages.getInstance(getContext()).getMessageOrFallback("pay_success_tips", "");
        if (!TextUtils.isEmpty(tips)) {
            resultContent.setText(tips);
        } else {
            resultContent.setText(AppResources6.StringIds.biligame_pay_success_content);
        }
        resultAgainButton.setVisibility(View.VISIBLE);
        resultAgainButton.setText(AppResources6.StringIds.biligame_pay_got_it);

        // Both the listener and the game's link fields are updated only when there is data and a
        // listener, so without a payCallback the game keeps its old links.
        if (payCallback != null && data != null) {
            String linkTencent = data.get("tencent_link");
            String linkAli = data.get("ali_link");
            payCallback.onPaySuccess(gameId, linkTencent, linkAli);
            if (game != null) {
                game.downloadLink = linkTencent;
                game.downloadLink2 = linkAli;
            }
        }
    }

    /**
     * Reached from the close button while paying or after the last poll fails; it hides the retry
     * button and reports failure once per call.
     */
    private void showError() {
        payState = 4;
        chooseView.setVisibility(View.GONE);
        ensureResultView();
        setDialogMargin(getContext().getResources().getDimensionPixelOffset(AppResources6.DimenIds.biligame_pay_dialog_margin_lr_error));
        resultView.setVisibility(View.VISIBLE);
        resultIcon.setImageResource(AppResources6.DrawableRes2.biligame_pay_error);
        showResultTitle(AppResources6.StringIds.biligame_pay_error_title);
        resultContent.setText(AppResources6.StringIds.biligame_pay_error_content);
        resultAgainButton.setVisibility(View.GONE);

        if (payCallback != null) {
            payCallback.onPayFailed(gameId);
        }
    }

    /**
     * A ViewStub can be inflated only once, so the null check on resultView keeps later calls on
     * the inflated view.
     */
    private void ensureResultView() {
        if (resultView == null) {
            resultView = ((ViewStub) dialogView.findViewById(AppResources6.IdRes2.vs_dialog)).inflate();
            resultIcon = resultView.findViewById(AppResources6.IdRes2.iv_dialog_icon);

            View resultCloseButton = resultView.findViewById(AppResources6.IdRes2.iv_dialog_close);
            resultCloseButton.setOnClickListener(this);

            resultTitle = resultView.findViewById(AppResources6.IdRes2.tv_dialog_title);
            resultContent = resultView.findViewById(AppResources6.IdRes2.tv_dialog_content);
            resultAgainButton = resultView.findViewById(AppResources6.IdRes2.tv_dialog_again);
            resultAgainButton.setOnClickListener(this);

        }
        // Re-enabled on every call because onClick disables the button before startPay.
        resultAgainButton.setEnabled(true);
    }

    /**
     * While paying, this fixes the title width to the measured width of the title plus "...", so
     * adding dots does not resize the layout. It then appends one dot per tick and resets once the
     * text would exceed that length; a title "Paying" runs "Paying.", "Paying..", "Paying...",
     * then back to "Paying".
     */
    private void showResultTitle(@StringRes int resId) {
        if (payState == 1) {
            // while paying, the title grows one dot per second
            String title = getContext().getString(resId);
            ViewGroup.LayoutParams layoutParams = resultTitle.getLayoutParams();
            if (layoutParams.width <= 0) {
                layoutParams.width = (int) resultTitle.getPaint().measureText(title + "...");
            }
            if (resultTitle.getText().length() < title.length() + "...".length()) {
                resultTitle.append(".");
            } else {
                resultTitle.setText(title);
            }
            // Reschedules itself through message 1, so the dots keep cycling until a non-paying
            // state calls this method and removes message 1.
            handler.sendEmptyMessageDelayed(1, 1000);
        } else {
            handler.removeMessages(1);
            resultTitle.setText(resId);
            ViewGroup.LayoutParams layoutParams = resultTitle.getLayoutParams();
            // Width goes back to WRAP_CONTENT only if the paying branch fixed it, so static titles
            // size to their own text.
            if (layoutParams.width > 0) {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                resultTitle.setLayoutParams(layoutParams);
            }
        }
    }

    private void setDialogMargin(int margin) {
        // Makes sure the result view exists first, because callers may set the margin before the
        // stub is inflated.
        ensureResultView();
        View resultMainView = resultView.findViewById(AppResources6.IdRes2.dialog_main);
        ViewGroup.LayoutParams layoutParams = resultMainView.getLayoutParams();
        // The margins are applied only when the parent gives MarginLayoutParams; otherwise the
        // call changes nothing.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = margin;
            ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = margin;
            resultMainView.setLayoutParams(layoutParams);
        }
    }

    public BiligameApiService getApiService() {
        // Created on first use and cached for both the link check and the polling.
        if (apiService == null) {
            apiService = ApiServiceFactory.createService(BiligameApiService.class);
        }
        return apiService;
    }

    private void pollOrderStatus() {
        if (!polling) {
            return;
        }
        // The count drops before the request, so with initialRetries 3 the polls leave 2, then 1,
        // then 0; the third failure shows the error, for three requests in all.
        remainingRetries--;
        getApiService().getGameDownloadLinks(gameId).enqueue(new PayStatusCallback(this));
    }

    private void startPay() {
        // When offline, the pay button is re-enabled and the choose view stays visible, so the
        // user can try again.
        if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
            ToastHelper.showShort(getContext(), AppResources6.StringIds.biligame_network_none);
            Button payButton = chooseView.findViewById(AppResources6.IdRes2.btn_pay);
            payButton.setEnabled(true);
            return;
        }
        chooseView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        // The same links endpoint as polling is asked first; links that are already present mean
        // the game was bought earlier.
        getApiService().getGameDownloadLinks(gameId).enqueue(new PayLinksCallback(this));
    }

    /**
     * Reports the existing links as a success, then dismisses without showing the success view or
     * marking the game purchased.
     */
    private void showAlreadyPaid(Map<String, String> data) {
        progressView.setVisibility(View.VISIBLE);
        ToastHelper.showShort(getContext(), AppResources6.StringIds.biligame_pay_already_paid);
        if (payCallback != null && data != null) {
            String linkTencent = data.get("tencent_link");
            String linkAli = data.get("ali_link");
            payCallback.onPaySuccess(gameId, linkTencent, linkAli);
        }
        dismiss();
    }

    private void restartPayment() {
        progressView.setVisibility(View.GONE);
        // Resets the retries and clears polling before showPaying, so the next onResume starts a
        // full new polling round.
        remainingRetries = initialRetries;
        polling = false;
        showPaying();
        // The checked tab picks the channel value; the other prices and discount are passed as
        // given to the constructor.
        GameNavigator.openPayment(getContext(), gameId, discountPrice, price, discount, aliPayTab.isChecked() ? 18 : 17);
    }

    private void updateCloseButton() {
        if (resultView != null) {
            View closeButton = resultView.findViewById(AppResources6.IdRes2.iv_dialog_close);
            if (closeButton != null) {
                // The close button is shown once fewer than 3 retries remain; with initialRetries
                // 5, it stays hidden until the third failed poll leaves 2.
                closeButton.setVisibility(remainingRetries < 3 ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    public interface PayCallback {
        void onPaySuccess(int gameId, String downloadLink, String aliDownLink);

        void onPayFailed(int gameId);
    }

    /**
     * Handles the pre-payment link check; the weak reference keeps a pending request from holding
     * a closed dialog in memory.
     */
    private static class PayLinksCallback extends OkRetroGeneralCallback {
        WeakReference<PayDialog> dialogRef;

        private PayLinksCallback(PayDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onSuccess(Object result) {
            handleLinks((BiligameApiResponse) result);
        }

        public void handleLinks(final BiligameApiResponse<Map<String, String>> response) {
            try {
                PayDialog dialog = dialogRef.get();
                if (dialog == null) {
                    return;
                }
                // Only a successful reply with non-empty data counts as already paid; a null,
                // failed or empty reply goes on to payment.
                if (response != null && response.isSuccess() && response.data != null && !response.data.isEmpty()) {
                    dialog.showAlreadyPaid(response.data);
                } else {
                    dialog.restartPayment();
                }
            } catch (final Throwable t) {
                ExceptionLogger.logError("", "onSuccess", t);
            }
        }

        @Override
        public void onError(final Throwable t) {
            try {
                PayDialog dialog = dialogRef.get();
                if (dialog != null) {
                    // A network error on the check also proceeds to payment instead of stopping
                    // the flow.
                    dialog.restartPayment();
                }
            } catch (final Throwable t2) {
                ExceptionLogger.logError("", "onError", t2);
            }
        }
    }

    private static class PayStatusCallback extends OkRetroGeneralCallback {
        WeakReference<PayDialog> dialogRef;

        private PayStatusCallback(PayDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onSuccess(Object result) {
            handlePollResponse((BiligameApiResponse) result);
        }

        /**
         * Non-empty data means the order went through; any other reply either waits retryDelay and
         * posts message 0 again, or shows the error once remainingRetries reaches 0.
         */
        public void handlePollResponse(final BiligameApiResponse<Map<String, String>> response) {
            try {
                PayDialog dialog = dialogRef.get();
                if (dialog == null) {
                    return;
                }
                if (response != null && response.isSuccess() && response.data != null && !response.data.isEmpty()) {
                    dialog.showSuccess(response.data);
                } else {
                    if (dialog.remainingRetries > 0) {
                        dialog.updateCloseButton();
                        dialog.handler.sendEmptyMessageDelayed(0, dialog.retryDelay);
                    } else {
                        dialog.showError();
                    }
                }
            } catch (final Throwable t) {
                ExceptionLogger.logError("", "onSuccess", t);
            }
        }

        @Override
        public void onError(final Throwable t) {
            // A transport failure uses the same retry budget and delay as an empty reply.
            try {
                PayDialog dialog = dialogRef.get();
                if (dialog != null) {
                    if (dialog.remainingRetries > 0) {
                        dialog.updateCloseButton();
                        dialog.handler.sendEmptyMessageDelayed(0, dialog.retryDelay);
                    } else {
                        dialog.showError();
                    }
                }
            } catch (final Throwable t2) {
                ExceptionLogger.logError("", "onError", t2);
            }
        }
    }

    /**
     * Static with a weak reference, so messages still queued cannot keep a dismissed dialog alive.
     */
    private static class PayHandler extends Handler {
        WeakReference<PayDialog> dialogRef;

        private PayHandler(PayDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            PayDialog dialog = dialogRef.get();
            if (dialog == null) {
                return;
            }
            // 0: poll the order status, 1: advance the paying title
            switch (msg.what) {
                case 0:
                    dialog.pollOrderStatus();
                    break;
                case 1:
                    dialog.showResultTitle(AppResources6.StringIds.biligame_pay_paying_title);
                    break;
            }
        }
    }
}
