/*
 * Runs a modal dialog that redeems a code. Each time it is shown it fetches a verification
 * challenge, a token plus an image URL loaded into the captcha view. Submit sends that token with
 * the two trimmed text fields to the activation endpoint. The dialog then maps the result code to
 * a toast, tells the optional listener, and dismisses itself. verifyCode is written by
 * loadVerifyCode and read by submit, so submitting does nothing until a challenge has arrived.
 * Both network callbacks report themselves canceled once the dialog is no longer showing.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.app.vip.module.VipApiRequests;
import com.bilibili.app.vip.module.VipCouponItemInfo;
import com.bilibili.app.vip.module.VipExchangeVerifyCode;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.opensource.svgaplayer.SVGAImageView;

import tv.danmaku.bili.widget.BaseDialog;

public class ExchangeCouponDialog extends BaseDialog<ExchangeCouponDialog> implements View.OnClickListener {

    private ImageView closeButton;
    private EditText codeEditText;
    private EditText couponEditText;
    private TextView submitButton;
    private ImageView captchaImage;
    private VipExchangeVerifyCode verifyCode;

    private SVGAImageView loadingView;
    private TextView loadingText;
    private ExchangeListener listener;

    /**
     * Private, so instances are created only through showDialog.
     */
    private ExchangeCouponDialog(Context context, ExchangeListener listener) {
        super(context);
        widthScale(0.85f);
        this.listener = listener;
    }

    public static void showDialog(Context context, ExchangeListener listener) {
        ExchangeCouponDialog dialog = new ExchangeCouponDialog(context, listener);
        dialog.show();
    }

    @Override
    public View createView() {
        // onClick dispatches on these ids: image closes, text2 submits and image1 fetches a new
        // captcha.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.bili_app_dialog_exchange_coupon, null, false);
        closeButton = contentView.findViewById(R.id.image);
        closeButton.setOnClickListener(this);
        codeEditText = contentView.findViewById(R.id.editText1);
        couponEditText = contentView.findViewById(R.id.editText2);
        submitButton = contentView.findViewById(R.id.text2);
        submitButton.setOnClickListener(this);
        captchaImage = contentView.findViewById(R.id.image1);
        captchaImage.setOnClickListener(this);
        loadingView = contentView.findViewById(R.id.svgaimage);
        loadingText =   contentView.findViewById(R.id.text3);
        return contentView;
    }

    @Override
    public void setUiBeforeShow() {
        // Touching outside does not dismiss the dialog, and a fresh captcha request starts every
        // time the dialog is about to show.
        setCanceledOnTouchOutside(false);
        loadVerifyCode();
    }

    private void loadVerifyCode() {
        VipApiRequests.fetchRedeemVerifyCode(BiliAccount.getInstance(mContext).getAccessKey(), new ApiCallback<VipExchangeVerifyCode>() {
            @Override
            public void onError(Throwable t) {
                // On failure verifyCode keeps its previous value, which is null on the first load,
                // and submit then stays a no-op.
                ToastUtils.showShort(mContext, mContext.getString(R.string.vip_net_error));
            }

            @Override
            public void onSuccess(@Nullable VipExchangeVerifyCode verifyCode) {
                if (verifyCode != null) {
                    // Each success replaces the stored token, so tapping the captcha image
                    // discards the old token along with its image.
                    ExchangeCouponDialog.this.verifyCode = verifyCode;
                    ImageLoader.getInstance().loadImage(ExchangeCouponDialog.this.verifyCode.url, captchaImage);
                }
            }

            @Override
            public boolean isCanceled() {
                // Reports the request as canceled once the dialog has gone away.
                return !ExchangeCouponDialog.this.isShowing();
            }
        });
    }

    private void submitExchange(String verificationToken, String code, String coupon) {
        VipApiRequests.activateRedeemCode(BiliAccount.getInstance(mContext).getAccessKey(), verificationToken, code, coupon, new OkRetroGeneralCallback() {
            @Override
            public void onSuccess(Object o) {
                // The response is cast to GeneralResponse, and only its code field is read
                // afterwards.
                handleResponse((GeneralResponse<VipCouponItemInfo>) o);
            }

            public void handleResponse(GeneralResponse<VipCouponItemInfo> data) {
                // A null response does nothing, so the loading views stay visible and the dialog
                // stays open.
                if (data != null) {
                    int codeResult = data.code;
                    if (listener != null) {
                        // Only code 0 counts as success; every other code calls onFailure. The
                        // listener is optional.
                        if (codeResult == 0) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure();
                        }
                    }
                    // The result toast is shown first, then the animation is stopped and the
                    // dialog is dismissed.
                    showExchangeResult(codeResult);
                    hideLoading();
                    dismiss();
                }
            }

            @Override
            public void onError(Throwable t) {
                // The throwable's message is appended to the generic failure text. The dialog is
                // dismissed without calling hideLoading.
                ToastUtils.showLong(mContext,
                        mContext.getString(R.string.vip_coupon_exchange_failed) + t.getMessage());
                dismiss();
            }

            @Override
            public boolean isCancel() {
                return !ExchangeCouponDialog.this.isShowing();
            }
        });
    }

    private void showExchangeResult(int resultCode) {
        // Code 0 shows the success string with a display value of 1000. 73300, 73301 and 73302
        // each map to their own error string, and any other code gets the generic failure string.
        // All non-zero cases use 1500.
        if (resultCode == 0) {
            ToastUtils.show(mContext, R.string.vip_coupon_exchange_success, 1000);
        } else if (73300 == resultCode) {
            ToastUtils.show(mContext, R.string.vip_coupon_exchange_error_code, 1500);
        } else if (73301 == resultCode) {
            ToastUtils.show(mContext, R.string.vip_coupon_exchange_error_empty, 1500);
        } else if (73302 == resultCode) {
            ToastUtils.show(mContext, R.string.vip_coupon_exchange_error_used, 1500);
        } else {
            ToastUtils.show(mContext, R.string.vip_coupon_exchange_failed, 1500);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, matching the ids wired up in createView.
        int id = v.getId();
        if (id == R.id.image) {
            dismiss();
        } else if (id == R.id.text2) {
            submit();
        } else if (id == R.id.image1) {
            loadVerifyCode();
        }
    }

    private void submit() {
        // Requires a loaded challenge and three non-empty strings after trimming. For example, a
        // field holding only spaces trims to "" and the tap is ignored without any message.
        if (verifyCode != null) {
            String verificationToken = verifyCode.token;
            String code = codeEditText.getText().toString().trim();
            String coupon = couponEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(verificationToken) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(coupon)) {
                showLoading();
                submitExchange(verificationToken, code, coupon);
            }
        }
    }

    private void showLoading() {
        // INVISIBLE keeps each view's space, so the layout does not resize while the spinner
        // shows. Hiding the close, submit and captcha views stops a second submit or a dismiss
        // during the request.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation();
        loadingText.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.INVISIBLE);
        codeEditText.setVisibility(View.INVISIBLE);
        couponEditText.setVisibility(View.INVISIBLE);
        submitButton.setVisibility(View.INVISIBLE);
        captchaImage.setVisibility(View.INVISIBLE);
    }

    private void hideLoading() {
        // Only the animation is stopped; the views are not restored, because handleResponse
        // dismisses the dialog right afterwards.
        loadingView.stopAnimation();
    }

    public interface ExchangeListener {
        void onSuccess();

        void onFailure();
    }
}
