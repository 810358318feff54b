/*
 * Drives a username-and-password login for a FragmentActivity in two background steps run with
 * Bolts tasks. doLogin calls BiliAccount.login off the UI thread. Back on the UI thread it either
 * passes an access token to loginByToken, hands a refresh token to the LoginNavigator's
 * openVerify, or sends the AccountException to handleError. handleError opens the captcha dialog
 * for code -105, and a positive click there resubmits the cached credentials through doLogin with
 * the typed captcha. loginByToken fetches account info, then records the name, reports the login
 * and finishes the activity. release cancels both pending steps so their continuations are
 * skipped.
 */
package tv.danmaku.bili.ui.login;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;

import app.player.AppResources15;
import app.player.CaptchaDialog;
import app.player.ErrorReporter2;
import app.player.KeyboardUtils2;
import app.player.ToastHelper;

import bolts.CancellationTokenSource;

import bolts.Task;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.AccountException;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.LoginResult;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.magicasakura.widgets.TintProgressDialog;
import com.bilibili.umeng.UmengEventReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import tv.danmaku.android.util.LegacyLogger;
import tv.danmaku.bili.ui.ActivityRouter;
import tv.danmaku.bili.ui.account.AccountEventReporter;

public class LoginHelper implements CaptchaDialog.OnCaptchaListener, LoginPresenter {

    /**
     * One cancellation source per step. Each doLogin or loginByToken call replaces its field with
     * a fresh source, and release cancels whichever are set so the matching continuations return
     * early.
     */
    private CancellationTokenSource loginTask;
    private CancellationTokenSource tokenTask;

    private FragmentActivity activity;

    /**
     * Created once in the constructor and reused for every attempt. handleError shows or refreshes
     * it, and the success paths dismiss it.
     */
    private CaptchaWebView captchaDialog;
    private TintProgressDialog loadingDialog;

    private LoginNavigator callback;

    /**
     * Saved by doLogin so a captcha submit in onClick can resend the same credentials, and so
     * userName can be stored after a successful login.
     */
    private String userName;
    private String password;

    private final BiliAccount accountManager;

    /**
     * Builds the indeterminate loading dialog once; setCanceledOnTouchOutside(false) keeps a stray
     * tap from hiding it while a request is in flight.
     */
    public LoginHelper(FragmentActivity
 paramFragmentActivity, LoginNavigator paramLoginNavigator) {
        this.activity = paramFragmentActivity;
        this.captchaDialog = new CaptchaWebView();
        this.loadingDialog = new TintProgressDialog(paramFragmentActivity);
        this.loadingDialog.setMessage(paramFragmentActivity.getString(AppResources15.string.logging_in));
        this.loadingDialog.setIndeterminate(true);
        this.loadingDialog.setCanceledOnTouchOutside(false);
        this.callback = paramLoginNavigator;
        this.accountManager = BiliAccount.getInstance(paramFragmentActivity);
    }

    /**
     * Runs the login request; a null name, password or activity makes it a no-op. catpcha is null
     * on a first attempt and holds the typed text on a retry. showLoading is passed on to
     * loginByToken, where it decides whether the success toast and VIP check run.
     */
    private void doLogin(String name, String password, String catpcha, boolean showLoading) {
        if ((name == null) || (password == null) || (this.activity == null)) {
            return;
        }
        this.userName = name;
        this.password = password;
        Window window = this.activity.getWindow();
        if (window != null) {
            // Flag 2 equals InputMethodManager.HIDE_NOT_ALWAYS, the value LoginPresenter2 passes
            // by name.
            KeyboardUtils2.hideSoftInput(this.activity, window.getDecorView(), 2);
        }
        // Only a first attempt shows the loading dialog; on a captcha retry onClick has already
        // switched the captcha dialog to its verifying state instead.
        if (catpcha == null) {
            this.loadingDialog.show();
        }
        this.loginTask = new CancellationTokenSource();
        Task.callInBackground(new Callable<LoginTaskResult>() {
            public LoginHelper.LoginTaskResult call() throws Exception {
                LoginHelper.LoginTaskResult ltr = new LoginHelper.LoginTaskResult();
                try {
                    // An AccountException is caught into the holder so the continuation reads it
                    // from getResult rather than from a faulted task.
                    ltr.result = BiliAccount.getInstance(activity.getApplication()).login(name, password, catpcha);
                } catch (AccountException localAccountException) {
                    ltr.exception = localAccountException;
                }
                return ltr;
            }
        }, this.loginTask.getToken()).continueWith(localTask -> {
            // This continuation runs on the UI thread and is skipped, or returns early, once
            // release has cancelled the token.
            if (localTask.isCancelled()) {
                return null;
            }
            if (activity == null) {
                return null;
            }
            LoginHelper.LoginTaskResult ltr = (LoginHelper.LoginTaskResult) localTask.getResult();
            if (ltr.result != null) {
                // A successful response while the captcha dialog is open closes it and reports the
                // captcha as passed with status "1".
                if ((captchaDialog != null) && (captchaDialog.getDialog() != null) && (captchaDialog.getDialog().isShowing())) {
                    captchaDialog.dismiss();
                    ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.CAPTCHA, "1", null));
                }
                // An access token continues to the account fetch. With no access token but a
                // refresh token, the loading dialog is closed first and the user is sent to
                // verification.
                if (!TextUtils.isEmpty(ltr.result.accessToken)) {
                    loginByToken(ltr.result, showLoading);
                } else if ((!TextUtils.isEmpty(ltr.result.refreshToken)) && (callback != null)) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    callback.openVerify(ltr.result.refreshToken);
                }
            } else {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                handleError(ltr.exception);
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR, this.loginTask.getToken());
    }

    /**
     * Fetches account info for the access token in the background, then completes the login on the
     * UI thread. A null token or activity returns before any dialog is shown, and no dialog is
     * shown for a finishing activity.
     */
    private void loginByToken(final LoginResult result, final boolean showSuccess) {
        final String accessToken = result.accessToken;
        if ((accessToken == null) || (activity == null)) {
            return;
        }
        if (!this.activity.isFinishing()) {
            this.loadingDialog.show();
        }
        this.tokenTask = new CancellationTokenSource();
        Task.callInBackground(new Callable<Void>() {
            public Void call() throws Exception {
                try {
                    // Every exception is reported, but only AccountException codes -101, -658 and
                    // -2 fail the task; any other failure is swallowed and the continuation takes
                    // the success path.
                    accountManager.fetchAccountInfo(accessToken);
                } catch (Exception exception) {
                    ErrorReporter2.report(exception);
                    if ((exception instanceof AccountException)) {
                        AccountException accountException = (AccountException) exception;
                        int num = accountException.code();
                        String msg = exception.getMessage();
                        // these codes clear the local session and fail the task
                        if (num == -101 || num == -658 || num == -2) {
                            BiliAccount.getInstance(activity.getApplicationContext()).logoutQuietly();
                            throw new AccountException(num, msg);
                        }
                    }
                }
                return null;
            }
        }, this.tokenTask.getToken()).continueWith(paramAnonymousTask -> {
            if (paramAnonymousTask.isCancelled()) {
                return null;
            }
            if (activity == null) {
                return null;
            }
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // getError is null unless the background step threw; an AccountException error is
            // logged and then sent to handleError.
            Exception exception = paramAnonymousTask.getError();
            if (exception == null) {
                // The success path still closes an open captcha dialog and, when the result also
                // carries a refresh token, opens verification before finishing.
                if (captchaDialog != null
                        && captchaDialog.getDialog() != null
                        && captchaDialog.getDialog().isShowing()) {
                    captchaDialog.dismiss();
                }
                if (callback != null
                        && !TextUtils.isEmpty(result.refreshToken)) {
                    callback.openVerify(result.refreshToken);
                }
                new AccountNameAdapter(activity).saveName(userName);
                // -1 is Activity.RESULT_OK, telling the caller the login succeeded before finish
                // closes the screen.
                activity.setResult(-1);
                if (showSuccess) {
                    ToastHelper.showShort(activity.getApplicationContext(), AppResources15.string.login_success);
                    checkVipFrozen();
                }
                AccountEventReporter.reportLogin(activity);
                UmengEventReporter.reportEventWithAttribute(activity, "login_submit", "result", "1");
                ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.LOGIN, "1", null));
                activity.finish();
            } else if ((exception instanceof AccountException)) {
                AccountException localAccountException = (AccountException) exception;
                LegacyLogger.error("LoginHelper", "[exception]:code-" + localAccountException.code() + ",message--" + exception.getMessage());
                handleError(localAccountException);
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR, this.tokenTask.getToken());
    }

    /**
     * Shows a long warning toast when the stored account's VIP info is frozen. A missing
     * application, account info or VIP info ends the check silently.
     */
    private static void checkVipFrozen() {
        Application localContext = BiliContext.getApplication();
        if (localContext == null) {
            return;
        }
        AccountInfo localAccountInfo = BiliAccount.getInstance(localContext).getAccountInfo2();
        if (localAccountInfo == null) {
            return;
        }
        if (localAccountInfo.getVipInfo() == null) {
            return;
        }
        if (!localAccountInfo.getVipInfo().isFrozen()) {
            return;
        }
        ToastHelper.showLong(localContext, AppResources15.string.br_vip_is_banned);
    }

    /**
     * Routes a failed login. Code -105 shows or refreshes the captcha; every other code becomes a
     * toast plus failure analytics with result "2" and the code as errormsg.
     */
    private void handleError(AccountException paramAccountException) {
        switch (paramAccountException.code()) {
            // a captcha is required
            case -105:
                if (captchaDialog == null) {
                    break;
                }
                // With the captcha already open, the dialog is refreshed for another try and the
                // failure is reported, rather than showing the dialog again.
                if ((captchaDialog.getDialog() != null) && (captchaDialog.getDialog().isShowing())) {
                    captchaDialog.refresh();
                    ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.LOGIN, "2", "code " + paramAccountException.code()));
                } else if (!FragmentStateHelper.isStateSaved(this.activity.getSupportFragmentManager())) {
                    this.captchaDialog.setListener(this);
                    this.captchaDialog.show(this.activity.getSupportFragmentManager(), "account:login:captcha");
                }
                break;
            default:
                // The login_failed string is passed to getErrorMessage as the fallback text.
                String error = tv.danmaku.bili.utils.LoginHelper.getErrorMessage(paramAccountException, this.activity.getString(AppResources15.string.login_failed));
                ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.LOGIN, "2", "code " + paramAccountException.code()));
                ToastHelper.showShort(this.activity.getApplicationContext(), error);
                Map<String, String> map = new HashMap<String, String>();
                map.put("result", "2");
                map.put("errormsg", String.valueOf(paramAccountException.code()));
                UmengEventReporter.reportEventWithAttributes(this.activity, "login_submit", map);
                // An open captcha dialog is closed with dismissAllowingStateLoss, which does not
                // throw if state is already saved, and the captcha failure is reported.
                if ((this.captchaDialog != null) && (this.captchaDialog.getDialog() != null) && (this.captchaDialog.getDialog().isShowing())) {
                    ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.CAPTCHA, "2", "code " + paramAccountException.code()));
                    this.captchaDialog.dismissAllowingStateLoss();
                }
                break;
        }
    }

    @Override
    public void login(String buvid, String deviceinfo, boolean isChecked) {
        doLogin(buvid, deviceinfo, null, isChecked);
    }

    @Override
    public void onClick(CaptchaDialog paramCaptchaDialog, int paramInt) {
        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. Positive resubmits
        // the saved credentials with the typed captcha; negative closes the dialog.
        if (paramInt == -1) {
            String str = paramCaptchaDialog.getInputText();
            KeyboardUtils2.hideSoftInput(this.activity, captchaDialog.getView(), 2);
            paramCaptchaDialog.showVerifying();
            doLogin(this.userName, this.password, str, true);
        } else if (paramInt == -2) {
            paramCaptchaDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void release() {
        if (this.loginTask != null) {
            this.loginTask.cancel();
            this.loginTask = null;
        }
        if (this.tokenTask != null) {
            this.tokenTask.cancel();
            this.tokenTask = null;
        }
        if ((this.loadingDialog != null) && (this.loadingDialog.isShowing())) {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * Carries the login result, or the AccountException when login threw, from the background call
     * to the UI continuation.
     */
    private static class LoginTaskResult {
        AccountException exception;
        LoginResult result;
    }
}
