/*
 * Handles calls that page scripts make by name through @JavascriptInterface; most take a JSON
 * string parsed with fastjson and answer through WebProxy callbacks keyed by the request's
 * callbackId. Each entry point fetches a BridgeContext from the attached WebProxy and does nothing
 * when it is null. Work that must touch the UI is posted with bridge.runOnUiThread, which
 * re-fetches the context because the page may be gone by then. Login and QR scan start activities
 * with request codes 17 and 18, and onActivityResult completes them. A back handler registered by
 * script takes over onBackPressed until success or error reports the outcome.
 */
package app.player;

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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.PermissionHelper;

import app.player.WebProxy.BridgeContext;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;
import tv.danmaku.android.log.BLog;

public class JavaScriptBridge {
    /**
     * Callback id set by setBackHandler and invoked by onBackPressed. It is cleared by error() and
     * reset().
     */
    private String backHandler;
    /**
     * True from the moment onBackPressed invokes backHandler until success or error arrives. While
     * true, further back presses return false instead of calling the script again.
     */
    private boolean handlingBack;
    /**
     * Set by attach. Every method dereferences it without a check, so attach must come first.
     */
    @NonNull protected WebProxy bridge;
    /**
     * The pending login started by loginAndOpen. onActivityResult completes it for request code
     * 17. It is cancelled when a newer login starts or on onDestroy.
     */
    private TaskCompletionSource<Boolean> loginTask;


    @JavascriptInterface
    public void setTitle(String title) {
        // Updates the title directly on the calling thread; no callback is sent.
        BridgeContext bridgeContext = bridge.obtainContext();
        if (bridgeContext != null) {
            bridgeContext.getShareController().updateTitle(title);
        }
    }

    @JavascriptInterface
    public void closeBrowser() {
        BridgeContext bridgeContext = bridge.obtainContext();
        if (bridgeContext != null) {
            bridgeContext.getShareController().finish();
        }
    }
    /**
     * 参数格式：
     * params：{
     *     // 打开现有 scheme 的 url
     *     url: '',  // bilibili://*** 或 https/http 链接
     *   公共参数
     *     callbackId: ''
     * },
     *
     * // 返回值
     * result: {
     *   code: 错误号，0 成功，-1 失败
     *   message: '错误描述，当 code !== 0 的时候'
     * }
     *
     * @param data {@link #openScheme} 参数
     */
    @JavascriptInterface
    public void openScheme(String data) {
        BridgeContext bridgeContext = bridge.obtainContext();
        if (bridgeContext != null) {
            // Stays 0 unless the URL is rejected or routing reports failure.
            int errno = 0;
            try {
                com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON.parseObject(data);
                String url = json.getString("url");
                final Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                //from h5 scheme bilibili
                if ("bilibili".equals(scheme) && "loginWithGoBackUrl".equals(uri.getHost())) {
                    loginAndOpen(uri.getQueryParameter("gobackurl"));
                } else if ("bilibili".equals(scheme) && canHandleUri(uri)) {
                    // handled by canHandleUri
                } else if (!url.startsWith("http") || WebProxy.isTrustedHost(uri)) {
                    boolean success = RouteActions.routeUri(bridgeContext.getActivity(), uri);
                    if (!success) {
                        errno = -1;
                    }
                } else {
                    errno = -1;
                }

                // A reply goes out only when callbackId is present. The reply is {code:0}, or
                // {code:-1, message:"invalid url: ..."} on failure.
                final String callbackId = json.getString("callbackId");
                if (callbackId != null) {
                    final com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
                    result.put("code", errno);
                    if (errno != 0) {
                        result.put("message", "invalid url: " + url);
                    }
                    bridge.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BridgeContext bridgeContext = bridge.obtainContext();
                            if (bridgeContext != null) {
                                WebProxy.callJs(bridgeContext.getWebView(), "window._biliapp.callback", callbackId, result);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                BLog.w("JavaScriptBridgeComm", e);
                ToastHelper.showShort(bridgeContext.getActivity(), "Invalid args: biliapp.openScheme(" + data + ")");
            }
        }
    }


    @JavascriptInterface
    public void jumpToScheme(final String data) {
        BridgeContext bridgeContext = bridge.obtainContext();
        if (bridgeContext != null) {
            try {
                final com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON.parseObject(data);
                final Uri uri = Uri.parse(json.getString("url"));
                final String scheme = uri.getScheme();
                // The bilibili URI is routed from the activity before that activity is finished.
                // The routing result is ignored.
                if ("bilibili".equals(scheme)) {
                    RouteActions.routeUri(bridgeContext.getActivity(), uri);
                    bridgeContext.getActivity().finish();
                } else if ("http".equals(scheme) || "https".equals(scheme)) {
                    bridge.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BridgeContext bridgeContext = bridge.obtainContext();
                            if (bridgeContext != null) {
                                bridgeContext.getShareController().openUri(uri, true);
                            }
                        }
                    });
                }
                if (json.getString("callbackId") !=null) {
                    BLog.w("JavaScriptBridgeComm", "jumpToScheme no callback!");
                }
            } catch (Exception e) {
                BLog.w("JavaScriptBridgeComm", e);
                ToastHelper.showShort(bridgeContext.getActivity(), "Invalid args: biliapp.openScheme(" + data + ")");
            }
        }
    }

    @JavascriptInterface
    public void loginWithGoBackUrl(String data) {
        BridgeContext bridgeContext = bridge.obtainContext();
        if (bridgeContext != null) {
            bridgeContext.getActivity();
            try {
                final com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON.parseObject(data);
                final String url = json.getString("url");
                // The callback below reports code 0 as soon as the login screen is requested. The
                // login outcome only decides whether url is opened later.
                loginAndOpen(url);
                final String callbackId = json.getString("callbackId");
                if (callbackId != null) {
                    final com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
                    result.put("code", 0);
                    bridge.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BridgeContext bridgeContext = bridge.obtainContext();
                            if (bridgeContext != null) {
                                WebProxy.callJs(bridgeContext.getWebView(), "window._biliapp.callback", callbackId, result);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                BLog.w("JavaScriptBridgeComm", e);
                ToastHelper.showShort(bridgeContext.getActivity(), "Invalid args: biliapp.loginWithGoBackUrl(" + data + ")");
            }
        }
    }

    /**
     * 参数格式：
     * params：{
     *   callbackId: ''
     * },
     * <p>
     * // 返回值
     * result: {
     * code: 错误号，0 成功，-1 失败
     * }
     */
    @JavascriptInterface
    public void openQRScan(String data) {
        BridgeContext bridgeContext = bridge.obtainContext();
        if (bridgeContext != null) {
            JSONObject json = new JSONObject();
            String callbackId = null;
            try {
                JSONObject req = com.alibaba.fastjson.JSON.parseObject(data);
                callbackId = req.getString("callbackId");
                // Request code 18 is matched in onActivityResult, which passes the scanned URI to
                // openUri.
                RouteActions.startQrScan(bridgeContext.getActivity(), 18);
                json.put("code", 0);
            } catch (Exception e) {
                json.put("code", -1);
            }
            if (!TextUtils.isEmpty(callbackId)) {
                WebProxy.callJsonCallback(bridgeContext.getWebView(), callbackId, json);
            }
        }
    }

    /**
     * Subclass hook for openScheme: returning true marks a bilibili URI as handled here, and this
     * method must then open it itself.
     */
    protected boolean canHandleUri(Uri uri) {
        return false;
    }

    /**
     * Only strings starting with "http" are opened; anything else is dropped silently. A scanned
     * QR code with another scheme therefore does nothing.
     */
    protected void openUri(final Uri uri, final boolean newTask) {
        if (uri.toString().startsWith("http")) {
            bridge.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BridgeContext bridgeContext = bridge.obtainContext();
                    if (bridgeContext != null) {
                        bridgeContext.getShareController().openUri(uri, newTask);
                    }
                }
            });
        }
    }

    private void loginAndOpen(final String url) {
        // Only one login is kept pending. An unfinished earlier login is cancelled, so its
        // onSuccess continuation never runs and its URL is never opened.
        if (null != loginTask && !loginTask.getTask().isCompleted()) {
            loginTask.setCancelled();
        }
        loginTask = new TaskCompletionSource<>();
        bridge.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BridgeContext bridgeContext = bridge.obtainContext();
                if (bridgeContext != null) {
                    // Request code 17 links the login activity's result back to onActivityResult,
                    // which completes loginTask.
                    Router.getGlobal()
                            .withContext(bridgeContext.getActivity())
                            .withRequestCode(17)
                            .open("activity://main/login/");
                }
            }
        });
        // Runs on the UI thread only if the task succeeds. The result is true only for RESULT_OK,
        // and a null or empty url opens nothing.
        loginTask.getTask().onSuccess(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) throws Exception {//start open target url after login success
                if (url != null && task.getResult()) {
                    BridgeContext bridgeContext = bridge.obtainContext();
                    if (bridgeContext == null || TextUtils.isEmpty(url)) return null;
                    Uri gobackUri = Uri.parse(url);
                    if (null != gobackUri) {
                        bridgeContext.getShareController().openUri(gobackUri, true);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 参数格式：
     * params：{
     *   callbackId: ''
     * },
     *
     * // 返回值：当前用户信息
     */
    @JavascriptInterface
    public void getUserInfo(String data) {
        BridgeContext bridgeContext = bridge.obtainContext();
        if (bridgeContext != null) {
            try {
                JSONObject input = JSON.parseObject(data);
                String callbackId = input.getString("callbackId");
                // A missing callbackId counts as bad arguments: it is reported and the page gets a
                // toast.
                if (callbackId == null) {
                    throw new IllegalArgumentException("no callback id");
                }
                // The router action returns the user info as a JSON string. When it returns null,
                // no callback is sent at all.
                final String jsonInfo = (String) Router.getGlobal().get("action://main/account/get-user-info-legacy/");
                if (jsonInfo != null) {
                    JSONObject json = JSON.parseObject(jsonInfo);
                    WebProxy.callJsonCallback(bridgeContext.getWebView(), callbackId, json);
                }
            } catch (Exception e) {
                ErrorReporter2.report(e);
                ToastHelper.showShort(bridgeContext.getActivity(), "Invalid args: biliapp.getUserInfo(" + data + ")");
            }
        }
    }

    @JavascriptInterface
    public void updateUserInfo() {
        BridgeContext bridgeContext = bridge.obtainContext();
        if (bridgeContext != null) {
            // Fire-and-forget: the update is triggered and the page gets no reply.
            Router.getGlobal()
                    .withContext(bridgeContext.getActivity())
                    .open("action://main/account/update-user-info/");
        }
    }

    /**
     * 参数格式：
     * params：{
     *     'title': ''
     * },
     */
    @JavascriptInterface
    public void showToast(final String data) {
        BridgeContext bridgeContext = bridge.obtainContext();
        // Empty or null data returns silently, without a toast.
        if (bridgeContext == null || TextUtils.isEmpty(data)){
            return;
        }
        String title = null;
        try {
            JSONObject jsonObject = JSON.parseObject(data);
            title = jsonObject.getString("title");
        } catch (Exception e) {
            ErrorReporter2.report(e);
            ToastHelper.showShort(bridgeContext.getActivity().getApplicationContext(), "Invalid args: biliapp.openScheme(" + data + ")");
        }

        if (!TextUtils.isEmpty(title)){
            final String text = title;
            // The toast itself is shown on the UI thread with the context fetched there.
            bridge.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BridgeContext bridgeContext = bridge.obtainContext();
                    if (bridgeContext != null) {
                        ToastHelper.showShort(bridgeContext.getActivity(), text);
                    }
                }
            });
        }
    }

    /**
     * 默认 alert
     * <p>
     * alert 需要：
     * 1. title
     * 2. message
     * 3. button
     * <p>
     * 参数格式：
     * <p>
     * params：{
     * 'title': '',  // 标题
     * 'message': '',  // 内容
     * 'button': '',  // 按钮
     * <p>
     * // 回调
     * 'callbackId': ''
     * },
     * <p>
     * // 返回值：点击按钮后回调空对象
     * result: {}
     */
    @JavascriptInterface
    public void alert(String data) {
        BridgeContext bridgeContext = bridge.obtainContext();
        if (bridgeContext != null) {
            try {
                com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON.parseObject(data);
                String title = json.getString("title");
                String message = json.getString("message");
                String button = json.getString("button");
                final AlertDialog.Builder builder = new AlertDialog.Builder(bridgeContext.getActivity()).setTitle(title).setMessage(message);
                final String callbackId = json.getString("callbackId");
                // With no callbackId the listener stays null, so the button only dismisses the
                // dialog.
                DialogInterface.OnClickListener listener = null;
                if (callbackId != null) {
                    listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BridgeContext bridgeContext = bridge.obtainContext();
                            if (bridgeContext != null) {
                                com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
                                WebProxy.callJsonCallback(bridgeContext.getWebView(), callbackId, json);
                            }
                        }
                    };
                }
                // The button is added even when its label is null.
                builder.setPositiveButton(button, listener);
                builder.create().show();
            } catch (Exception e) {
                ErrorReporter2.report(e);
                ToastHelper.showShort(bridgeContext.getActivity(), "Invalid args: biliapp.alert(" + data + ")");
            }
        }
    }

    /**
     * 默认 confirm
     * <p>
     * confirm 需要：
     * 1. title
     * 2. message
     * 3. okButton
     * 4. cancelButton
     * <p>
     * 参数格式：
     * <p>
     * params：{
     * 'title': '',  // 标题
     * 'message': '',  // 内容
     * 'okButton': '',  // 确定按钮
     * 'cancelButton': '',  // 取消按钮
     * <p>
     * // 回调
     * 'callbackId': ''
     * },
     * <p>
     * // 返回值
     * result: {
     * ret: true, // true 为 ok，false 为 cancel
     * }
     */
    @JavascriptInterface
    public void confirm(String data) {
        BridgeContext bridgeContext = bridge.obtainContext();
        if (bridgeContext != null) {
            try {
                com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSON.parseObject(data);
                String title = json.getString("title");
                String message = json.getString("message");
                String oktButton = json.getString("okButton");
                String cancelButton = json.getString("cancelButton");
                final AlertDialog.Builder builder = new AlertDialog.Builder(bridgeContext.getActivity()).setTitle(title).setMessage(message);
                final String callbackId = json.getString("callbackId");
                DialogInterface.OnClickListener listener = null;
                if (callbackId != null) {
                    listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
                            boolean ret;
                            // Only the positive button yields true; the negative button yields
                            // false. Closing the dialog without pressing a button fires no
                            // callback.
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ret = true;
                                    break;
                                default:
                                    ret = false;
                                    break;
                            }
                            BridgeContext bridgeContext = bridge.obtainContext();
                            if (bridgeContext != null) {
                                json.put("ret", ret);
                                WebProxy.callJsonCallback(bridgeContext.getWebView(), callbackId, json);
                            }
                        }
                    };
                }
                // A button is added only when its label is non-empty, so both labels empty gives a
                // dialog with no buttons.
                if (!TextUtils.isEmpty(oktButton)) {
                    builder.setPositiveButton(oktButton, listener);
                }
                if (!TextUtils.isEmpty(cancelButton)) {
                    builder.setNegativeButton(cancelButton, listener);
                }
                builder.create().show();
            } catch (Exception e) {
                ErrorReporter2.report(e);
                ToastHelper.showShort(bridgeContext.getActivity(), "Invalid args: biliapp.alert(" + data + ")");
            }
        }
    }

    /**
     * 参数格式：
     * params：{
     *     handle: "jsCallbackId",
     * },
     */
    @JavascriptInterface
    public void setBackHandler(String data) {
        BridgeContext bridgeContext = bridge.obtainContext();
        if (bridgeContext != null) {
            String handler = null;
            try {
                handler = JSON.parseObject(data).getString("handle");
                if (null == handler) {
                    ToastHelper.showShort(bridgeContext.getActivity(), "no handler!");
                }
            } catch (Exception e) {
                BLog.w("JavaScriptBridgeComm", e);
                ToastHelper.showShort(bridgeContext.getActivity(), "Invalid args: biliapp.setBackHandler(" + data + ")");
            }
            backHandler = handler;
        }
    }

    @JavascriptInterface
    public void error(String callbackId) {
        // Acts only while a back call is in flight. It drops the handler and replays the back
        // press on the UI thread. With backHandler now null, a later onBackPressed here returns
        // false.
        if ("window._biliapp.callback".equals(callbackId) && handlingBack) {
            bridge.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handlingBack = false;
                    backHandler = null;
                    BridgeContext bridgeContext = bridge.obtainContext();
                    if (bridgeContext != null) {
                        bridgeContext.getActivity().onBackPressed();
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void success(String callbackId) {
        // The script handled the back press. backHandler is kept, so the next back press calls it
        // again.
        if ("window._biliapp.callback".equals(callbackId)) {
            handlingBack = false;
        }
    }

    /**
     * @param data 分享参数，其中 callbackId 用于回传分享结果
     */
    @JavascriptInterface
    public void showShareWindow(String data) {
        BridgeContext bridgeContext = bridge.obtainContext();
        if (bridgeContext != null) {

            // A parse failure returns before the share window is shown.
            final String callbackId;
            try {
                callbackId = JSON.parseObject(data).getString("callbackId");
            } catch (Exception e) {
                BLog.w("JavaScriptBridgeComm", e);
                ToastHelper.showShort(bridgeContext.getActivity(), "Invalid args: biliapp.showShareWindow(" + data + ")");
                return;
            }
            if (!TextUtils.isEmpty(callbackId)) {
                // Registers a route at shareCallbackUrl(bridge) whose response carries a "result"
                // JSON string, which is forwarded to the page's callback. onDestroy releases this
                // route. Without a callbackId nothing is registered, but the window is still
                // shown.
                Router.getGlobal().register(RouteActions.shareCallbackUrl(bridge), response -> {
                    try {
                        JSONObject dataObj = JSON.parseObject(response.extras.getString("result"));
                        WebProxy.callJsonCallback(bridgeContext.getWebView(), callbackId, dataObj);
                    } catch (Exception e) {
                        BLog.w("JavaScriptBridgeComm", "Can not parse share callback.", e);
                    }
                    return null;
                });
            }
            // The share controller receives the raw, unparsed data string.
            bridgeContext.getShareController().showShareWindow(data);
        }
    }


    @JavascriptInterface
    public void setShareContent(String data) {
        BridgeContext bridgeContext = bridge.obtainContext();
        if (bridgeContext != null) {
            bridgeContext.getShareController().setShareContent(data);
        }
    }

    /**
     * 获取定位信息
     *
     * @param data 格式:
     *             params：{
     *             type: int,
     *             callbackId: "jsCallbackId",
     *             },
     */
    @JavascriptInterface
    public void getLocation(String data) {
        BridgeContext bridgeContext = bridge.obtainContext();
        // Empty data is ignored with no toast or reply.
        if (bridgeContext != null && !TextUtils.isEmpty(data)) {
            final com.alibaba.fastjson.JSONObject input;
            final String callbackId;
            try {
                input = JSON.parseObject(data);
                callbackId = input.getString("callbackId");
            } catch (Exception e) {
                BLog.w("JavaScriptBridgeComm", e);
                ToastHelper.showShort(bridgeContext.getActivity(), "Invalid args: biliapp.getLocation(" + data + ")");
                return;
            }
            // Without a callbackId, neither the permission request nor the location request is
            // made.
            if (!TextUtils.isEmpty(callbackId)) {
                final String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION};
                // continueWith runs on the UI thread whether the permission flow succeeds or is
                // cancelled. task.isCancelled() is passed on to requestLocation as its last
                // argument.
                PermissionHelper.requestPermissions(bridgeContext.getActivity(),
                        permissions, 153,
                        R.string.permission_tips_dialog_msg_request_location_common)
                        .continueWith(new Continuation<Void, Void>() {
                                          @Override
                                          public Void then(Task<Void> task) throws Exception {
                                              final BridgeContext bridgeContext = bridge.obtainContext();
                                              if (bridgeContext != null) {
                                                  int type = input.getInteger("type");
                                                  RouteActions.requestLocation(bridgeContext.getActivity().getApplicationContext(),
                                                          new Action.ActionCallback<JSONObject>() {
                                                              @Override
                                                              public void onResult(JSONObject data) {
                                                                  final BridgeContext bridgeContext = bridge.obtainContext();
                                                                  // The location result JSON is passed through to the
                                                                  // page unchanged.
                                                                  if (bridgeContext != null) { WebProxy.callJsonCallback(bridgeContext.getWebView(), callbackId, data); }
                                                              }
                                                              }, type, task.isCancelled());
                                              }
                                              return null;
                                          }
                                      }
                        , Task.UI_THREAD_EXECUTOR
                        );
            }
        }
    }

    @JavascriptInterface
    public int getNetStatus() {
        // maps the monitor's network type to the status code reported to JS
        int type = NetworkMonitor.getInstance().getNetworkType();
        // Example: monitor type 1 is reported as 2, type 2 as 1, and every other value as 0.
        switch (type) {
            case 1:
                return 2;
            case 2:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Must be called before any other method, since every path uses bridge without a null check.
     */
    public void attach(@NonNull WebProxy bridge) {
        this.bridge = bridge;
    }

    public void reset() {
        // Throws unless HandlerFactory.isValid(0) holds; onDestroy, onActivityResult and
        // onBackPressed apply the same guard.
        if (!HandlerFactory.isValid(0)) throw new IllegalStateException();
        // Clears only the back-handling state; a pending login stays untouched.
        backHandler = null;
        handlingBack = false;
    }

    /**
     * Empty lifecycle hooks for subclasses to override.
     */
    public void onStart() { }

    public void onStop() { }

    public void onResume() { }

    public void onPause() { }

    @CallSuper
    public void onDestroy() {
        if (!HandlerFactory.isValid(0)) throw new IllegalStateException();
        // Cancelling the pending login means its continuation never opens a URL after the page is
        // torn down.
        if (loginTask != null) {
            loginTask.setCancelled();
            loginTask = null;
        }
        // Drops the share callback route registered by showShareWindow.
        Router.getGlobal().release(RouteActions.shareCallbackUrl(bridge));
    }

    @CallSuper
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!HandlerFactory.isValid(0)) throw new IllegalStateException();
        boolean handled = true;
        switch (requestCode) {
            case 17:
                // The login task succeeds with true only for RESULT_OK, otherwise with false.
                // Nulling it afterwards makes repeat results for code 17 no-ops.
                if (loginTask != null) { loginTask.setResult(resultCode == Activity.RESULT_OK); }
                loginTask = null;
                break;
            case 18:
                // The scanned URI goes through openUri, so only http(s) results open.
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) { openUri(data.getData(), true); }
                break;
            default:
                // Returning false lets the caller handle request codes this class does not own.
                handled = false;
                break;
        }
        return handled;
    }

    @CallSuper
    public boolean onBackPressed() {
        if (!HandlerFactory.isValid(0)) throw new IllegalStateException();
        boolean handled = false;
        BridgeContext bridgeContext = bridge.obtainContext();
        // Fires only when a handler is registered and no earlier call is awaiting success or
        // error. The handler receives an empty JSON object, and true tells the caller the back
        // press was consumed.
        if (bridgeContext != null && !TextUtils.isEmpty(backHandler) && !handlingBack) {
            handlingBack = true;
            JSONObject data = new JSONObject();
            WebProxy.callJsonCallback(bridgeContext.getWebView(), backHandler, data);
            handled = true;
        }
        return handled;
    }
}
