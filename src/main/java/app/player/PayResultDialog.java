/*
 * Dialog reporting the result of a VIP card or song purchase. The constructor fixes success as
 * either a card or a sold audio being present; onCreate inflates the layout, shows success-only or
 * failure-only views, picks the headline and, for non-song purchases, fetches user info to show
 * the expiry date. The user-info subscription is cancelled when the dialog leaves the window, and
 * button clicks go to an optional PayResultListener.
 */
package app.player;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.utils.TimeFormatUtils;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.business.PaymentPage;

import rx.Subscription;

/**
 * 购买vip／购买歌曲结果提示弹框
 */
public class PayResultDialog extends Dialog implements View.OnClickListener {

    private TextView stateText;

    private TextView confirmButton;

    private TextView checkRightsText;

    private ImageView stateImage;

    private TextView orderIdText;

    private TextView uidText;

    private TextView expiryText;

    private TextView tipText;

    private PayResultListener resultListener;

    private PaymentPage.Card card;

    private PaymentPage.SoldAudio soldAudio;

    private String orderId;

    private boolean paySuccess;

    private Subscription userInfoSubscription;

    public PayResultDialog(@NonNull Context context, PaymentPage.Card card, PaymentPage.SoldAudio audio, String orderId) {
        super(context, AppResources4.StyleRes.MusicPayResultDialogStyle);
        this.card = card;
        this.soldAudio = audio;
        this.orderId = orderId;
        // Example: card and audio both null gives the failure layout with order id, uid and tip
        // shown.
        paySuccess = card != null || audio != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = LayoutInflater.from(getContext()).inflate(AppResources4.LayoutRes2.music_layout_pay_result_dialog, null);
        setContentView(root);
        stateText = root.findViewById(AppResources4.IdRes2.pay_state_text);
        confirmButton = root.findViewById(AppResources4.IdRes2.confirm_btn);
        checkRightsText = root.findViewById(AppResources4.IdRes2.check_rights);
        expiryText = root.findViewById(AppResources4.IdRes2.expiry_day);
        orderIdText = root.findViewById(AppResources4.IdRes2.order_id_text);
        uidText = root.findViewById(AppResources4.IdRes2.uid_text);
        tipText = root.findViewById(AppResources4.IdRes2.tip_text);
        stateImage = root.findViewById(AppResources4.IdRes2.pay_state_img);

        checkRightsText.setVisibility(paySuccess ? View.VISIBLE : View.GONE);
        expiryText.setVisibility(paySuccess ? View.VISIBLE : View.GONE);
        orderIdText.setVisibility(paySuccess ? View.GONE : View.VISIBLE);
        uidText.setVisibility(paySuccess ? View.GONE : View.VISIBLE);
        tipText.setVisibility(paySuccess ? View.GONE : View.VISIBLE);

        stateImage.setImageResource(paySuccess ? AppResources4.DrawableRes2.music_icon_pay_success : AppResources4.DrawableRes2.music_icon_pay_fail);
        // Headline precedence: a sold song first, then the card (formatted with its name), else
        // the failure text.
        if (soldAudio != null) {
            stateText.setText(getContext().getString(AppResources4.StringRes2.music_pay_song_success));
        } else if (card != null) {
            stateText.setText(getContext().getString(AppResources4.StringRes2.music_pay_vip_success, card.name));
        } else {
            stateText.setText(getContext().getString(AppResources4.StringRes2.music_pay_fial));
        }
        // An empty order id leaves the order text as the layout defines it.
        if (!TextUtils.isEmpty(orderId)) {
            orderIdText.setText(getContext().getString(AppResources4.StringRes2.music_pay_order, orderId));
        }
        // The account mid is concatenated with an empty string to pass it as a string format
        // argument.
        uidText.setText(getContext().getString(AppResources4.StringRes2.music_pay_uid, MusicContext.ensureTracker().createRouter().getAccountService().getMid() + ""));

        // Song purchases never show an expiry; otherwise user info is fetched asynchronously.
        if (soldAudio != null) {
            expiryText.setVisibility(View.GONE);
        } else {
            userInfoSubscription = new UserRepository2().getUserInfo()
                    .observeOn(RxSchedulers.mainThreadScheduler())
                    .subscribe(userInfo -> {
                        // On failure or with no mvpInfos the text is left untouched, so on success
                        // expiry keeps the visibility set earlier.
                        if (!paySuccess || userInfo == null || userInfo.mvpInfos == null || userInfo.mvpInfos.size() == 0)
                            return;
                        expiryText.setVisibility(View.VISIBLE);
                        // expireDate is multiplied by 1000 (seconds to milliseconds) before
                        // formatting; only the first mvpInfos entry is used.
                        expiryText.setText(getContext().getString(AppResources4.StringRes2.music_pay_expire_date,
                                TimeFormatUtils.formatWithPattern(userInfo.mvpInfos.get(0).expireDate * 1000L, "yyyy-MM-dd")));
                    }, RxErrorAction.createWithTag("PlayResult getUserInfo"));
        }
        // Overrides the earlier success-based visibility: the rights link appears only when a card
        // is present, so a song purchase hides it.
        checkRightsText.setVisibility(card != null ? View.VISIBLE : View.GONE);
        checkRightsText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (userInfoSubscription != null && !userInfoSubscription.isUnsubscribed()) {
            userInfoSubscription.unsubscribe();
        }
    }

    /**
     * A listener set on the returned dialog still applies, because onClick reads resultListener at
     * click time.
     */
    public static PayResultDialog showPayResult(Context context, PaymentPage.Card card, PaymentPage.SoldAudio audio, String orderId) {
        PayResultDialog dialog = new PayResultDialog(context, card, audio, orderId);
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, clicks do nothing and the dialog is not dismissed here.
        if (resultListener == null) {
            return;
        }
        if (v == checkRightsText) {
            resultListener.onCheckRights();
        } else if (v == confirmButton) {
            resultListener.onConfirm();
        }
    }

    public void setResultListener(PayResultListener listener) {
        this.resultListener = listener;
    }

    public interface PayResultListener {
        void onConfirm();

        void onCheckRights();
    }
}
