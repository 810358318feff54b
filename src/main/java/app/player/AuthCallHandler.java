/*
 * Gives web pages account operations through a JS bridge: reading the signed-in user, starting a
 * login, refreshing account info and trading a ticket for a token. handleMethod routes each call
 * by name to a private method. Most methods reply through sendCallback; the refresh and ticket
 * paths send a quick acceptance and later report the real outcome to a numeric
 * onExchangeCallbackId read from the config. Login goes through LoginRedirectHelper, which gets
 * its result back when the host forwards "onActivityResult" to dispatchEvent, and release cancels
 * a pending login.
 */
package app.player;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.base.AppHolder;
import com.bilibili.base.BiliContext;
import com.bilibili.common.webview.js.JsBridgeModuleFactoryV2;
import com.bilibili.common.webview.js.JsBridgeModuleV2;
import com.bilibili.common.webview.js.JsEventReceiver;
import com.bilibili.lib.account.AccountException;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.account.model.LoginResult;

import bolts.Task;
import tv.danmaku.android.log.BLog;

public final class AuthCallHandler extends JsBridgeHandler<AuthCallHandler.AuthHost> implements JsEventReceiver {
    /**
     * The host supplies the Context from which the Activity is found after a ticket exchange, and
     * is also the redirect callback handed to LoginRedirectHelper.
     */
    public interface AuthHost extends LoginRedirectHelper.RedirectCallback {
        @Nullable
        Context getContext();
    }

    /**
     * Each createModule call builds a new AuthCallHandler for the stored host; handler keeps the
     * most recent one.
     */
    public static final class AuthHandlerFactory implements JsBridgeModuleFactoryV2 {
        @Nullable private AuthHost host;
        @Nullable private AuthCallHandler handler;

        public AuthHandlerFactory(@Nullable AuthHost host) {
            this.host = host;
        }

        @Nullable
        @Override
        public JsBridgeModuleV2 createModule() {
            return handler = new AuthCallHandler(host);
        }
    }

    public AuthCallHandler(@Nullable AuthHost host) {
        super(host);
    }

    @Override
    protected void handleMethod(
            @NonNull String method, @Nullable JSONObject config, @Nullable String callbackId
    ) {
        // A name not matched here falls through with no reply.
        switch (method) {

            case "getUserInfo":
                getUserInfo2(config, callbackId);
                break;


            case "login":
                login2(config);
                break;

            case "exchangeTicket":
                exchangeTicket(config, callbackId);
                break;

            case "refreshUserInfo":
                refreshUserInfo(config, callbackId);
                break;

        }
    }

    @Override
    @UiThread
    public boolean dispatchEvent(@NonNull String event, @Nullable Object... args) {
        // Only "onActivityResult" is handled; the return value tells the caller whether the event
        // was consumed, and any other event returns false.
        switch (event) {

            case "onActivityResult":
                return onHostResult(args);

        }

        return false;
    }

    @Override
    protected void release() {
        // Also drops this handler's pending login in LoginRedirectHelper, started by login2.
        super.release();
        LoginRedirectHelper.cancelLogin(this);
    }

    @Override
    @NonNull
    protected String[] getMethodNames() {
        return new String[] {
                "getUserInfo",
                "login",
                "exchangeTicket",
                "refreshUserInfo",
        };
    }

    @Override
    @NonNull
    protected String getHandlerName() {
        return "BiliJsBridgeCallHandlerAuth";
    }

    /**
     * Replies only when both config and callbackId are present: signed out gives
     * {"state":"0","message":"not login"}, signed in gives state "1" with mid, face and userName;
     * state is a string, not a number.
     */
    private void getUserInfo2(@Nullable JSONObject config, @Nullable String callbackId) {
        Application app = AppHolder.getApplication();
        if (config == null || app == null) {
            return;
        }

        try {
            if (!TextUtils.isEmpty(callbackId)) {
                JSONObject result = new JSONObject();
                BiliAccount account = BiliAccount.getInstance(app);
                AccountInfo info = account != null ? account.getAccountInfo2() : null;
                if (info == null) {
                    result.put("state", "0");
                    result.put("message", "not login");
                } else {
                    result.put("state", "1");
                    result.put("mid", Long.valueOf(info.getMid()));
                    result.put("face", info.getAvatar());
                    result.put("userName", info.getUserName());
                }
                sendCallback(callbackId, result);
            } else {
                BLog.e(getHandlerName(), "Invalid args: #getUserInfo, not including callbackId");
            }
        } catch (Exception e) {
            // Any failure during lookup or reply is reported and logged with the raw config, and
            // no reply is sent.
            ErrorReporter2.report(e);
            BLog.e(getHandlerName(), "Invalid args: #getUserInfo(" + config + ")");
        }
    }

    /**
     * The target comes from "callbackUrl", or from "url" when that is null or empty, so
     * {"url":"a"} gives "a"; onLoginCallbackId goes to LoginRedirectHelper for the later reply,
     * and callbackId gets no reply here.
     */
    private void login2(@Nullable JSONObject config) {
        if (config == null) {
            return;
        }
        try {
            String callbackUrl = config.getString("callbackUrl");
            if (TextUtils.isEmpty(callbackUrl)) {
                callbackUrl = config.getString("url");
            }
            final String url = callbackUrl;
            final String onLoginCallbackId = config.getString("onLoginCallbackId");

            postToHost(() -> {
                LoginRedirectHelper.startLogin(this, url, onLoginCallbackId);
            });
        } catch (Exception e) {
            BLog.w(getHandlerName(), "Invalid args: #login(" + config + ")");
            ErrorReporter2.report(e);
        }
    }

    /**
     * The immediate code 0 with an empty message only acknowledges the call; the fetch outcome
     * goes to onExchangeCallbackId.
     */
    private void refreshUserInfo(@Nullable JSONObject config, @Nullable String callbackId) {
        final Context context = BiliContext.getApplication();
        if (config == null || context == null) {
            return;
        }
        // getInteger gives null when the key is absent, and sendResult then sends nothing.
        final Integer onExchangeCallbackId = config.getInteger("onExchangeCallbackId");

        if (!TextUtils.isEmpty(callbackId)) {
            sendCallback(callbackId, buildResult(0, ""));
        }

        // Runs on the Bolts background executor; an empty access key reports -1 "not login"
        // without a fetch.
        Task.callInBackground(() -> {
            final String ak = BiliAccount.getInstance(context).getAccessKey();
            if (!TextUtils.isEmpty(ak)) {
                try {
                    BiliAccount.getInstance(context).fetchAccountInfo(ak);
                    sendResult(onExchangeCallbackId, 0, "get account info success");
                } catch (AccountException e) {
                    sendResult(onExchangeCallbackId, -1, "get account info failed");
                }
            } else {
                sendResult(onExchangeCallbackId, -1, "not login");
            }
            return null;
        });
    }

    /**
     * After the same acceptance reply, three chained steps run: swap the ticket for a LoginResult
     * in the background, fetch account info with the new access token, then on the UI executor
     * save the token and report. An empty ticket stops after the acceptance reply.
     */
    private void exchangeTicket(@Nullable JSONObject config, @Nullable String callbackId) {
        final Context context = AppHolder.getApplication();
        if (config == null || context == null) {
            return;
        }
        final Integer onExchangeCallbackId = config.getInteger("onExchangeCallbackId");

        if (!TextUtils.isEmpty(callbackId)) {
            sendCallback(callbackId, buildResult(0, ""));
        }


        final String ticket = config.getString("ticket");
        final String grantType = config.getString("grant_type");

        if (!TextUtils.isEmpty(ticket)) {
            Task.callInBackground(() -> {
                try {
                    // On AccountException the failure is reported here and null is returned, so
                    // later steps see no result and send nothing more.
                    return BiliAccount.getInstance(context).refreshTokenWithGrant(ticket, grantType);
                } catch (AccountException e) {
                    ErrorReporter2.report(e);
                    sendResult(onExchangeCallbackId, -1, "get auth info failed");
                }
                return null;
            }).continueWith(task -> {
                // A missing result or token skips the account fetch and yields null.
                LoginResult result = task.getResult();
                if (result != null && result.accessToken != null) {
                    try {
                        // A failed fetch is rethrown, so the final step gets a faulted task; an
                        // AccountException also logs the account out quietly first.
                        BiliAccount.getInstance(context).fetchAccountInfo(result.accessToken.accessToken);
                    } catch (Exception e) {
                        ErrorReporter2.report(e);
                        if (e instanceof AccountException) {
                            BiliAccount.getInstance(context).logoutQuietly();
                        }
                        throw e;
                    }
                    return result;
                } else {
                    return null;
                }
            }).continueWith(task -> {
                // on exchangeTicket after host is destroy
                if (isDestroyed()) {
                    BLog.e(getHandlerName(), "exchangeTicket after host is destroy");
                    return null;
                }
                // A missing delegate, Context or Activity ends the step with no reply on
                // onExchangeCallbackId.
                AuthHost host = getDelegate();
                if (host == null) {
                    return null;
                }
                Context innerContext = host.getContext();
                if (innerContext == null) {
                    return null;
                }
                Activity activity = BridgeUtils.getActivity(innerContext);
                if (activity == null) {
                    return null;
                }
                // A fault here can only come from the rethrow in the fetch step and is sent as -1;
                // a null result with no fault sends nothing.
                Exception exception = task.isFaulted() ? task.getError() : null;
                if (exception != null) {
                    sendResult(onExchangeCallbackId, -1, "get account info failed");
                } else {
                    LoginResult result = task.getResult();
                    if (result != null && result.accessToken != null) {
                        // Only after a successful fetch are the token saved, cookies synced and
                        // RESULT_OK set on the Activity, and then code 0 is sent.
                        BiliAccount.getInstance(innerContext).saveToken(
                                result.accessToken.mid,
                                result.accessToken.expireTime,
                                result.accessToken.accessToken,
                                result.accessToken.refreshToken,
                                result.accessToken.expiresIn);
                        WebAuthSync.syncCookies(innerContext);
                        activity.setResult(Activity.RESULT_OK);
                        sendResult(onExchangeCallbackId, 0, "get account info success");
                    }
                }
                return null;
            }, TaskExecutors2.uiExecutor());
        }
    }

    /**
     * Drops the reply when no numeric callback id was given.
     */
    private void sendResult(Integer callbackId, int code, String message) {
        if (callbackId != null) {
            sendCallback(callbackId, buildResult(code, message));
        }
    }

    /**
     * Every refresh and exchange reply has this shape, e.g. {"code":-1,"message":"not login"}.
     */
    private JSONObject buildResult(int code, String message) {
        JSONObject msg = new JSONObject();
        msg.put("code", code);
        msg.put("message", message);
        return msg;
    }

    /**
     * Takes two or three args and passes the first two, unboxed as ints, to LoginRedirectHelper;
     * any other count returns false, and a failed cast is logged and reported before returning
     * false.
     */
    private boolean onHostResult(@Nullable Object... args) {
        if (args != null && (args.length == 2 || args.length == 3)) {
            try {
                return LoginRedirectHelper.handleResult(
                        this,
                        (int) args[0],
                        (int) args[1]);
            } catch (Exception e) {
                BLog.w(getHandlerName(), "Invalid args: #onHostResult");
                ErrorReporter2.report(e);
            }
        }

        return false;
    }

}
