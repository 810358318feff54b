/*
 * Backs JavaScript calls from a web page with native actions: dialogs, location, saving images,
 * opening schemes, loading URLs and copying to the clipboard. Each callable method takes the
 * page's JSONObject, returns null synchronously, and delivers any result later through
 * invokeNative with a callback id read from the parameters. Before each callback the code calls
 * proxy.createContext() again and skips the callback when it returns null. Permission-gated calls
 * chain on PermissionHelper's Task and continue on the UI thread executor. release and
 * handleActivityResult must run on thread 0 and work with the WebJsHelper login task that
 * openScheme's login link can start.
 */
package com.bilibili.lib.ui.webview2;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.player.ErrorReporter2;
import app.player.HandlerFactory;
import app.player.ResourceIds16;
import app.player.ToastHelper;

import bolts.Task;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.ui.PermissionHelper;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.android.log.BLog;

@Deprecated
public final class WebViewJsApi extends WebLifecycle.WebLifecycleBase {
    @JavascriptInterface
    public JSONObject alert(JSONObject parameters) {
        try {
            String action = parameters.getString("type");
            // Only type "confirm" builds a dialog with up to three optional buttons; any other or
            // missing type shows a one-button dialog.
            if (!TextUtils.isEmpty(action) && action.equals("confirm")) {
                String title = parameters.getString("title");
                String message = parameters.getString("message");
                AlertDialog.Builder builder = new AlertDialog.Builder(proxy.createContext().getActivity())
                        .setTitle(title)
                        .setMessage(message);
                String confirmButton = parameters.getString("confirmButton");
                String cancelButton = parameters.getString("cancelButton");
                String neutralButton = parameters.getString("neutralButton");
                // One listener serves all three buttons, and which decides the callback id, e.g.
                // BUTTON_NEGATIVE reads onCancelCallbackId.
                DialogInterface.OnClickListener listener = (dialog, which) -> {

                    String callbackId = null;
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            callbackId = WebJsHelper.getStringField(parameters, "onConfirmCallbackId");
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            callbackId = WebJsHelper.getStringField(parameters, "onCancelCallbackId");
                            break;
                        case DialogInterface.BUTTON_NEUTRAL:
                            callbackId = WebJsHelper.getStringField(parameters, "onNeutralCallbackId");
                            break;
                    }
                    if (proxy.createContext() != null) {
                        if (!TextUtils.isEmpty(callbackId)) {
                            invokeNative(callbackId);
                        }
                    }
                };
                // A button is added only when its label is non-empty, so a confirm dialog with no
                // labels shows no buttons.
                if (!TextUtils.isEmpty(confirmButton)) {
                    builder.setPositiveButton(confirmButton, listener);
                }
                if (!TextUtils.isEmpty(cancelButton)) {
                    builder.setNegativeButton(cancelButton, listener);
                }
                if (!TextUtils.isEmpty(neutralButton)) {
                    builder.setNeutralButton(neutralButton, listener);
                }
                builder.create().show();
            } else {
                String title = parameters.getString("title");
                String message = parameters.getString("message");
                String confirmButton = parameters.getString("confirmButton");

                AlertDialog.Builder dw = new AlertDialog.Builder(proxy.createContext().getActivity())
                        .setTitle(title)
                        .setMessage(message);
                String callbackId = WebJsHelper.getStringField(parameters, "onConfirmCallbackId");
                // Without a callback id the button gets a null listener and only dismisses the
                // dialog.
                dw.setPositiveButton(confirmButton, TextUtils.isEmpty(callbackId) ? null : (dialog, which) -> {
                    if (proxy.createContext() != null) {
                        invokeNative(callbackId);
                    }
                });
                dw.create().show();

            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
            reportError("Invalid args: #alert(" + parameters + ")");
        }
        return null;
    }


    @JavascriptInterface
    public JSONObject getLocation(JSONObject parameters) {
        String callbackId = WebJsHelper.getCallbackId(parameters);
        WebProxy.WebProxyContext ctx = proxy.createContext();
        // Without both a callback id and a context, no permission is requested and nothing is sent
        // back.
        if (!TextUtils.isEmpty(callbackId) && ctx != null) {
            PermissionHelper.requestPermissions(ctx.getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    153,
                    ResourceIds16.string.permission_tips_dialog_msg_request_location_common)
                    .continueWith(task -> {
                        WebProxy.WebProxyContext context = proxy.createContext();
                        if (context != null) {
                            // type is read only now, after the permission step has finished.
                            String type = parameters.getString("type");
                            Context appContext = context.getActivity().getApplicationContext();
                            WebRouteActions.getLocationByType(appContext, result -> {
                                if (proxy.createContext() != null) {
                                    invokeNative(callbackId, result);
                                }
                            }, type, task.isCancelled());
                        }
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
        }
        return null;
    }

    @JavascriptInterface
    public JSONObject saveImageToPhotosAlbum(JSONObject parameters) {
        WebProxy.WebProxyContext context = proxy.createContext();
        if (context != null) {
            String callbackId = WebJsHelper.getCallbackId(parameters);
            // Both a context and a callback id are required; if either is missing, nothing is
            // requested.
            if (!TextUtils.isEmpty(callbackId)) {
                String filePath = parameters.getString("filePath");
                String base64Data = parameters.getString("base64Data");
                PermissionHelper.requestPermissions(context.getActivity(),
                        PermissionHelper.STORAGE_PERMISSIONS,
                        16,
                        ResourceIds16.string.dialog_msg_request_storage_permissions_for_pictures)
                        .continueWith(task -> {
                            WebProxy.WebProxyContext c = proxy.createContext();
                            if (c != null) {
                                // filePath and base64Data are both passed on unchanged, even when
                                // one of them is null.
                                WebRouteActions.saveImage(c.getActivity(), filePath, base64Data, task.isCancelled(), result -> {
                                    if (proxy.createContext() != null) {
                                        invokeNative(callbackId, result);
                                    }
                                });
                            }
                            return null;
                        }, Task.UI_THREAD_EXECUTOR);
            }
        }
        return null;
    }

    @JavascriptInterface
    public JSONObject openScheme(JSONObject parameters) {
        WebProxy.WebProxyContext context = proxy.createContext();
        if (context != null) {
            try {
                String schemeUrl = parameters.getString("url");
                Uri uri = Uri.parse(schemeUrl);
                // code 0 means the link was handled, and -1 means it was rejected or not routed;
                // the callback receives this value.
                int code = 0;
                if ("bilibili".equals(uri.getScheme()) && "loginWithGoBackUrl".equals(uri.getHost())) {
                    WebJsHelper.requireLogin(this, uri.getQueryParameter("gobackurl"), null);
                } else if (schemeUrl.startsWith("http") && !WebProxy.isTrustedHost(uri)) {
                    code = -1;
                } else if (!WebRouteActions.routeUri(context.getActivity(), uri)) {
                    code = -1;
                }
                String callbackId = WebJsHelper.getCallbackId(parameters);
                if (!TextUtils.isEmpty(callbackId)) {
                    JSONObject ret = new JSONObject();
                    ret.put("code", code);
                    if (code != 0) {
                        ret.put("message", "invalid url: " + schemeUrl);
                    }
                    runOnUi(() -> {
                        if (proxy.createContext() != null) {
                            invokeNative(callbackId, ret);
                        }
                    });
                }
            } catch (Exception e) {
                BLog.w("JavaScriptMethodAbility", e);
                // Errors here show a toast on the activity instead of calling reportError.
                ToastHelper.showShort(context.getActivity(), "Invalid args: #openScheme(" + parameters + ")");
            }
        }
        return null;
    }

    @JavascriptInterface
    public JSONObject loadUrl(JSONObject parameters) {
        WebProxy.WebProxyContext context = proxy.createContext();
        if (context != null) {
            try {
                String url = parameters.getString("url");
                Uri uri = Uri.parse(url);
                String schemeUrl = uri.getScheme();
                int code = 0;
                // Only http and https pass; e.g. a relative "foo" parses with a null scheme, gets
                // -1 and is never loaded.
                if (!"http".equals(schemeUrl) && !"https".equals(schemeUrl)) {
                    code = -1;
                }
                String callbackId = WebJsHelper.getCallbackId(parameters);
                if (!TextUtils.isEmpty(callbackId)) {
                    JSONObject result = new JSONObject();
                    result.put("code", code);
                    if (code != 0) {
                        result.put("message", "invalid url: " + url);
                    }
                    runOnUi(() -> {
                        if (proxy.createContext() != null) {
                            invokeNative(callbackId, result);
                        }
                    });
                }
                if (code == 0) {
                    runOnUi(() -> {
                        WebProxy.WebProxyContext contextImpl = proxy.createContext();
                        if (contextImpl != null) {
                            Map<String, String> ref = new HashMap<>(1);
                            WebView webView = contextImpl.getWebView();
                            // The Referer is the WebView's current URL, read on the UI thread just
                            // before the navigation is queued.
                            ref.put("Referer", webView.getUrl());
                            // webView.post defers the load to the WebView's own message queue.
                            webView.post(() -> webView.loadUrl(url, ref));
                        }
                    });
                }
            } catch (Exception e) {
                BLog.w("JavaScriptMethodAbility", e);
                ToastHelper.showShort(context.getActivity(), "Invalid args: #openScheme(" + parameters + ")");
            }
        }
        return null;
    }

    @Override
    public void release() {
        // On any other thread this throws before the login task is cancelled.
        if (!HandlerFactory.isCurrentThread(0)) {
            throw new IllegalStateException();
        }
        WebJsHelper.cancelLoginTask();
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (!HandlerFactory.isCurrentThread(0)) {
            throw new IllegalStateException();
        }
        // Returns whatever WebJsHelper reports for this request and result code; data is not used.
        return WebJsHelper.onLoginActivityResult(requestCode, resultCode);
    }

    @JavascriptInterface
    public JSONObject copyToClipboard(JSONObject parameters) {
        // The whole copy runs on the UI thread; exceptions are only logged, and the page gets no
        // callback.
        runOnUi(() -> {
            WebProxy.WebProxyContext context = proxy.createContext();
            if (context != null) {
                String callbackId = null;
                try {
                    callbackId = WebJsHelper.getCallbackId(parameters);
                    String content = parameters.getString("content");
                    ClipboardManager clipboard = (ClipboardManager) context.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // A null clipboard service ends the call silently, with no callback.
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(ClipData.newPlainText("content", content));
                        JSONObject result = new JSONObject();
                        // Success needs non-empty content that equals the clipboard's first item
                        // after setting it, e.g. empty content always gives -1 even though the
                        // clip was set.
                        if (clipboard.getPrimaryClip().getItemCount() > 0 && !TextUtils.isEmpty(content) && content.contentEquals(clipboard.getPrimaryClip().getItemAt(0).getText())) {
                            result.put("code", 0);
                        } else {
                            result.put("code", -1);
                        }
                        if (!TextUtils.isEmpty(callbackId)) {
                            invokeNative(callbackId, result);
                        }
                    }
                } catch (Exception e) {
                    BLog.w("JavaScriptMethodAbility", e);
                }
            }
        });
        return null;
    }
}
