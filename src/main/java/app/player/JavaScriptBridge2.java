/*
 * Exposes native actions to page JavaScript. Each @JavascriptInterface method parses a JSON
 * argument and gets a fresh BridgeContext from the host, dropping the call when that context is
 * null. It then acts through the activity, the resolver or the router. Replies go back as
 * JavaScript callbacks keyed by the caller's callbackId, and view work is pushed to the UI thread
 * with host.runOnUi. Login and QR scan are two-step: the activity is started with a request code,
 * and onActivityResult completes loginTask or opens the scanned URI. Back presses reach a page
 * handler through backHandler and callbackPending, which onBackPressed3, success and error share.
 */
package app.player;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.PermissionHelper;

import tv.danmaku.android.log.BLog;

public class JavaScriptBridge2 {

    private static final String LOG_TAG = "JavaScriptBridgeComm";
    @NonNull
    protected JsBridge2 host;

    /**
     * Pending login started by startLogin. onActivityResult completes it with true only for
     * RESULT_OK; a newer login or onDestroy cancels it.
     */
    private bolts.TaskCompletionSource<Boolean> loginTask;

    /**
     * Name of the page function to call on a back press. It is written from JavaScript threads and
     * read in onBackPressed3, hence volatile. Null or empty means back presses are not taken over.
     */
    private volatile String backHandler;//记录那返回事件handler
    /**
     * True from sending the back callback until the page reports success or error, so repeated
     * back presses do not call the handler again while one call is outstanding.
     */
    private volatile boolean callbackPending;

    public void setHost(@NonNull JsBridge2 host) {
        this.host = host;
    }

    /**
     * 重置状态
     */
    public void reset() {
        // Throws unless HandlerFactory reports the current thread for id 0. The same check guards
        // onDestroy, onActivityResult and onBackPressed3.
        if (!HandlerFactory.isCurrentThread(0)) {
            throw new IllegalStateException();
        }
        backHandler = null;
        callbackPending = false;
    }

    @JavascriptInterface
    public void setTitle(String title) {
        // JavaScript interface methods run off the UI thread. createContext returns null once the
        // host is gone, and every entry point here returns quietly in that case.
        final JsBridge2.BridgeContext bc = host.createContext();
        if (bc != null) {
            bc.getResolver().updateTitle(title);
        }
    }

    @JavascriptInterface
    public void closeBrowser() {
        final JsBridge2.BridgeContext bc = host.createContext();
        if (bc != null) {
            bc.getResolver().finish();
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void openScheme(String param) {
        final JsBridge2.BridgeContext bc = host.createContext();
        if (bc == null) {
            return;
        }
        // The page gets 0 on success and -1 when the URI is refused or no route accepts it.
        int statusCode = 0;
        try {
            JSONObject jsonObja = JSON.parseObject(param);
            final String urlStr = jsonObja.getString("url");
            Uri uri = Uri.parse(urlStr);
            final String scheme = uri.getScheme();
            if ("bilibili".equals(scheme) && "loginWithGoBackUrl".equals(uri.getHost())) {
                startLogin(uri.getQueryParameter("gobackurl"));
            } else if (!"bilibili".equals(scheme) || !isInternalUri(uri)) {
                // bilibili uris accepted by isInternalUri() are not routed here
                if (urlStr.startsWith("http") && !JsBridge2.isAllowedHost(uri)) {
                    // With isInternalUri left at false, every non-login URI gets here, bilibili
                    // ones included. An http(s) URL whose host JsBridge2.isAllowedHost rejects is
                    // refused without routing; anything else goes to RouteActions.routeUri.
                    statusCode = -1;
                } else if (!RouteActions.routeUri(bc.getActivity(), uri)) {
                    // A URI that no router target accepts is also reported as -1.
                    statusCode = -1;
                }
            }

            // A reply goes out only when the page passed a callbackId. On failure it also carries
            // the URL, e.g. {"code":-1,"message":"invalid url: ..."}.
            final String callbackId = jsonObja.getString("callbackId");
            if (callbackId != null) {
                final JSONObject response = new JSONObject();
                response.put("code", statusCode);
                if (statusCode != 0) {
                    response.put("message", "invalid url: " + urlStr);
                }
                // Posted to the UI thread, where a new context is looked up because the host may
                // be gone by the time the job runs.
                this.host.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        final JsBridge2.BridgeContext bc2 = host.createContext();
                        if (bc2 == null) {
                            return;
                        }
                        JsBridge2.callJsFunction(bc2.getWebView(), "window._biliapp.callback", callbackId, response);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception, including a missing url, ends here: the page gets no callback, only a
            // toast.
            BLog.w(LOG_TAG, e);
            ToastHelper.showShort(bc.getActivity(), "Invalid args: biliapp.openScheme(" + param + ")");
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void jumpToScheme(String param) {
        final JsBridge2.BridgeContext bc = host.createContext();
        if (bc == null) {
            return;
        }
        try {
            JSONObject jsonObja = JSON.parseObject(param);
            final Uri uri = Uri.parse(jsonObja.getString("url"));
            final String scheme = uri.getScheme();
            // bilibili URIs are routed and the current activity is finished at once, whatever the
            // routing result. http and https URIs open as internal through the resolver on the UI
            // thread. Other schemes are ignored.
            if ("bilibili".equals(scheme)) {
                RouteActions.routeUri(bc.getActivity(), uri);
                bc.getActivity().finish();
            } else if ("http".equals(scheme) || "https".equals(scheme)) {
                this.host.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        final JsBridge2.BridgeContext bc2 = host.createContext();
                        if (bc2 != null) {
                            bc2.getResolver().openUri(uri, true);
                        }
                    }
                });
            }

            final String callbackId = jsonObja.getString("callbackId");
            if (callbackId != null) { // no callback
                BLog.w(LOG_TAG, "jumpToScheme no callback!");
            }
        } catch (Exception e) {
            BLog.w(LOG_TAG, e);
            ToastHelper.showShort(bc.getActivity(), "Invalid args: biliapp.openScheme(" + param + ")");
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void loginWithGoBackUrl(String param) {
        final JsBridge2.BridgeContext bc = host.createContext();
        if (bc == null) {
            return;
        }
        final Activity activity = bc.getActivity();
        try {
            JSONObject jsonObja = JSON.parseObject(param);
            final String url = jsonObja.getString("url");
            // Login starts before the reply is built, so code 0 only means the login screen was
            // requested, not that login succeeded.
            startLogin(url);

            final String callbackId = jsonObja.getString("callbackId");
            if (callbackId != null) {
                final JSONObject response = new JSONObject();
                response.put("code", 0);
                this.host.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        final JsBridge2.BridgeContext bc2 = host.createContext();
                        if (bc2 == null) {
                            return;
                        }
                        JsBridge2.callJsFunction(bc2.getWebView(), "window._biliapp.callback", callbackId, response);
                    }
                });
            }
        } catch (Exception e) {
            BLog.w(LOG_TAG, e);
            ToastHelper.showShort(bc.getActivity(), "Invalid args: biliapp.loginWithGoBackUrl(" + param + ")");
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void openQRScan(final String param) {
        final JsBridge2.BridgeContext bc = host.createContext();
        if (bc == null) {
            return;
        }

        final JSONObject response = new JSONObject();
        String callbackId = null;
        try {
            JSONObject jsonObj = JSON.parseObject(param);
            callbackId = jsonObj.getString("callbackId");

            // The scan result arrives later in onActivityResult under QRCODE_REQUEST_CODE. The
            // reply here only says whether the scanner was launched.
            RouteActions.startQrScan(bc.getActivity(), QRCODE_REQUEST_CODE);

            response.put("code", 0);
        } catch (Exception e) {
            // callbackId is read before the launch, so a launch failure still reaches the page as
            // code -1. An unparsable param leaves callbackId null, and no reply is sent.
            response.put("code", -1);
        }

        if (!TextUtils.isEmpty(callbackId)) {
            JsBridge2.sendJsCallback(bc.getWebView(), callbackId, response);
        }
    }


    private static final int QRCODE_REQUEST_CODE = 18;

    /**
     * Subclass hook for openScheme. Returning true for a bilibili URI makes openScheme skip
     * routing it while still reporting code 0.
     */
    protected boolean isInternalUri(Uri uri) {
        return false;
    }

    /**
     * Only strings starting with "http", which includes https, are opened, on the UI thread
     * through the resolver. Other URIs, such as a non-web scan result, are dropped.
     */
    protected void openUrl(final Uri uri, final boolean isInternal) {
        final String url = uri.toString();
        if (url.startsWith("http")) {
            this.host.runOnUi(new Runnable() {
                @Override
                public void run() {
                    final JsBridge2.BridgeContext bc2 = host.createContext();
                    if (bc2 == null) {
                        return;
                    }
                    bc2.getResolver().openUri(uri, isInternal);
                }
            });
        }
    }


    private static final int LOGIN_REQUEST_CODE = 17;

    private void startLogin(final String url) {
        // Only one login is tracked. An unfinished earlier task is cancelled before the new one
        // replaces it, so only the newest login's URL can be opened.
        if (this.loginTask != null && !this.loginTask.getTask().isCompleted()) {
            this.loginTask.setCancelled();
        }
        this.loginTask = new bolts.TaskCompletionSource<>();

        this.host.runOnUi(new Runnable() {
            @Override
            public void run() {
                final JsBridge2.BridgeContext bc2 = host.createContext();
                if (bc2 == null) {
                    return;
                }
                // The login activity is started for a result with LOGIN_REQUEST_CODE, and
                // onActivityResult turns that result into the task's value.
                Router.getGlobal().withContext(bc2.getActivity()).withRequestCode(LOGIN_REQUEST_CODE).getInstance("activity://main/login/");
            }
        });

        // Runs on the UI thread once the task ends. The URL opens as internal only when the result
        // is true and url is non-empty.
        this.loginTask.getTask().continueWith(new bolts.Continuation<Boolean, Void>() {
            @Override
            public Void then(bolts.Task<Boolean> task) throws Exception {
                if (url != null && task.getResult()) {
                    final JsBridge2.BridgeContext bc2 = host.createContext();
                    if (bc2 == null) {
                        return null;
                    }
                    if (!TextUtils.isEmpty(url)) {
                        Uri uri = Uri.parse(url);
                        if (uri != null) {
                            bc2.getResolver().openUri(uri, true);
                        }
                    }
                }
                return null;
            }
        }, bolts.Task.UI_THREAD_EXECUTOR);
    }

    @JavascriptInterface
    public void getUserInfo(String param) {
        final JsBridge2.BridgeContext bc = host.createContext();
        if (bc == null) {
            return;
        }
        try {
            JSONObject paramJo = JSON.parseObject(param);
            final String callbackId = paramJo.getString("callbackId");
            // A missing callbackId is reported as bad input, since the user info would have
            // nowhere to go.
            if (callbackId == null) {
                throw new IllegalArgumentException("no callback id");
            }
            @SuppressWarnings("deprecation")
            String detailStr = (String) Router.getGlobal().get("action://main/account/get-user-info-legacy/");
            // When the account action returns null, no callback is sent and the page is not told.
            if (detailStr != null) {
                JSONObject jo = JSON.parseObject(detailStr);
                JsBridge2.sendJsCallback(bc.getWebView(), callbackId, jo);
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
            ToastHelper.showShort(bc.getActivity(), "Invalid args: biliapp.getUserInfo(" + param + ")");
        }
    }

    @JavascriptInterface
    public void updateUserInfo() {
        final JsBridge2.BridgeContext bc = host.createContext();
        if (bc == null) {
            return;
        }
        // Nothing is reported back to the page.
        Router.getGlobal().withContext(bc.getActivity()).getInstance("action://main/account/update-user-info/");
    }

    @JavascriptInterface
    public void showToast(String param) {
        final JsBridge2.BridgeContext bc = host.createContext();
        if (bc == null || TextUtils.isEmpty(param)) {
            return;
        }
        String temp = null;

        try {
            JSONObject jsonObj = JSON.parseObject(param);
            temp = jsonObj.getString("title");
        } catch (Exception e) {
            ErrorReporter2.report(e);
            ToastHelper.showShort(bc.getActivity().getApplicationContext(), "Invalid args: biliapp.openScheme(" + param + ")");
        }

        // Only a non-empty title is shown. A parse failure leaves temp null, so only the error
        // toast appears.
        if (!TextUtils.isEmpty(temp)) {
            final String text = temp;
            this.host.runOnUi(new Runnable() {
                @Override
                public void run() {
                    final JsBridge2.BridgeContext bc2 = host.createContext();
                    if (bc2 == null) {
                        return;
                    }
                    ToastHelper.showShort(bc2.getActivity(), text);
                }
            });
        }
    }

    @JavascriptInterface
    public void alert(String param) {
        final JsBridge2.BridgeContext bc = host.createContext();
        if (bc == null) {
            return;
        }
        try {
            JSONObject obj = JSON.parseObject(param);
            String title = obj.getString("title");
            String message = obj.getString("message");
            String button = obj.getString("button");

            AlertDialog.Builder builder = new AlertDialog.Builder(bc.getActivity())
                    .setTitle(title)
                    .setMessage(message);
            // 使用callbackId判定调用要不要回调
            final String callbackId = obj.getString("callbackId");
            // Without a callbackId the button gets a null listener: it still dismisses the dialog
            // but sends nothing. With one, the page receives an empty object on click.
            DialogInterface.OnClickListener listener = callbackId != null ? new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final JsBridge2.BridgeContext bc2 = host.createContext();
                    if (bc2 == null) {
                        return;
                    }
                    JsBridge2.sendJsCallback(bc2.getWebView(), callbackId, new JSONObject());
                }
            } : null;
            builder.setPositiveButton(button, listener);
            builder.create().show();
        } catch (Exception e) {
            ErrorReporter2.report(e);
            ToastHelper.showShort(bc.getActivity(), "Invalid args: biliapp.alert(" + param + ")");
        }
    }

    @JavascriptInterface
    public void confirm(String param) {
        final JsBridge2.BridgeContext bc = host.createContext();
        if (bc == null) {
            return;
        }
        try {
            final JSONObject obj = JSON.parseObject(param);
            String title = obj.getString("title");
            String message = obj.getString("message");
            String okButton = obj.getString("okButton");
            String cancelButton = obj.getString("cancelButton");

            AlertDialog.Builder builder = new AlertDialog.Builder(bc.getActivity())
                    .setTitle(title)
                    .setMessage(message);

            final String callbackId = obj.getString("callbackId");
            DialogInterface.OnClickListener listener = null;
            // One listener serves both buttons. It reports {"ret":true} for the positive button
            // and {"ret":false} for any other.
            if (callbackId != null) {
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject data = new JSONObject();
                        boolean isOk;
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                isOk = true;
                                break;
                            default:
                                isOk = false;
                        }
                        final JsBridge2.BridgeContext bc2 = host.createContext();
                        if (bc2 == null) {
                            return;
                        }
                        data.put("ret", isOk);
                        JsBridge2.sendJsCallback(bc2.getWebView(), callbackId, data);
                    }
                };
            }

            // A button is added only when its label is non-empty. With both labels empty the
            // dialog has no buttons, so no click can send the callback.
            if (!TextUtils.isEmpty(okButton)) {
                builder.setPositiveButton(okButton, listener);
            }
            if (!TextUtils.isEmpty(cancelButton)) {
                builder.setNegativeButton(cancelButton, listener);
            }
            builder.create().show();
        } catch (Exception e) {
            ErrorReporter2.report(e);
            ToastHelper.showShort(bc.getActivity(), "Invalid args: biliapp.alert(" + param + ")");
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setBackHandler(String param) {
        final JsBridge2.BridgeContext bc = host.createContext();
        if (bc == null) {
            return;
        }
        try {
            JSONObject obj = JSON.parseObject(param);
            // Reads the key "handle". A missing key or a parse failure clears any earlier handler,
            // so back presses fall back to normal handling.
            String handler = obj.getString("handle");
            if (handler != null) {
                this.backHandler = handler;
            } else {
                ToastHelper.showShort(bc.getActivity(), "no handler!");
                this.backHandler = null;
            }
        } catch (Exception e) {
            BLog.w(LOG_TAG, e);
            ToastHelper.showShort(bc.getActivity(), "Invalid args: biliapp.setBackHandler(" + param + ")");
            this.backHandler = null;
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void error(String handler) {
        // Acts only on a failed call to window._biliapp.callback while a back callback is pending.
        // On the UI thread it clears both fields and replays the back press on the activity. With
        // backHandler now null, onBackPressed3 returns false if called again.
        if ("window._biliapp.callback".equals(handler) && callbackPending) {
            host.runOnUi(new Runnable() {
                @Override
                public void run() {
                    callbackPending = false;
                    backHandler = null; // fallback if JS-calling fails.
                    JsBridge2.BridgeContext bc = host.createContext();
                    if (bc != null) {
                        bc.getActivity().onBackPressed();
                    }
                }
            });
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void success(String handler) {
        // Scripts built by WebProxy.callJs report the called function's name to
        // window.biliapp.success or error. A success for window._biliapp.callback ends the pending
        // state, so the next back press can call the handler again.
        if ("window._biliapp.callback".equals(handler)) {
            callbackPending = false;
        }
    }

    @JavascriptInterface
    public void showShareWindow(String params) {
        final JsBridge2.BridgeContext bc = host.createContext();
        if (bc == null) {
            return;
        }
        final String callbackId;
        try {
            // A parse failure stops here, before the share window opens.
            callbackId = JSON.parseObject(params).getString("callbackId");
        } catch (Exception e) {
            BLog.w(LOG_TAG, e);
            ToastHelper.showShort(bc.getActivity(), "Invalid args: biliapp.showShareWindow(" + params + ")");
            return;
        }
        if (!TextUtils.isEmpty(callbackId)) {
            // The result listener is registered under the fixed shareCallbackUrl(null) address and
            // released in onDestroy. It parses the "result" extra as JSON and sends it to this
            // call's callbackId on the web view captured now.
            Router.getGlobal().register(RouteActions.shareCallbackUrl(null), routeParams -> {
                try {
                    JSONObject resWhat = JSON.parseObject(routeParams.extras.getString("result"));
                    JsBridge2.sendJsCallback(bc.getWebView(), callbackId, resWhat);
                } catch (Exception e) {
                    BLog.w(LOG_TAG, "Can not parse share callback.", e);
                }
                return null;
            });
        }
        // The share window opens even without a callbackId; the page then just gets no result.
        bc.getResolver().showShareWindow(params);
    }

    @JavascriptInterface
    public void setShareContent(String params) {
        final JsBridge2.BridgeContext bc = host.createContext();
        if (bc == null) {
            return;
        }
        // The raw parameter string goes to the resolver unparsed.
        bc.getResolver().setShareContent(params);
    }

    @JavascriptInterface
    public void getLocation(final String params) {
        final JsBridge2.BridgeContext bc = host.createContext();
        if (bc == null || TextUtils.isEmpty(params)) {
            return;
        }
        final JSONObject json;
        final String callbackId;
        try {
            json = JSON.parseObject(params);
            callbackId = json.getString("callbackId");
        } catch (Exception e) {
            BLog.w(LOG_TAG, e);
            ToastHelper.showShort(bc.getActivity(), "Invalid args: biliapp.getLocation(" + params + ")");
            return;
        }
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }
        // Asks for coarse location with a rationale message. The continuation runs on the UI
        // thread whether or not the task was cancelled, and passes task.isCancelled() on as the
        // canceled flag.
        PermissionHelper
                .requestPermissions(bc.getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 153, R.string.permission_tips_dialog_msg_request_location_common)
                .continueWith(new bolts.Continuation() {
                    @Override
                    public Void then(bolts.Task task) throws Exception {
                        final JsBridge2.BridgeContext runtimBc = host.createContext();
                        if (runtimBc == null) {
                            return null;
                        }
                        // "type" is read only here, after the permission step, so it must be
                        // present in the JSON.
                        int type = json.getInteger("type");
                        RouteActions.requestLocation(runtimBc.getActivity().getApplicationContext(), new Action.ActionCallback<JSONObject>() {
                            @Override
                            public void onResult(JSONObject result) {
                                // The context is looked up again at each stage, since the activity
                                // may be gone after the permission prompt or the background
                                // lookup.
                                final JsBridge2.BridgeContext resultBc = host.createContext();
                                if (resultBc == null) {
                                    return;
                                }
                                JsBridge2.sendJsCallback(resultBc.getWebView(), callbackId, result);
                            }
                        }, type, task.isCancelled());
                        return null;
                    }
                }, bolts.Task.UI_THREAD_EXECUTOR);

    }

    @JavascriptInterface
    public int getNetStatus() {
        // Maps the monitor's type to the value the page sees: 2 gives 1, 1 gives 2, anything else
        // 0.
        int netType = NetworkMonitor.getInstance().getNetworkType();
        switch (netType) {
            case 2:
                return 1;
            case 1:
                return 2;
            default:
                return 0;
        }
    }

    /* Life Events */

    public void onStart() {
    }

    /**
     * Empty hooks, like onStart, onPause and onStop, for subclasses to override.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /**
     * Subclasses must call through. It cancels a pending login, so that login's URL is not opened,
     * and releases the share callback route registered by showShareWindow.
     */
    @CallSuper
    public void onDestroy() {
        if (!HandlerFactory.isCurrentThread(0)) {
            throw new IllegalStateException();
        }
        if (this.loginTask != null) {
            this.loginTask.setCancelled();
            this.loginTask = null;
        }
        Router.getGlobal().release(RouteActions.shareCallbackUrl(null));
    }

    @CallSuper
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!HandlerFactory.isCurrentThread(0)) {
            throw new IllegalStateException();
        }
        // Returns true only for the login and QR request codes, so callers can pass other results
        // on.
        boolean handled = true;
        if (requestCode == LOGIN_REQUEST_CODE) {
            if (this.loginTask != null) {
                // The login task gets true only for RESULT_OK and is then dropped, so a repeated
                // result for the same code changes nothing.
                this.loginTask.setResult(resultCode == Activity.RESULT_OK);
            }
            this.loginTask = null;
        } else if (requestCode == QRCODE_REQUEST_CODE) {
            // A scan result is opened as internal only with RESULT_OK and a non-null data URI, and
            // then only if it is an http(s) string (see openUrl).
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                openUrl(data.getData(), true);
            }
        } else {
            handled = false;
        }
        return handled;
    }

    @CallSuper
    public boolean onBackPressed3() {
        if (!HandlerFactory.isCurrentThread(0)) {
            throw new IllegalStateException();
        }
        final JsBridge2.BridgeContext bc = host.createContext();
        // Takes over the back press only with a live context, a non-empty handler and no call in
        // flight. If the page never reports success or error, callbackPending stays true and later
        // presses fall through to normal handling.
        if (bc != null && !TextUtils.isEmpty(backHandler) && !callbackPending) {
            // 等待JS回调结果，期间不再重复回调
            callbackPending = true;

            JSONObject data = new JSONObject();
            // The handler receives an empty JSON object.
            JsBridge2.sendJsCallback(bc.getWebView(), backHandler, data);

            return true;
        } else {
            return false;
        }
    }
}
