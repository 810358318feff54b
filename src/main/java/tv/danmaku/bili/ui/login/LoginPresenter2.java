/*
 * Runs the same password login as a LoginPresenter, but branches on the status code from
 * BiliAccount.loginWithExtras and handles captchas in a web dialog. login stores the credentials
 * and calls doLogin with no extra parameters; loginWithParams and retryWithCaptcha call it again
 * with parameters supplied from outside. On the UI thread, status 0 with an access token goes to
 * loginByToken, statuses 1 to 3 hand the refresh token to LoginNavigator, and errors go to
 * handleError, where code -105 opens or updates the captcha dialog. The loading and captcha
 * dialogs are created lazily and shared by all these steps.
 */
package tv.danmaku.bili.ui.login;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import app.player.AppResources15;
import app.player.CaptchaDialog3;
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

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import tv.danmaku.bili.ui.ActivityRouter;
import tv.danmaku.bili.ui.account.AccountEventReporter;
import tv.danmaku.bili.ui.theme.ThemeManager;
import tv.danmaku.bili.utils.LoginHelper;

public class LoginPresenter2
        implements LoginPresenter {
    private FragmentActivity activity;
    private final BiliAccount accountManager;
    private LoginNavigator callback;
    private TintProgressDialog loadingDialog;
    /**
     * Cancellation sources for the login request and the account fetch. Each new request
     * overwrites its field, and release cancels both so pending continuations stop.
     */
    private CancellationTokenSource loginTask, tokenTask;

    private String userName;
    private String password;
    /**
     * Holds login's third argument. It is passed to loginByToken, where it decides whether the
     * success toast and VIP check run.
     */
    private boolean keepLoggedIn;

    /**
     * Null when no captcha dialog exists: dismissWebDialog clears it, and showCaptchaWebView
     * replaces it with a new dialog.
     */
    private CaptchaDialog3 webDialog;

    /**
     * Carries the login result, or the AccountException when the call threw, from the background
     * thread to the UI continuation.
     */
    private class LoginFlowResult {
        LoginResult result;
        AccountException exception;
    }

    /**
     * Only stores its arguments; the loading dialog is built on first use by showLoading.
     */
    public LoginPresenter2(FragmentActivity activity, LoginNavigator callback) {
        this.activity = activity;
        this.callback = callback;
        accountManager = BiliAccount.getInstance(activity);
    }


    /**
     * Opens the captcha page at url for an error code. If the dialog is already showing, the code
     * and message are sent into it and a login failure is reported, instead of opening a second
     * dialog.
     */
    private void showCaptchaWebView(String url, int code, String message) {
        if (webDialog != null && webDialog.isShowing()) {
            webDialog.sendResult(code, message);
            ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.LOGIN, "2", "code " + code));
            return;
        }

        // In night theme the url gets a night=true query parameter appended through Uri.Builder,
        // keeping any query it already has.
        if (ThemeManager.isNightTheme((Context) activity)) {
            url = Uri.parse(url).buildUpon().appendQueryParameter("night", "true").toString();
        }

        // The dialog is assigned even when the activity is finishing, so later calls can still
        // dismiss or update it; it is shown only for a live activity.
        webDialog = new CaptchaDialog3(activity, url);
        if (!activity.isFinishing()) {
            webDialog.show();
        }
    }

    /**
     * Dismisses and forgets the captcha dialog so a later -105 error builds a fresh one.
     */
    void dismissWebDialog() {
        if (webDialog != null) {
            webDialog.dismiss();
            webDialog = null;
        }
    }

    /**
     * Tells a showing captcha dialog that the login passed. Callers invoke it before
     * dismissWebDialog, since that nulls the field and would make this call a no-op.
     */
    private void refreshWebDialog() {
        if (webDialog != null && webDialog.isShowing()) {
            webDialog.sendSuccess();
        }
    }

    /**
     * Builds the loading dialog on the first call and reuses it afterwards; show is skipped for a
     * finishing activity.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new TintProgressDialog(activity);
            loadingDialog.setMessage(activity.getString(AppResources15.string.logging_in));
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCanceledOnTouchOutside(false);
        }

        if (!activity.isFinishing()) {
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if ((loadingDialog != null && (loadingDialog.isShowing()))) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void login(String account, String password, boolean needCaptcha) {

        // An empty or null account or password returns before any loading dialog or request.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return;
        }
        this.userName = account;
        this.password = password;
        this.keepLoggedIn = needCaptcha;

        showLoading();
        // A first attempt sends no extra parameters; captcha data arrives later through
        // loginWithParams or retryWithCaptcha.
        doLogin(Collections.<String, String>emptyMap());
    }

    /**
     * Sends the login with the stored userName and password plus params. Callers show the loading
     * dialog beforehand where they want one; this method only hides the keyboard and starts the
     * request.
     */
    private void doLogin(@NonNull final Map<String, String> params) {

        Window window = activity.getWindow();
        if (window != null) {
            KeyboardUtils2.hideSoftInput(activity, window.getDecorView(),InputMethodManager.HIDE_NOT_ALWAYS);
        }

        loginTask = new CancellationTokenSource();
        Task.callInBackground(new Callable<LoginFlowResult>() {
            @Override
            public LoginFlowResult call() throws Exception {
                LoginFlowResult result = new LoginFlowResult();
                try {
                    // userName and password are read from the fields when the background call
                    // runs, so the values from the latest login call are used.
                    result.result = BiliAccount.getInstance(activity.getApplication()).loginWithExtras(userName, password, params);
                } catch (AccountException e) {
                    result.exception = e;
                }
                return result;
            }
        }, loginTask.getToken()).continueWith(task -> {
            // Skips results once release has cancelled the token or the activity is gone.
            if (task.isCancelled() || activity == null) {
                return null;
            }
            LoginFlowResult flowResult = task.getResult();

            if (flowResult.result == null) {
                hideLoading();

                handleError(flowResult.exception);
            } else {

                LoginResult logResult = flowResult.result;
                // Status selects the next step: 0 finishes with the access token, 1 opens
                // verification, 2 shows the control dialog and 3 opens the web page. Statuses 1 to
                // 3 each need a refresh token and a callback, or a login_failed toast is shown
                // instead. Any other status, for example 4, only closes the dialogs and shows
                // login_failed.
                switch (flowResult.result.status) {
                    case 0:
                        refreshWebDialog();
                        dismissWebDialog();

                        //密码登录成功
                        if (!TextUtils.isEmpty(logResult.accessToken)) {
                            // The loading dialog is left up here, since loginByToken shows it
                            // again and hides it when the fetch ends.
                            loginByToken(logResult, keepLoggedIn);
                        } else {
                            hideLoading();
                            ToastHelper.showShort(activity, AppResources15.string.login_failed);
                        }

                        break;
                    case 1:
                        //验证
                        refreshWebDialog();
                        dismissWebDialog();
                        hideLoading();
                        if (!TextUtils.isEmpty(logResult.refreshToken) && callback != null) {
                            callback.openVerify(logResult.refreshToken);
                        } else {
                            ToastHelper.showShort(activity, AppResources15.string.login_failed);
                        }

                        break;
                    case 2:
                        refreshWebDialog();
                        dismissWebDialog();
                        hideLoading();

                        if (!TextUtils.isEmpty(logResult.refreshToken) && callback != null) {
                            callback.showControlDialog(logResult.refreshToken, logResult.sessionId);
                        } else {
                            ToastHelper.showShort(activity, AppResources15.string.login_failed);
                        }
                        break;
                    case 3:
                        refreshWebDialog();
                        dismissWebDialog();
                        hideLoading();

                        if (!TextUtils.isEmpty(logResult.refreshToken) && callback != null) {
                            callback.openWebPage(logResult.refreshToken, logResult.sessionId);
                        } else {
                            ToastHelper.showShort(activity, AppResources15.string.login_failed);
                        }
                        break;
                    default:
                        refreshWebDialog();
                        dismissWebDialog();
                        hideLoading();

                        ToastHelper.showShort(activity, AppResources15.string.login_failed);
                        break;
                }
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR, loginTask.getToken());
    }

    /**
     * Fetches account info for the access token in the background and completes the login on the
     * UI thread; an empty token or missing activity returns at once. isCheckPass decides whether
     * the success toast and VIP check run.
     */
    public void loginByToken(final LoginResult paramLoginResult, final boolean isCheckPass) {
        final String accessToken = paramLoginResult.accessToken;

        if (TextUtils.isEmpty(accessToken) || (activity == null)) {
            return;
        }
        this.tokenTask = new CancellationTokenSource();

        showLoading();
        Task.callInBackground(new Callable<Void>() {
            public Void call() throws Exception {
                try {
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
            if ((paramAnonymousTask.isCancelled()) || (activity == null)) {
                return null;
            }

            // Hidden before either branch, so neither outcome leaves the loading dialog up.
            hideLoading();

            Exception exception = paramAnonymousTask.getError();
            if (exception == null) {
                // A result that also carries a refresh token still opens verification before the
                // activity finishes.
                if (callback != null
                        && !TextUtils.isEmpty(paramLoginResult.refreshToken)) {
                    callback.openVerify(paramLoginResult.refreshToken);
                }
                new AccountNameAdapter(activity).saveName(userName);
                // -1 is Activity.RESULT_OK, passed back to the caller before finish closes the
                // screen.
                activity.setResult(-1);
                if (isCheckPass) {
                    ToastHelper.showShort(activity.getApplicationContext(), AppResources15.string.login_success);
                    checkVipFrozen();
                }
                AccountEventReporter.reportLogin(activity);
                UmengEventReporter.reportEventWithAttribute(activity, "login_submit", "result", "1");
                ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.LOGIN, "1", null));
                activity.finish();
            } else if ((exception instanceof AccountException)) {
                handleError((AccountException) exception);
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR, this.tokenTask.getToken());
    }

    /**
     * Warns with a long toast when the stored account's VIP info is frozen. A missing application,
     * account info or VIP info ends the check without a message.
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
     * For -105 the exception's payLoad is used as the captcha page url. Every other code closes
     * any captcha dialog, shows the message with login_failed as the fallback, and reports result
     * "2" with the code as errormsg.
     */
    private void handleError(AccountException e) {
        switch (e.code()) {
            // a captcha is required
            case -105:
                showCaptchaWebView(e.payLoad, e.code(), e.getMessage());
                break;
            default:
                String error = LoginHelper.getErrorMessage(e, activity.getString(AppResources15.string.login_failed));
                ActivityRouter.report(ActivityRouter.EventBuilder.create(ActivityRouter.EventType.LOGIN, "2", "code " + e.code()));

                dismissWebDialog();
                ToastHelper.showShort(activity.getApplicationContext(), error);

                Map<String, String> map = new HashMap<String, String>();
                map.put("result", "2");
                map.put("errormsg", String.valueOf(e.code()));
                UmengEventReporter.reportEventWithAttributes(activity, "login_submit", map);
        }
    }

    @Override
    public void release() {
        if (tokenTask != null) {
            tokenTask.cancel();
            tokenTask = null;
        }
        if (loginTask != null) {
            loginTask.cancel();
            loginTask = null;
        }
        if ((loadingDialog != null) && (loadingDialog.isShowing())) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Restarts the login with extra params after closing the captcha dialog, showing the loading
     * dialog for the new request.
     */
    public void loginWithParams(Map<String, String> params) {
        dismissWebDialog();

        showLoading();
        doLogin(params);
    }

    /**
     * Retries while keeping the captcha dialog open: a showing dialog receives slaveId as its
     * callback id, and no loading dialog is shown. A -105 result is then sent into the same
     * dialog, and a success reaches it through refreshWebDialog.
     */
    public void retryWithCaptcha(int slaveId, Map<String, String> params) {
        if (webDialog != null && webDialog.isShowing()) {
            webDialog.setCallbackId(slaveId);
        }
        doLogin(params);
    }
}
