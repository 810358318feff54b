/*
 * Exposes JavaScript-callable methods to a page hosted by a WebProxy, and answers each call either
 * directly or through work posted with host.runOnUi. Most calls parse a JSON string argument with
 * fastjson and act through the WebProxyContext the host creates, which supplies the activity, the
 * web view and the share handler. When the page passes a callbackId, the reply calls a JavaScript
 * function in the web view with that id and a JSON result. Login and QR scanning launch activities
 * with request codes 17 and 18, and their outcomes come back through onActivityResult; a Bolts
 * TaskCompletionSource carries the login outcome. A back handler the page registers is driven by
 * handleBackPressed together with the success and error callbacks, which share the backPending
 * flag.
 */
package com.bilibili.lib.ui.webview2;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import app.player.ErrorReporter2;
import app.player.HandlerFactory;
import app.player.NetworkMonitor;
import app.R;
import app.player.ToastHelper;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.PermissionHelper;

import tv.danmaku.android.log.BLog;

/**
 * Most bridge methods first ask host for a context and do nothing when it is null, so calls that
 * arrive after the page is gone are dropped. UI work is posted through host.runOnUi, and the
 * context is fetched again inside each posted Runnable, because the page may have gone away in
 * between.
 */
@Deprecated
public class BiliJsBridge implements JsCallbackListener {
    /**
     * Set only by attachProxy. Most methods dereference it without a null check, so it must be
     * attached before any bridge or lifecycle call.
     */
    @NonNull
    protected WebProxy host;
    /**
     * True while a back press has been forwarded to the page's handler and neither success nor
     * error has answered yet. While it is true, handleBackPressed does not forward again.
     */
    private boolean backPending;
    /**
     * Name of the JavaScript function registered through setBackHandler. When it is null or empty,
     * back presses are not forwarded to the page.
     */
    private String backHandler;
    /**
     * Pending result of the login activity opened with request code 17. onActivityResult completes
     * it; a newer startLogin or onDestroy cancels it.
     */
    private TaskCompletionSource<Boolean> loginTask;

    @JavascriptInterface
    public void setTitle(String title) {
        // The title goes to the share handler as is, with no JSON parsing.
        WebProxy.WebProxyContext ctx = host.createContext();
        if (ctx != null) {
            ctx.getShareHandler().setTitle(title);
        }
    }

    @JavascriptInterface
    public void closeBrowser() {
        WebProxy.WebProxyContext ctx = host.createContext();
        if (ctx != null) {
            ctx.getShareHandler().finishShare();
        }
    }

    @JavascriptInterface
    public void openScheme(String data) {
        final WebProxy.WebProxyContext ctx = this.host.createContext();
        if (ctx != null) {
            int code = 0;
            try {
                final JSONObject jsonObject = JSON.parseObject(data);
                final String url = jsonObject.getString("url");
                final Uri uri = Uri.parse(url);
                // The login branch leaves code at 0, so success is reported once login starts, not
                // when it finishes.
                if ("bilibili".equals(uri.getScheme())
                        && "loginWithGoBackUrl".equals(uri.getHost())) {
                    startLogin(uri.getQueryParameter("gobackurl"));
                } else if (url.startsWith("http") && !WebProxy.isTrustedHost(uri)) {
                    code = -1; // 没有权限调用
                } else if (!WebRouteActions.routeUri(ctx.getActivity(), uri)) {
                    code = -1;
                }
                // The callbackId is read after routing, so a call without one still routes but
                // gets no reply.
                final String callbackId = jsonObject.getString("callbackId");
                if (callbackId != null) {
                    final JSONObject response = new JSONObject();
                    response.put("code", code);
                    if (code != 0) {
                        response.put("message", "invalid url: " + url);
                    }
                    // The reply is posted to the UI thread, and the context is fetched again there
                    // in case the page has gone.
                    host.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            WebProxy.WebProxyContext ctx = host.createContext();
                            if (ctx != null) {
                                WebProxy.jsonCallbackNamed(ctx.getWebView(), "window._biliapp.callback",
                                        new Object[]{callbackId, response});
                            }
                        }
                    });
                }
            } catch (Exception t) {
                // Malformed JSON or any exception from parsing or routing ends here. It is logged
                // and shown as a toast, and the page gets no reply.
                BLog.w("JavaScriptBridgeComm", t);
                ToastHelper.showShort(ctx.getActivity(), "Invalid args: biliapp.openScheme(" + data + ")");
            }
        }
    }

    @JavascriptInterface
    public void jumpToScheme(final String data) {
        // App-scheme URIs are routed and the hosting activity is then finished, whatever routeUri
        // returned. http and https URLs open in a new tab through the share handler. Other schemes
        // are ignored, and the page gets no reply.
        final WebProxy.WebProxyContext ctx = this.host.createContext();
        if (ctx != null) {
            try {
                final JSONObject jsonObject = JSON.parseObject(data);
                final Uri uri = Uri.parse(jsonObject.getString("url"));
                final String scheme = uri.getScheme();
                if ("bilibili".equals(scheme)) {
                    WebRouteActions.routeUri(ctx.getActivity(), uri);
                    ctx.getActivity().finish();
                } else if ("http".equals(scheme) || "https".equals(scheme)) {
                    host.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            WebProxy.WebProxyContext ctx = host.createContext();
                            if (ctx != null) {
                                ctx.getShareHandler().handleUri(uri, true);
                            }
                        }
                    });
                }

                final String callbackId = jsonObject.getString("callbackId");
                if (callbackId != null) {
                    BLog.w("JavaScriptBridgeComm", "jumpToScheme no callback!");
                }
            } catch (Exception t) {
                BLog.w("JavaScriptBridgeComm", t);
                ToastHelper.showShort(ctx.getActivity(), "Invalid args: biliapp.openScheme(" + data + ")");
            }
        }
    }

    @JavascriptInterface
    public void loginWithGoBackUrl(final String data) {
        // Takes JSON with url, the page to open after a successful login, and an optional
        // callbackId. It replies code 0 as soon as login is started, before the outcome is known.
        final WebProxy.WebProxyContext ctx = this.host.createContext();
        if (ctx != null) {
            ctx.getActivity();
            try {
                final JSONObject jsonObject = JSON.parseObject(data);
                startLogin(jsonObject.getString("url")); // 在startLogin中会完成url的跳转

                final String callbackId = jsonObject.getString("callbackId");
                if (callbackId != null) {
                    final JSONObject response = new JSONObject();
                    response.put("code", 0);
                    host.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            WebProxy.WebProxyContext ctx = host.createContext();
                            if (ctx != null) {
                                WebProxy.jsonCallbackNamed(ctx.getWebView(), "window._biliapp.callback",
                                        new Object[]{callbackId, response});
                            }
                        }
                    });
                }
            } catch (Exception t) {
                BLog.w("JavaScriptBridgeComm", t);
                ToastHelper.showShort(ctx.getActivity(), "Invalid args: biliapp.loginWithGoBackUrl(" + data + ")");
            }
        }
    }

    @JavascriptInterface
    public void openQRScan(String data) {
        // Starts the scanner with request code 18; onActivityResult opens the scanned URI. The
        // reply is code 0 when the scan started and -1 on any parse or launch failure. It is sent
        // from the calling thread, and only when a non-empty callbackId was read before the
        // failure, so bad JSON gets no reply at all.
        final WebProxy.WebProxyContext ctx = host.createContext();
        if (ctx != null) {
            final JSONObject response = new JSONObject();
            String callbackId = null;
            try {
                final JSONObject jsonObject = JSON.parseObject(data);
                callbackId = jsonObject.getString("callbackId");
                WebRouteActions.startQrScan(ctx.getActivity(), 18);
                response.put("code", 0);
            } catch (Exception t) {
                response.put("code", -1);
            }
            if (!TextUtils.isEmpty(callbackId)) {
                WebProxy.jsonCallback2(ctx.getWebView(), new Object[]{callbackId, response});
            }
        }
    }

    protected void openUrl(final Uri uri, final boolean newTab) {
        // Any string starting with http, including https, is opened in the share handler on the UI
        // thread. Other schemes are dropped without notice. onActivityResult uses this for scan
        // results.
        if (uri.toString().startsWith("http")) { // 只允许http的跳转
            host.runOnUi(new Runnable() {
                @Override
                public void run() {
                    WebProxy.WebProxyContext ctx = host.createContext();
                    if (ctx != null) {
                        ctx.getShareHandler().handleUri(uri, newTab);
                    }
                }
            });
        }
    }

    private void startLogin(final String url) {
        // An unfinished earlier attempt is cancelled, and the field then points at the new source,
        // so only the newest attempt receives the result from onActivityResult.
        if (loginTask != null) {
            if (!loginTask.getTask().isCompleted()) {
                loginTask.setCancelled();
            }
        }
        loginTask = new TaskCompletionSource<>();
        // The login activity is opened on the UI thread with request code 17, which
        // onActivityResult matches.
        host.runOnUi(new Runnable() {
            @Override
            public void run() {
                WebProxy.WebProxyContext ctx = host.createContext();
                if (ctx != null) {
                    Router.getGlobal()
                            .withContext(ctx.getActivity()).withRequestCode(17)
                            .open("activity://main/login/");
                }
            }
        });
        loginTask.getTask().continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> t) throws Exception {
                if ((url != null) && t.getResult()) {
                    final WebProxy.WebProxyContext ctx = host.createContext();
                    if (ctx != null && !TextUtils.isEmpty(url)) {
                        final Uri uri = Uri.parse(url);
                        if (uri != null) {
                            ctx.getShareHandler().handleUri(uri, true);
                        }
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @JavascriptInterface
    public void getUserInfo(String data) {
        // A callbackId is required; without one, the exception is reported and a toast is shown.
        // The user info string from the router action is parsed and passed to the page. When the
        // action returns null, no reply is sent.
        WebProxy.WebProxyContext ctx = host.createContext();
        if (ctx != null) {
            String callbackId;
            try {
                final JSONObject jsonObject = JSON.parseObject(data);
                callbackId = jsonObject.getString("callbackId");
                if (callbackId == null) {
                    throw new IllegalArgumentException("no callback id");
                }
                // A non-String result throws ClassCastException here and ends in the catch.
                String userInfo = (String) Router.getGlobal().get("action://main/account/get-user-info-legacy/");
                if (userInfo != null) {
                    JSONObject userInfoJson = JSON.parseObject(userInfo);
                    WebProxy.jsonCallback2(ctx.getWebView(), new Object[]{callbackId, userInfoJson});
                }
            } catch (Exception t) {
                ErrorReporter2.report(t);
                ToastHelper.showShort(ctx.getActivity(), "Invalid args: biliapp.getUserInfo(" + data + ")");
                return;
            }
        }
    }

    @JavascriptInterface
    public void updateUserInfo() {
        // Fires the router action that refreshes account info. It takes no arguments and sends
        // nothing back.
        WebProxy.WebProxyContext ctx = host.createContext();
        if (ctx != null) {
            Router.getGlobal()
                    .withContext(ctx.getActivity())
                    .open("action://main/account/update-user-info/");
        }
    }

    @JavascriptInterface
    public void showToast(final String data) {
        // Toasts the title field of the JSON argument on the UI thread. Empty data, a parse
        // failure or an empty title shows no title toast; a parse failure shows the error toast
        // instead.
        WebProxy.WebProxyContext ctx = this.host.createContext();
        if (ctx != null && !TextUtils.isEmpty(data)) {
            String message = null;
            try {
                final JSONObject jsonObject = JSON.parseObject(data);
                message = jsonObject.getString("title");
            } catch (Exception t) {
                ErrorReporter2.report(t);
                ToastHelper.showShort(ctx.getActivity().getApplicationContext(), "Invalid args: biliapp.openScheme(" + data + ")");
            }
            // The message is copied into a final local because the anonymous Runnable can only
            // capture effectively final variables.
            final String toastText = message;
            if (!TextUtils.isEmpty(toastText)) {
                host.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        WebProxy.WebProxyContext ctx = host.createContext();
                        if (ctx != null) {
                            ToastHelper.showShort(ctx.getActivity(), toastText);
                        }
                    }
                });
            }
        }
    }

    @JavascriptInterface
    public void alert(String data) {
        // Shows a one-button dialog built from the JSON title, message and button fields. When a
        // callbackId is present, tapping the button calls it with an empty object.
        final WebProxy.WebProxyContext ctx = this.host.createContext();
        if (ctx != null) {
            try {
                final JSONObject jsonObject = JSON.parseObject(data);
                final String title = jsonObject.getString("title");
                final String message = jsonObject.getString("message");
                final String button = jsonObject.getString("button");
                final AlertDialog.Builder builder = new AlertDialog.Builder(ctx.getActivity())
                        .setTitle(title)
                        .setMessage(message);
                final String callbackId = jsonObject.getString("callbackId");
                // With a null listener the button still dismisses the dialog but notifies nobody.
                builder.setPositiveButton(button, callbackId != null ? new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final WebProxy.WebProxyContext ctx = host.createContext();
                        if (ctx != null)
                            WebProxy.jsonCallback2(ctx.getWebView(), new Object[]{callbackId, new JSONObject()});
                    }
                } : null);
                builder.create().show();
            } catch (Exception t) {
                ErrorReporter2.report(t);
                ToastHelper.showShort(ctx.getActivity(), "Invalid args: biliapp.alert(" + data + ")");
            }
        }
    }

    @JavascriptInterface
    public void confirm(String data) {
        // Two-button form of alert. It replies {ret:true} for the positive button and {ret:false}
        // for any other. A button is added only when its label is non-empty, so {"okButton":"OK"}
        // alone yields a dialog with no cancel button.
        final WebProxy.WebProxyContext ctx = this.host.createContext();
        if (ctx != null) {
            try {
                final JSONObject jsonObject = JSON.parseObject(data);
                final String title = jsonObject.getString("title");
                final String message = jsonObject.getString("message");
                final String okButton = jsonObject.getString("okButton");
                final String cancelButton = jsonObject.getString("cancelButton");
                final AlertDialog.Builder builder = new AlertDialog.Builder(ctx.getActivity())
                        .setTitle(title)
                        .setMessage(message);
                final String callbackId = jsonObject.getString("callbackId");
                DialogInterface.OnClickListener listener = null;
                if (callbackId != null) {
                    listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final JSONObject result = new JSONObject();
                            boolean ok = false;
                            // One listener serves both buttons, and only BUTTON_POSITIVE counts as
                            // ok.
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ok = true;
                                    break;
                                default:
                                    break;
                            }
                            final WebProxy.WebProxyContext ctx = host.createContext();
                            if (ctx != null) {
                                result.put("ret", ok);
                                WebProxy.jsonCallback2(ctx.getWebView(), new Object[]{callbackId, result});
                            }
                        }
                    };
                }
                if (!TextUtils.isEmpty(okButton)) builder.setPositiveButton(okButton, listener);
                if (!TextUtils.isEmpty(cancelButton)) builder.setNegativeButton(cancelButton, listener);
                builder.create().show();
            } catch (Exception t) {
                ErrorReporter2.report(t);
                ToastHelper.showShort(ctx.getActivity(), "Invalid args: biliapp.alert(" + data + ")");
            }
        }
    }

    @JavascriptInterface
    public void setBackHandler(String data) {
        // Stores the function named by the handle field for handleBackPressed to call. A missing
        // field or bad JSON clears any earlier handler, so handleBackPressed stops forwarding.
        WebProxy.WebProxyContext ctx = host.createContext();
        if (ctx != null) {
            try {
                final JSONObject jsonObject = JSON.parseObject(data);
                String handler = jsonObject.getString("handle");
                if (handler != null) {
                    backHandler = handler;
                } else {
                    ToastHelper.showShort(ctx.getActivity(), "no handler!");
                    backHandler = null;
                }
            } catch (Exception t) {
                BLog.w("JavaScriptBridgeComm", t);
                ToastHelper.showShort(ctx.getActivity(), "Invalid args: biliapp.setBackHandler(" + data + ")");
                backHandler = null;
            }
        }
    }

    @Override
    @JavascriptInterface
    public void error(String name) {
        // Acts only for the name window._biliapp.callback and only while a back press is pending.
        // Clearing backHandler before onBackPressed runs means a later handleBackPressed call
        // returns false instead of forwarding again.
        if ("window._biliapp.callback".equals(name)) {
            if (backPending) {
                host.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        backPending = false;
                        backHandler = null;
                        WebProxy.WebProxyContext ctx = host.createContext();
                        if (ctx != null) {
                            ctx.getActivity().onBackPressed();
                        }
                    }
                });
            }
        }
    }

    @Override
    @JavascriptInterface
    public void success(String name) {
        // A successful run of that callback ends the pending back press, so the next press is
        // forwarded to the page again.
        if ("window._biliapp.callback".equals(name)) {
            backPending = false;
        }
    }

    @JavascriptInterface
    public void showShareWindow(String data) {
        // When a callbackId is given, a router action is registered under a fixed path. That
        // action parses the result extra as JSON and sends it to the page, using the context
        // captured at call time; onDestroy releases it. The raw data string then goes to the share
        // handler whether or not a callback was registered.
        final WebProxy.WebProxyContext ctx = host.createContext();
        if (ctx != null) {
            final JSONObject jsonObject;
            final String callbackId;
            try {
                jsonObject = JSON.parseObject(data);
                callbackId = jsonObject.getString("callbackId");
            } catch (Exception t) {
                BLog.w("JavaScriptBridgeComm", t);
                ToastHelper.showShort(ctx.getActivity(), "Invalid args: biliapp.showShareWindow(" + data + ")");
                return;
            }
            if (!TextUtils.isEmpty(callbackId)) {
                Router.getGlobal().register("action://webproxy/share-callback/", result -> {
                    try {
                        // If the result cannot be parsed it is only logged, and the page gets no
                        // reply.
                        final JSONObject response = JSON.parseObject(result.extras.getString("result"));
                        WebProxy.jsonCallback2(ctx.getWebView(), new Object[]{callbackId, response});
                    } catch (Exception t) {
                        BLog.w("JavaScriptBridgeComm", "Can not parse share callback.", t);
                    }
                    return null;
                });
            }
            ctx.getShareHandler().showShareContent(data);
        }
    }

    @JavascriptInterface
    public void setShareContent(String data) {
        final WebProxy.WebProxyContext ctx = host.createContext();
        if (ctx != null) {
            // The raw string is handed to the share handler unparsed.
            ctx.getShareHandler().setShareContent(data);
        }
    }

    @JavascriptInterface
    public void getLocation(String data) {
        // Needs non-empty data containing a callbackId and a type. It first requests coarse
        // location permission with request code 153 and a rationale string. Then, on the UI
        // thread, it queries location with that type, passes whether the permission task was
        // cancelled, and relays the resulting JSON to the page.
        final WebProxy.WebProxyContext ctx = this.host.createContext();
        if (ctx != null && !TextUtils.isEmpty(data)) {
            final JSONObject jsonObject;
            final String callbackId;
            try {
                jsonObject = JSON.parseObject(data);
                callbackId = jsonObject.getString("callbackId");
            } catch (Exception t) {
                BLog.w("JavaScriptBridgeComm", t);
                ToastHelper.showShort(ctx.getActivity(), "Invalid args: biliapp.getLocation(" + data + ")");
                return;
            }
            if (!TextUtils.isEmpty(callbackId)) {
                PermissionHelper
                        .requestPermissions(ctx.getActivity(),
                                new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
                                153,
                                R.string.permission_tips_dialog_msg_request_location_common)
                        .continueWith(new Continuation<Void, Void>() {
                            @Override
                            public Void then(Task<Void> task) throws Exception {
                                final WebProxy.WebProxyContext ctx = host.createContext();
                                if (ctx != null) {
                                    int type = jsonObject.getInteger("type");
                                    WebRouteActions.getLocation(ctx.getActivity().getApplicationContext(),
                                            new Action.ActionCallback<JSONObject>() {
                                                @Override
                                                public void onResult(JSONObject value) {
                                                    final WebProxy.WebProxyContext ctx = host.createContext();
                                                    if (ctx != null)
                                                        WebProxy.jsonCallback2(ctx.getWebView(), new Object[]{callbackId, value});
                                                }
                                            }, type, task.isCancelled());
                                }
                                return null;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
            }
        }
    }

    @JavascriptInterface
    public int getNetStatus() {
        // Synchronous: the int goes straight back to the JavaScript caller. Example: monitor type
        // 1 returns 2, type 2 returns 1, and any other type returns 0.
        final int netType = NetworkMonitor.getInstance().getNetworkType();
        // translate the monitor's network type into the value the page expects
        switch (netType) {
            case 1:
                return 2;
            case 2:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * The only place host is set; it must run before any bridge call.
     */
    @Override
    public void attachProxy(@NonNull WebProxy host) {
        this.host = host;
    }

    /**
     * Resets back-handler state. HandlerFactory.assertThread(0) must pass or an
     * IllegalStateException is thrown; the same check guards onDestroy, onActivityResult and
     * handleBackPressed.
     */
    @Override
    public void onCreate() {
        if (!HandlerFactory.assertThread(0)) {
            throw new IllegalStateException();
        }
        backHandler = null;
        backPending = false;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    /**
     * Cancels a pending login so its continuation does not navigate, and releases the
     * share-callback route registered by showShareWindow. Overrides must call super.
     */
    @CallSuper
    @Override
    public void onDestroy() {
        if (!HandlerFactory.assertThread(0)) {
            throw new IllegalStateException();
        }
        if (loginTask != null) {
            loginTask.setCancelled();
            loginTask = null;
        }
        Router.getGlobal().release("action://webproxy/share-callback/");
    }

    /**
     * Consumes request codes 17 and 18, returning true for them even when nothing was done; other
     * codes return false so other handlers can take them. For 17, RESULT_OK completes the login
     * task with true and anything else with false, which resumes the continuation set in
     * startLogin. For 18, a returned data URI is opened in a new tab through openUrl.
     */
    @CallSuper
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!HandlerFactory.assertThread(0)) {
            throw new IllegalStateException();
        }
        switch (requestCode) {
            case 17:
                if (loginTask != null) {
                    loginTask.setResult(resultCode == Activity.RESULT_OK);
                }
                // Cleared even when it was already null, so a late second result for 17 finds no
                // task.
                loginTask = null;
                return true;
            case 18:
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    openUrl(data.getData(), true);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Forwards the back press to the page's handler and reports it handled. With no handler, or
     * while a forward is pending, it returns false so default back handling applies. Example:
     * after setBackHandler({handle:"onBack"}), the first press calls onBack and returns true; a
     * second press before success or error arrives returns false.
     */
    @CallSuper
    @Override
    public boolean handleBackPressed() {
        if (!HandlerFactory.assertThread(0)) {
            throw new IllegalStateException();
        }
        WebProxy.WebProxyContext ctx = host.createContext();
        if (ctx != null && !TextUtils.isEmpty(backHandler) && !backPending) {
            backPending = true;
            WebProxy.jsonCallback2(ctx.getWebView(), new Object[]{backHandler, new JSONObject()});
            return true;
        }
        return false;
    }
}
