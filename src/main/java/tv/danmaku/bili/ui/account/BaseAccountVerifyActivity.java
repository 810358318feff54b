/*
 * Base screen for phone verification, where subclasses supply the page type, the title and the
 * obtainCaptcha and verifyCaptcha calls. A fragment calls requestCaptcha, and its outcome comes
 * back through captchaCallback. Success posts an enabled ViewState on the event bus. Errors go
 * through handleError, which either shows the graphic captcha dialog or posts a disabled ViewState
 * carrying a message. The dialog's confirm button resends obtainCaptcha with the typed captcha.
 * The chosen country, phone number and captcha live here, are kept across recreation, and are read
 * by the fragments through the getters.
 */
package tv.danmaku.bili.ui.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import app.player.CaptchaDialog;
import app.player.KeyboardUtils2;
import app.R;
import app.player.ToastHelper;

import com.bilibili.lib.account.AccountException;
import com.bilibili.lib.passport.BiliPassportException;
import com.bilibili.magicasakura.widgets.TintProgressDialog;
import com.bilibili.umeng.UmengEventReporter;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.ui.ActivityRouter;
import tv.danmaku.bili.ui.BaseToolbarActivity;
import tv.danmaku.bili.ui.ViewState;
import tv.danmaku.bili.ui.login.CaptchaWebView;
import tv.danmaku.bili.utils.LoginHelper;

/**
 * Handles phone-based account verification: obtains a captcha for the entered phone number and verifies it.
 * Page type 1 is registration, page type 2 is password reset.
 */
public abstract class BaseAccountVerifyActivity extends BaseToolbarActivity {

    private CountryCode selectedCountry;
    private String phoneNumber;
    private String captcha;

    protected int pageType;

    private CaptchaWebView captchaDialog;
    private TintProgressDialog progressDialog;
    private AlertDialog countryDialog;
    private List<CountryCode> countryCodes;
    /**
     * False until the first captcha response of this instance arrives and never cleared
     * afterwards; it separates the first submit from later graphic captcha checks in the
     * analytics. It is not saved, so a recreated activity starts at false.
     */
    private boolean captchaDone;

    private boolean isCaptchaDialogShowing() {
        return captchaDialog != null && captchaDialog.getDialog() != null && captchaDialog.getDialog().isShowing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the values are already set when restored fragments query
        // them.
        if (savedInstanceState != null) {
            selectedCountry = (CountryCode) savedInstanceState.getSerializable("selected_country");
            phoneNumber = savedInstanceState.getString("phone_number");
            captcha = savedInstanceState.getString("captcha");
        }

        CountryCodeHelper.preload(getApplicationContext());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.bili_app_activity_with_toolbar);

        ensureToolbar();
        setupNavigation();
        loadCountryCodes();
        initCaptchaDialog();

        pageType = this.getPageType();

        // When nothing was restored, the first loaded country is the default. If the list is still
        // empty after ensureLoaded, a hand-built entry with id "1" is used, which is also the id
        // isPhoneValid applies its 11-digit rule to.
        if (selectedCountry == null) {
            // default to get coutry name of china in current language
            if (countryCodes == null || countryCodes.isEmpty()) {
                CountryCodeHelper.ensureLoaded();
                countryCodes = CountryCodeHelper.getCountries();
            }
            if (countryCodes != null && !countryCodes.isEmpty()) {
                selectedCountry = countryCodes.get(0);
            } else {
                selectedCountry = new CountryCode();
                selectedCountry.id = "1";
                selectedCountry.countryId = "86";
                selectedCountry.name = this.getString(R.string.account_mainland_china);
            }
        }

        // Only a fresh start adds the first fragment; on recreation the fragment manager restores
        // the existing stack, which a replace here would throw away.
        if(savedInstanceState == null){
            showObtainCaptchaFragment();
        }
    }



    protected int getPvId() {
        return 31205;
    }

    private boolean destroyed;

    public abstract int getTitleResId();

    public void setToolbarTitle(int id) {
        // The activity's title, which the support action bar shows: onPostCreate puts the
        // activity's title back on the toolbar, so a toolbar-only title gave way to the app label.
        setTitle(id);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("selected_country", selectedCountry);
        outState.putString("phone_number", phoneNumber);
        outState.putString("captcha", captcha);
    }

    /**
     * Each new activity instance builds its own dialog here and points its buttons at
     * captchaDialogListener.
     */
    private void initCaptchaDialog() {
        if (captchaDialog == null) {
            captchaDialog = new CaptchaWebView();
        }
        captchaDialog.setListener(captchaDialogListener);
    }

    /**
     * Shared by the first captcha request and by every resend from the captcha dialog. Delivery
     * stops once the activity is destroyed, because isCancelled mirrors the destroyed flag.
     */
    protected VerifyCallback<Void> captchaCallback = new VerifyCallback<Void>() {
        @Override
        public boolean isCancelled() {
            return isActivityDestroyed();
        }

        @Override
        public void onError(final Exception error) {
            // Failure attributes: the result is "2" (onSuccess reports "1"), and errormsg holds
            // the account error code, or "-1" when the error is not an AccountException.
            Map<String,String> map = new HashMap<String,String>();
            map.put("result","2");
            Integer errorCode = null;
            if(error instanceof AccountException){
                AccountException ae = (AccountException) error;
                errorCode = ae.code();
                map.put("errormsg",String.valueOf(errorCode));
            }else{
                map.put("errormsg","-1");
            }

            /*
             非验证码框的操作
             */
            if(!captchaDone){
                // 1.找回密码界面
                if(pageType == 2){
                    UmengEventReporter.reportEventWithAttributes(getApplicationContext(),"login_forgetpassword_submit",map);

                }else if(pageType == 1){ // 2.注册界面
                    UmengEventReporter.reportEventWithAttributes(getApplicationContext(),"register_phone_captcha_get",map);

                }
            }else{
                /*
                 验证码操作
                 */
                if(isCaptchaDialogShowing()){
                    if(pageType == 2){ // 1.找回密码界面
                        UmengEventReporter.reportEventWithAttribute(getApplicationContext(),"login_forgetpassword_graphiccaptcha_check","result","2");
                        // Account errors are reported as "code N", for example "code -105"; any
                        // other error is reported by its exception message.
                        String msg = (errorCode == null ? error.getMessage() :"code "+errorCode);
                        ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.FORGET_PASSWORD_CAPTCHA_CHECK,"2",msg));

                    }else if(pageType == 1){ // 2.注册界面
                        UmengEventReporter.reportEventWithAttribute(getApplicationContext(),"register_phone_graphiccaptcha_check","result","2");
                        String msg = (errorCode == null ? error.getMessage() :"code "+errorCode);
                        ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.REGISTER_PHONE_CAPTCHA_CHECK,"2",msg));
                    }
                }

            }

            // From now on, every response is treated as coming from the captcha dialog.
            captchaDone = true;

            // The progress dialog is hidden before handleError, which may open the captcha dialog.
            hideProgress();
            // 处理错误
            handleError(error);
        }

        @Override
        public void onSuccess(Void result) {
            /*
             非验证码框的操作
             */
            if(!captchaDone){
                // 1.找回密码界面
                if(pageType == 2){
                    UmengEventReporter.reportEventWithAttribute(getApplicationContext(),"login_forgetpassword_submit","result","1");

                }else if(pageType == 1){ // 2.注册界面
                    UmengEventReporter.reportEventWithAttribute(getApplicationContext(),"register_phone_captcha_get","result","1");

                }
            }else{
                /*
                 验证码操作
                 */
                if(isCaptchaDialogShowing()){
                    if(pageType == 2){ // 1.找回密码界面
                        UmengEventReporter.reportEventWithAttribute(getApplicationContext(),"login_forgetpassword_graphiccaptcha_check","result","1");
                        ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.FORGET_PASSWORD_CAPTCHA_CHECK,"1",null));

                    }else if(pageType == 1){ // 2.注册界面
                        UmengEventReporter.reportEventWithAttribute(getApplicationContext(),"register_phone_graphiccaptcha_check","result","1");
                        ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.REGISTER_PHONE_CAPTCHA_CHECK,"1",null));
                    }
                }

            }

            // Success closes the progress and captcha dialogs. The enabled ViewState lets the
            // subscribed fragment move on to the next step.
            captchaDone = true;
            hideProgress();
            dismissCaptchaDialog();
            ViewState vs = new ViewState();
            vs.setEnabled(true);
            getEventBus().post(vs);
        }
    };

    /**
     * Code -105 shows the captcha dialog, or refreshes it if it is already up. Any other
     * AccountException closes the dialog and posts a disabled ViewState carrying the text. Other
     * exceptions post a disabled ViewState without text and show a toast instead.
     */
    protected void handleError(Exception error) {
        BLog.w("BaseAccountVerifyActivity", error);

        /*
         -105 表示需要显示验证码组件
         */
        if (error instanceof AccountException) {
            AccountException ae = (AccountException) error;
            switch (ae.code()) {
                case -105:
                    showCaptchaDialog();

                    // 1.找回密码界面
                    if(pageType == 2){
                        UmengEventReporter.reportEvent(getApplicationContext(),"login_forgetpassword_graphiccaptcha_show");

                    }else if(pageType == 1){ // 2.注册界面
                        UmengEventReporter.reportEvent(getApplicationContext(), "register_phone_graphiccaptcha_show");
                    }
                    break;
                default:
                    // For example, an AccountException whose cause is a BiliPassportException,
                    // itself caused by UnknownHostException, replaces the LoginHelper text with
                    // the network-unavailable string.
                    String message = LoginHelper.getErrorMessage(ae, getString(R.string.operation_fail));

                    Throwable cause = error.getCause();
                    if (cause != null && cause instanceof BiliPassportException) {
                        Throwable inner = cause.getCause();
                        if (inner != null && (inner instanceof ConnectException || inner instanceof UnknownHostException)) {
                            message = getString(R.string.br_network_unavailable);
                        }
                    }

                    dismissCaptchaDialog();
                    ViewState vs = new ViewState();
                    vs.setText(message);
                    vs.setEnabled(false);
                    getEventBus().post(vs);
                    break;
            }
        } else {
            String message;
            Throwable cause = error.getCause();
            // Only a direct SSLHandshakeException cause gets its own message; every other
            // non-account error falls back to the generic failure text.
            if (cause != null && cause instanceof SSLHandshakeException) {
                message = getString(R.string.network_ssl_handshake);
            } else {
                message = getString(R.string.obtain_failed);
            }
            ViewState vs = new ViewState();
            vs.setEnabled(false);
            getEventBus().post(vs);
            ToastHelper.showShort(getApplicationContext(), message);
        }
    }

    private void dismissCaptchaDialog() {
        if (isCaptchaDialogShowing()) {
            captchaDialog.dismiss();
        }
    }


    private void loadCountryCodes() {
        countryCodes = CountryCodeHelper.getCountries();
    }

    /**
     * hide keyboard
     */
    public void hideKeyboard() {
        View focus = getCurrentFocus();
        // A focused view with no window token cannot be used to hide the keyboard, so the call is
        // skipped.
        if (focus != null && focus.getWindowToken() != null) {
            KeyboardUtils2.hideSoftInput(this, focus, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Not added to the back stack, so it stays as the root. Fragments pushed later with
     * pushFragment are stacked above it, and Back returns to this screen.
     */
    private void showObtainCaptchaFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, new ObtainCaptchaFragment())
                .commitAllowingStateLoss();
    }

    public void pushFragment(Fragment fragment) {
        if (fragment != null) {
            // commitAllowingStateLoss lets a push that comes from an async callback after
            // onSaveInstanceState go through instead of throwing; such a transaction may be
            // missing after a restore.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, fragment)
                    .addToBackStack("BaseAccountVerifyActivity.Stack").commitAllowingStateLoss();
        }
    }

    public abstract int getPageType();

    /**
     * The dialog is built once and reused, so its names come from the country list as it was on
     * the first call. Item 0 is always pre-checked. A choice is posted on the event bus as a
     * CountryCode, which ObtainCaptchaFragment uses to redraw the area code and name.
     */
    public void showCountryPicker() {

        ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.COUNTRY_SELECT_OPEN, null, null));

        if (countryDialog == null) {

            String[] ccNames = null;
            // With no loaded list, the picker holds a single entry, the current country. A null
            // entry in the list leaves a null name in its slot.
            if (countryCodes == null || countryCodes.isEmpty()) {
                ccNames = new String[1];
                ccNames[0] = selectedCountry.name;
            } else {
                ccNames = new String[countryCodes.size()];
                for (int i = 0; i < countryCodes.size(); i++) {
                    CountryCode cc = countryCodes.get(i);
                    if (cc != null) {
                        ccNames[i] = cc.name;
                    }
                }
            }
            countryDialog = new AlertDialog.Builder(this)
                    .setSingleChoiceItems(ccNames, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (countryCodes != null && !countryCodes.isEmpty()) {
                                // The modulo keeps the index inside the list. When the list is
                                // empty, the current selection is posted again unchanged.
                                selectedCountry = countryCodes.get(which % countryCodes.size());
                            }
                            getEventBus().post(selectedCountry);
                            countryDialog.dismiss();
                            ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.COUNTRY_SELECTED, selectedCountry.name, null));
                        }
                    })
                    .setNegativeButton(R.string.br_cancel, null)
                    .setTitle(R.string.register_choose_country_tips)
                    .create();
        }
        countryDialog.show();
    }

    /**
     * The first request carries a null captcha, and the progress dialog covers it. It is skipped
     * when no country is set.
     */
    public void requestCaptcha(final String phoneNumber) {
        if (selectedCountry != null) {
            showProgress(getResources().getString(R.string.obtaining_captcha));
            obtainCaptcha(phoneNumber, selectedCountry.id, null, captchaCallback);
        }
    }

    /**
     * Uses the stored phoneNumber, set earlier through setPhoneNumber, and not a parameter. It
     * shows no progress, and results go only to the caller's callback.
     */
    public void requestCaptchaAsync(final String captcha, final VerifyCallback<Void> callback) {
        verifyCaptcha(phoneNumber, selectedCountry.id, captcha, callback);
    }

    /**
     * Receives a null captcha on the first request and the dialog's typed text on a resend.
     * Results must reach the given callback, where isCancelled should be honoured.
     */
    protected abstract void obtainCaptcha(String phoneNumber, String countryId, String captcha,
            VerifyCallback<Void> callback);

    protected abstract void verifyCaptcha(String phoneNumber, String countryId, String captcha,
            VerifyCallback<Void> callback);

    protected CaptchaDialog.OnCaptchaListener captchaDialogListener = new CaptchaDialog.OnCaptchaListener() {
        @Override
        public void onClick(CaptchaDialog dialog, int which) {
            // Confirm puts the dialog into its verifying state and resends obtainCaptcha, with the
            // typed text and the phone number stored earlier.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                dialog.showVerifying();
                sendCaptchaRequest(phoneNumber, dialog.getInputText());

            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialog.dismiss();
                // 1.找回密码界面
                if(pageType == 2){
                    UmengEventReporter.reportEvent(getApplicationContext(),"login_forgetpassword_graphiccaptcha_cancel");

                }else if(pageType == 1){ // 2.注册界面
                    UmengEventReporter.reportEvent(getApplicationContext(), "registe_phoner_graphiccaptcha_cancel");

                }
            } else {
                // 1.找回密码界面
                if(pageType == 2){
                    UmengEventReporter.reportEvent(getApplicationContext(),"login_forgetpassword_graphiccaptcha_change");

                }else if(pageType == 1){ // 2.注册界面
                    UmengEventReporter.reportEvent(getApplicationContext(), "register_phone_graphiccaptcha_change");

                }
            }
        }
    };

    /**
     * No progress dialog is shown here; the captcha dialog's own verifying state stands in for it.
     */
    private void sendCaptchaRequest(String phoneNumber, String captcha) {
        if (selectedCountry != null) {
            obtainCaptcha(phoneNumber, selectedCountry.id, captcha, captchaCallback);
        }
    }

    private void showCaptchaDialog() {
        if(captchaDialog.getDialog() != null && captchaDialog.getDialog().isShowing()){//如果Dialog正在show的话，刷新验证码就可以了
            captchaDialog.refresh();
        }else if(!isActivityDestroyed()){
            captchaDialog.show(getSupportFragmentManager(), "account:captcha");
        }
    }

    /**
     * Page type 2 accepts any input. Otherwise, a country and a non-empty number are needed, and
     * country id "1" also needs exactly 11 characters starting with "1". For example, "1" followed
     * by ten digits passes, while a 10-character or "2…" number fails. Any other country accepts
     * every non-empty number.
     */
    public boolean isPhoneValid(String phone) {
        return pageType == 2 ? true : (selectedCountry != null && phone != null && !TextUtils.isEmpty(phone)
                && ("1".equals(selectedCountry.id) ? (phone.length() == 11 && phone.startsWith("1")) : true));
    }

    public void setPhoneNumber(String phone) {
        this.phoneNumber = phone;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public CountryCode getSelectedCountry() {
        return this.selectedCountry;
    }

    public void setCaptcha(String capatcha) {
        this.captcha = capatcha;
    }

    public String getCaptcha() {
        return this.captcha;
    }

    /**
     * The dialog is created once with fixed layout settings. The message is applied only when the
     * dialog is not already showing, so a second call while it is shown keeps the old text. A null
     * message becomes an empty one.
     */
    public void showProgress(CharSequence meaasge) {
        if (progressDialog == null) {
            progressDialog = new TintProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing()) {
            if(meaasge == null)
                meaasge = "";
            progressDialog.setMessage(meaasge);
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean isActivityDestroyed() {
        return this.destroyed;
    }

    @Override
    protected void onDestroy() {
        // The flag is set first, so callbacks that check isCancelled after this point are dropped.
        // The progress dialog is also closed so it does not outlive the activity.
        destroyed = true;
        hideProgress();
        super.onDestroy();
    }

    /**
     * Used by AsyncCallableRunner, which checks isCancelled on the UI thread before calling
     * onError or onSuccess.
     */
    public interface VerifyCallback<T> {

        void onError(Exception error);

        void onSuccess(T result);

        boolean isCancelled();
    }
}
