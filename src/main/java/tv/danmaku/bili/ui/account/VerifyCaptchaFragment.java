/*
 * Runs the SMS-captcha step of phone verification: it shows the phone number, lets the user type
 * the code, resend it after a countdown, and submit it through the host activity, which must be a
 * BaseAccountVerifyActivity because every method casts getActivity() to it. Resend goes out
 * through host.requestCaptcha, and its outcome comes back as a ViewState on the otto bus, which
 * restarts the countdown or shows an error. Submission goes through host.requestCaptchaAsync, and
 * on success the captcha is stored on the host and SetPasswordFragment is pushed. The remaining
 * countdown lives in a static field, so it carries over when the view or fragment is recreated.
 */
package tv.danmaku.bili.ui.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.player.AnimationComposer;
import app.player.AppResources15;
import tv.danmaku.bili.ui.EventBusFragment;
import app.player.ShakeConfig;
import com.squareup.otto.Subscribe;
import app.player.ToastHelper;

import com.bilibili.lib.account.AccountException;
import com.bilibili.lib.passport.BiliPassportException;
import com.bilibili.umeng.UmengEventReporter;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.android.util.LegacyLogger;
import tv.danmaku.bili.ui.ActivityRouter;
import tv.danmaku.bili.ui.MyInfoRefreshLoader;
import tv.danmaku.bili.ui.ViewState;
import tv.danmaku.bili.utils.LoginHelper;

public class VerifyCaptchaFragment extends EventBusFragment implements TextWatcher {

    /**
     * Remaining resend lockout in milliseconds, shared by all instances because it is static. Each
     * tick writes the time left, finishing sets it to 0, and a successful resend sets it back to
     * 60000, so a new fragment with time left resumes where the last one stopped.
     */
    static long countdownMillis = 60000;

    private TextView tipsView;
    private EditText captchaInput;
    private TextView resendView;
    private Button nextButton;
    private TextView phoneNumberView;
    private CountDownTimer countDownTimer;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(AppResources15.layout.bili_app_fragment_account_verify_phone, container, false);
        tipsView = (TextView) root.findViewById(AppResources15.id.tips);
        phoneNumberView = (TextView) root.findViewById(AppResources15.id.phone_number);
        captchaInput = (EditText) root.findViewById(AppResources15.id.edit);
        resendView = (TextView) root.findViewById(AppResources15.id.resend);
        resendView.setOnClickListener(v -> resendCaptcha());
        nextButton = (Button) root.findViewById(AppResources15.id.next_step);
        nextButton.setOnClickListener(v -> submitCaptcha());
        return root;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resumes from the stored value rather than a full minute: if 23000 ms were left when the
        // view went away, the timer restarts at 23000 and shows 23. At 0 the resend link is shown
        // enabled at once.
        if (countdownMillis > 0) {
            startCountDownTimer();
            showCountDown();
        } else {
            showResendIdle();
        }
        initPhoneInput();
        BaseAccountVerifyActivity host = (BaseAccountVerifyActivity) getActivity();
        // page type 1: register, 2: forgotten password
        if (host.getPageType() == 1) {
            UmengEventReporter.reportEvent(getApplicationContext(), "register_phone_captcha_show");
            ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.REGISTER_CAPTCHA_SHOW));
        } else if (host.getPageType() == 2) {
            UmengEventReporter.reportEvent(getApplicationContext(), "login_forgetpassword_phone_captcha_show");
            ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.FORGET_PASSWORD_CAPTCHA_SHOW));
        }
    }

    private void initPhoneInput() {
        BaseAccountVerifyActivity host = (BaseAccountVerifyActivity) getActivity();
        captchaInput.addTextChangedListener(this);
        CountryCode selectedItem = host.getSelectedCountry();
        String value = host.getPhoneNumber();
        // Page type 2 (forgotten password) shows the number as stored; the other types prefix "+"
        // and the country id, so countryId 86 and number 5550100 display as "+865550100".
        if (host.getPageType() != 2) {
            value = "+" + selectedItem.countryId + value;
        }
        phoneNumberView.setText(value);
        host.setToolbarTitle(AppResources15.string.verify_phone_number);
        tipsView.setText(getCaptchaHintRes());
        captchaInput.requestFocus();
    }


    /**
     * Renders the message in red by wrapping it in a font tag for Html.fromHtml; a null view is
     * ignored.
     */
    public void showErrorText(TextView view, CharSequence errorMessage) {
        if (view != null) {
            view.setText(Html.fromHtml("<font color=\"#ff0000\">" + errorMessage + "</font>"));
        }
    }

    /**
     * An enabled state means a new captcha was sent: the hint is restored and the countdown is
     * reset to 60000 before showCountDown and startCountDownTimer, because both read the field. A
     * disabled state puts its text in the tips view in red.
     */
    @Subscribe
    public void onReceiveObtainCaptchaEvent(ViewState viewState) {
        if (viewState == null)
            return;
        if (viewState.getEnabled()) {
            if (tipsView != null)
                tipsView.setText(getCaptchaHintRes());
            countdownMillis = 60000;
            showCountDown();
            startCountDownTimer();
        } else {
            String errorMessage = viewState.getText();
            showErrorText(tipsView, errorMessage);
        }
    }


    /**
     * Page type 2 gets the reset-password hint; type 1 and any other value get the register hint.
     */
    int getCaptchaHintRes() {
        final int itemId;
        switch (((BaseAccountVerifyActivity) getActivity()).getPageType()) {
            case 1:
                itemId = AppResources15.string.register_verify_captcha_hint;
                break;
            case 2:
                itemId = AppResources15.string.resetpass_verify_captcha_hint;
                break;
            default:
                itemId = AppResources15.string.register_verify_captcha_hint;
        }
        return itemId;
    }

    /**
     * Locks the resend link and shows whole seconds by integer division, so 59400 ms displays as
     * 59.
     */
    void showCountDown() {
        setResendEnabled(false);
        setResendText(getString(AppResources15.string.resend_count_down, countdownMillis / 1000));
    }

    /**
     * The label is only set when a Context is available, but the link is re-enabled either way.
     */
    void showResendIdle() {
        Context context = getContext();
        if (context != null) {
            setResendText(context.getString(AppResources15.string.resend_captcha));
        }
        setResendEnabled(true);
    }

    /**
     * Reports a retry event for the page type, then asks the host to send a new code to the same
     * number. Clearing the input fires afterTextChanged, which disables the next button. The
     * countdown does not restart here; it restarts only when onReceiveObtainCaptchaEvent gets an
     * enabled state.
     */
    private void resendCaptcha() {
        BaseAccountVerifyActivity host = (BaseAccountVerifyActivity) getActivity();

        if (host.getPageType() == 1) {
            UmengEventReporter.reportEvent(getApplicationContext(), "register_phone_captcha_tryagain");
            ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.REGISTER_CAPTCHA_RETRY, null, null));
        } else if (host.getPageType() == 2) {
            UmengEventReporter.reportEvent(getApplicationContext(), "login_forgetpassword_phone_captcha_tryagain");
            ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.FORGET_PASSWORD_CAPTCHA_RETRY, null, null));
        }
        host.requestCaptcha(host.getPhoneNumber());
        captchaInput.setText("");
    }

    /**
     * The captcha is read before the keyboard is hidden and the progress dialog shown. The result
     * comes back through callback, and the analytics event is reported after the request is handed
     * off.
     */
    private void submitCaptcha() {
        BaseAccountVerifyActivity host = (BaseAccountVerifyActivity) getActivity();
        String captcha = captchaInput.getText().toString();
        host.hideKeyboard();
        host.showProgress(getResources().getString(AppResources15.string.br_verifying));
        host.requestCaptchaAsync(captcha, callback);
        BaseAccountVerifyActivity activity = (BaseAccountVerifyActivity) getActivity();
        if (activity.getPageType() == 1) {
            ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.REGISTER_CAPTCHA_NEXT, null, null));
        } else if (activity.getPageType() == 2) {
            ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.FORGET_PASSWORD_CAPTCHA_NEXT, null, null));
        }
    }

    /**
     * Receives the verification result and always reports that it is not cancelled. Both branches
     * act only while the fragment still has an activity. On failure they hide the progress dialog,
     * show the error and report result "2" with the AccountException code, or -1 for any other
     * exception. On success they report result "1", store the text still in the input as the
     * captcha, and push SetPasswordFragment.
     */
    BaseAccountVerifyActivity.VerifyCallback<Void> callback = new BaseAccountVerifyActivity.VerifyCallback<Void>() {
        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public void onError(Exception e) {
            BaseAccountVerifyActivity host = (BaseAccountVerifyActivity) getActivity();
            if (VerifyCaptchaFragment.this.getActivity() != null) {
                host.hideProgress();
                handleError(e);
                int errorCode = -1;
                if (e instanceof AccountException) {
                    errorCode = ((AccountException) e).code();
                }
                final int page = host.getPageType();
                Map<String, String> map = new HashMap<String, String>();
                map.put("result", "2");
                map.put("errormsg", String.valueOf(errorCode));
                if (page == 1) {
                    UmengEventReporter.reportEventWithAttributes(getApplicationContext(), "register_phone_captcha_check", map);
                } else if (page == 2) {
                    UmengEventReporter.reportEventWithAttributes(getApplicationContext(), "login_forgetpassword_phone_captcha_check", map);
                }
            }
        }

        @Override
        public void onSuccess(Void result) {
            BaseAccountVerifyActivity host = (BaseAccountVerifyActivity) getActivity();
            if (VerifyCaptchaFragment.this.getActivity() != null) {
                final int page = host.getPageType();
                if (page == 1) {
                    UmengEventReporter.reportEventWithAttribute(getApplicationContext(), "register_phone_captcha_check", "result", "1");
                } else if (page == 2) {
                    UmengEventReporter.reportEventWithAttribute(getApplicationContext(), "login_forgetpassword_phone_captcha_check", "result", "1");
                }
                host.hideProgress();
                host.setCaptcha(captchaInput.getText().toString());
                host.pushFragment(new SetPasswordFragment());
            }
        }
    };

    /**
     * Hides the progress dialog, returns RESULT_OK to the caller and closes the host activity when
     * a refresh result is posted on the bus.
     */
    @Subscribe
    public void onRefreshMyInfo(MyInfoRefreshLoader.RefreshResult result) {
        BaseAccountVerifyActivity host = (BaseAccountVerifyActivity) getActivity();
        host.hideProgress();
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Cancels the timer so later ticks do not update views that are gone. countdownMillis keeps
     * its last value for the next view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * Only AccountException errors are written into the tips view. Code -105 also turns the input
     * red and shakes it for 1000 ms. For other codes, a BiliPassportException cause whose own
     * cause is a ConnectException or UnknownHostException is replaced by the network-unavailable
     * message. Any other exception only shows a short toast.
     */
    private void handleError(Exception e) {
        LegacyLogger.warn("VerityCaptchaFragment", "error:" + e);
        String errorMessage;
        if (e instanceof AccountException) {
            switch (((AccountException) e).code()) {
                case -105:
                    errorMessage = LoginHelper.getErrorMessage((AccountException) e, getString(AppResources15.string.operation_fail));
                    setTextColorRes(captchaInput, AppResources15.color.br_red);
                    AnimationComposer.with(new ShakeConfig()).setDuration(1000L).into(captchaInput);
                    break;
                default:
                    errorMessage = LoginHelper.getErrorMessage((AccountException) e, getString(AppResources15.string.operation_fail));
                    Throwable reason = e.getCause();
                    if (reason != null && reason instanceof BiliPassportException) {
                        Throwable caused = reason.getCause();
                        if (caused != null && (caused instanceof ConnectException || caused instanceof UnknownHostException)) {
                            errorMessage = getString(AppResources15.string.br_network_unavailable);
                        }
                    }
            }
            showErrorText(tipsView, errorMessage);
        } else {
            ToastHelper.showShort(getApplicationContext(), AppResources15.string.obtain_failed);
        }
    }

    private void setResendText(String text) {
        if (resendView != null)
            resendView.setText(text);
    }

    private void setResendEnabled(boolean enabled) {
        if (resendView != null)
            resendView.setEnabled(enabled);
    }

    private void setNextEnabled(boolean enabled) {
        if (nextButton != null)
            nextButton.setEnabled(enabled);
    }

    /**
     * A colorRes of 0 is skipped instead of being resolved.
     */
    public void setTextColorRes(TextView view, int colorRes) {
        if (view != null && colorRes != 0)
            view.setTextColor(getResources().getColor(colorRes));
    }


    /**
     * Cancels any running timer first, so only one ever updates the shared field. It counts down
     * from the current countdownMillis in 1000 ms ticks. Each tick stores the remaining time even
     * when the fragment is not added, so progress is kept for the next view. onFinish sets the
     * field to 0, so the next onViewCreated shows the idle state.
     */
    private void startCountDownTimer() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        countDownTimer = new CountDownTimer(countdownMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                countdownMillis = millisUntilFinished;
                if (!isDetached() && isAdded()) {
                    showCountDown();
                }
            }

            @Override
            public void onFinish() {
                countdownMillis = 0;
                if (!isDetached()) {
                    showResendIdle();
                    cancel();
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Resetting the text colour on any edit clears the red that handleError applies for code -105.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        setTextColorRes(captchaInput, AppResources15.color.br_black_light_1);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The next button is enabled only while the input holds at least one character, so an
        // empty captcha cannot be submitted.
        if (s.length() == 0) {
            setNextEnabled(false);
        } else {
            setNextEnabled(true);
        }
    }
}
