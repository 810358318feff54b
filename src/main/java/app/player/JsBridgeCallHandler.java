/*
 * Serves calls from web page script through the JS bridge. handleMethod routes each method name to
 * a private routine that reads the JSON params, works through the host returned by getDelegate,
 * and answers through sendCallback with a callback id the page supplies. The routines cover
 * dialogs, clipboard, scheme opening, location, image saving, event reporting, theme type and
 * load-duration monitoring. Location and image saving first ask for a permission, continue on the
 * UI thread, and then do their work on a background task; clipboard and scheme work is posted to
 * the host. A login started by openScheme is handed back to LoginRedirectHelper when dispatchEvent
 * receives an activity result, and it is cancelled on release.
 */
package app.player;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v7.app.AlertDialog.Builder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.app.comm.bh.report.WebMonitor;
import com.bilibili.app.comm.bh.report.WebPerfReport;
import com.bilibili.common.webview.js.JsBridgeModuleFactoryV2;
import com.bilibili.common.webview.js.JsBridgeModuleV2;
import com.bilibili.common.webview.js.JsEventReceiver;
import com.bilibili.lib.infoeyes.InfoEyesManager;
import com.bilibili.lib.neuron.model.biz.ExposureContent;
import com.bilibili.lib.ui.PermissionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import bolts.Task;
import tv.danmaku.android.log.BLog;

/**
 * The host may be null. Each routine that uses it reads it through getDelegate and returns without
 * answering when it is null.
 */
public final class JsBridgeCallHandler extends JsBridgeHandler<JsBridgeCallHandler.JsHost> implements JsEventReceiver {
    private List<ExposureContent> pendingExposures = new ArrayList<>();
    public JsBridgeCallHandler(@Nullable JsHost host) {
        super(host);
    }
    /**
     * params and callbackId may both be null, and each routine checks what it needs. alert and
     * monitorEvent never use callbackId; alert takes its callback ids from params instead.
     */
    @Override
    protected void handleMethod(@NonNull String method, @Nullable JSONObject params, @Nullable String callbackId) {
        // Names not listed here are ignored silently. This list and getMethodNames must
        // change together.
        switch (method) {
            case "alert": {
                showAlert(params);
                break;
            }
            case "getLocation": {
                requestLocation(params, callbackId);
                break;
            }
            case "copyToClipboard": {
                copyToClipboard2(params, callbackId);
                break;
            }
            case "openScheme": {
                openScheme2(params, callbackId);
                break;
            }
            case "saveImageToPhotosAlbum": {
                saveImageToPhotosAlbum2(params, callbackId);
                break;
            }
            case "reportEvent": {
                reportEvent(params, callbackId);
                break;
            }
            case "reportEventV3":{
                reportEventV3(params,callbackId);
                break;
            }
            case "currentThemeType" : {
                notifyThemeType(callbackId);
                break;
            }
            case "monitorEvent": {
                reportLoadDuration(params);
                break;
            }
        }
    }
    /**
     * Only "onActivityResult" is handled. The return value tells the caller whether this handler
     * consumed the event, and any other name yields false.
     */
    @Override
    @UiThread
    public boolean dispatchEvent(@NonNull String name, @Nullable Object... args) {
        switch (name) {
            case "onActivityResult": {
                return onHostResult(args);
            }
            default: {
                return false;
            }
        }
    }
    /**
     * The base cleanup runs first, then any login redirect this handler started through
     * LoginRedirectHelper is cancelled.
     */
    @Override
    protected void release() {
        super.release();
        LoginRedirectHelper.cancelLogin(this);
    }

    @NonNull
    @Override
    protected String[] getMethodNames() {
        // Must match the cases in handleMethod.
        return new String[]{"alert", "getLocation", "copyToClipboard", "openScheme", "saveImageToPhotosAlbum",
                "reportEvent", "reportEventV3", "currentThemeType", "monitorEvent"};
    }

    @NonNull
    @Override
    protected String getHandlerName() {
        return "BiliJsBridgeCallHandlerAbility";
    }

    /**
     * Answers the page with {"type": bizType} taken from the host. With no host, nothing is sent.
     */
    private void notifyThemeType(@Nullable String callbackId){
        JsHost host = getDelegate();
        if (host == null) return;
        JSONObject data = new JSONObject();
        data.put("type", host.getBizType());
        sendCallback(callbackId, data);
    }

    /**
     * Builds one of two dialog forms. Any type other than "confirm", including a missing one,
     * gives a single positive button; "confirm" gives up to three buttons. The callback ids come
     * from params, not from the bridge callbackId, and each is sent with no data.
     */
    private void showAlert(@Nullable JSONObject params) {
        if (params == null) {
            return;
        }
        JsHost host = getDelegate();
        if (host == null) {
            return;
        }
        Context ctx = host.getContext();
        if (ctx == null) {
            return;
        }
        try {
            String type = params.getString("type");
            if (TextUtils.isEmpty(type) || !type.equals("confirm")) {
                String title = params.getString("title");
                String message = params.getString("message");
                String confirm = params.getString("confirmButton");
                Builder builder = new Builder(ctx)
                        .setTitle(title)
                        .setMessage(message);
                // An empty id means a null listener, so the button only dismisses the dialog and
                // nothing is sent to the page.
                String onDismissCallbackId = params.getString("onConfirmCallbackId");
                builder.setPositiveButton(confirm, TextUtils.isEmpty(onDismissCallbackId) ? null : (dialog, which) -> {
                    sendCallback(onDismissCallbackId);
                });
                builder.create().show();
            } else {
                String title = params.getString("title");
                String message = params.getString("message");
                String confirm = params.getString("confirmButton");
                String cancel = params.getString("cancelButton");
                String neutral = params.getString("neutralButton");
                // One listener serves all three buttons and picks the id by which button was
                // pressed. The id is read from params at click time, not when the dialog is built.
                DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
                    String id = null;
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            id = params.getString("onConfirmCallbackId");
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            id = params.getString("onCancelCallbackId");
                            break;
                        case DialogInterface.BUTTON_NEUTRAL:
                            id = params.getString("onNeutralCallbackId");
                            break;
                    }
                    if (!TextUtils.isEmpty(id)) {
                        sendCallback(id);
                    }
                };
                Builder builder = new Builder(ctx)
                        .setTitle(title)
                        .setMessage(message);
                // Buttons with an empty label are left out. For example, a confirm with only
                // confirmButton and cancelButton shows two buttons, and onNeutralCallbackId is
                // never read.
                if (!TextUtils.isEmpty(confirm)) {
                    builder.setPositiveButton(confirm, onClickListener);
                }
                if (!TextUtils.isEmpty(cancel)) {
                    builder.setNegativeButton(cancel, onClickListener);
                }
                if (!TextUtils.isEmpty(neutral)) {
                    builder.setNeutralButton(neutral, onClickListener);
                }
                builder.create().show();
            }
        } catch (Exception e) {
            // Any exception while reading params or building and showing the dialog is logged with
            // the params and reported, not thrown back to the bridge.
            BLog.e(getHandlerName(), "Invalid args: #alert(" + params + ")");
            ErrorReporter2.report(e);
        }
    }

    /**
     * Without a callback id there is no way to answer, so the request is dropped before any
     * permission prompt.
     */
    private void requestLocation(@Nullable JSONObject params, @Nullable String callbackId) {
        if (params == null || TextUtils.isEmpty(callbackId)) {
            return;
        }
        JsHost host = getDelegate();
        if (host == null) {
            return;
        }
        // The permission request needs an Activity. A context that BridgeUtils cannot resolve to
        // one ends the call.
        Activity activity = BridgeUtils.getActivity(host.getContext());
        if (activity == null) {
            return;
        }
        try {
            PermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    153, R.string.permission_tips_dialog_msg_request_location_common)
                    .continueWith(task -> {
                        // This continuation runs on the UI thread once the permission flow ends.
                        // If the handler was destroyed meanwhile, only a log line is written.
                        if (isDestroyed()) {
                            BLog.e(getHandlerName(), "getLocation after host is destroy");
                        } else {
                            // The lookup runs off the UI thread. task.isCancelled() tells it
                            // whether the permission task was cancelled.
                            Task.callInBackground(() -> {
                                String type = params.getString("type");
                                // 0 reads the cached location, 1 asks for a fresh one
                                JSONObject info = LocationInfo2.getLocationInfo(activity.getApplicationContext(),
                                        "cache".equals(type) ? 0 : 1, task.isCancelled());
                                // The integer "type" in the result is replaced with a string: 0
                                // becomes "cache" and any other value becomes "real". For example,
                                // {"type":1,...} reaches the page as {"type":"real",...}. A null
                                // result sends nothing.
                                if (info != null) {
                                    Integer locationType = info.getInteger("type");
                                    info.remove("type");
                                    info.put("type", locationType == 0 ? "cache" : "real");
                                    sendCallback(callbackId, info);
                                }
                                return null;
                            });
                        }
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
        } catch (Exception e) {
            // Only exceptions from starting the permission request land here. Failures inside the
            // continuation or the background task are not caught by this block.
            BLog.e(getHandlerName(), "Invalid args: #getLocation(" + params + ")");
            ErrorReporter2.report(e);
        }
    }

    /**
     * The host and context are looked up inside the posted block, so it is their state when the
     * block runs that counts.
     */
    private void copyToClipboard2(@Nullable JSONObject params, @Nullable String callbackId) {
        if (params == null) {
            return;
        }
        postToHost(() -> {
            JsHost host = getDelegate();
            if (host == null) {
                return;
            }
            Context ctx = host.getContext();
            if (ctx == null) {
                return;
            }
            try {
                String content = params.getString("content");
                ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm == null) {
                    return;
                }
                ClipData clipData = ClipData.newPlainText("content", content);
                cm.setPrimaryClip(clipData);
                JSONObject data = new JSONObject();
                // Success is checked by reading the clip back: code is 0 only when the first
                // item's text equals content. Empty content or a differing clip gives -1. For
                // example, content "abc" read back as "abc" gives {"code":0}.
                if (cm.getPrimaryClip().getItemCount() > 0 && !TextUtils.isEmpty(content)
                        && content.contentEquals(cm.getPrimaryClip().getItemAt(0).getText())) {
                    data.put("code", 0);
                } else {
                    data.put("code", -1);
                }
                // The copy happens even without a callback id; only the answer is skipped.
                if (!TextUtils.isEmpty(callbackId)) {
                    sendCallback(callbackId, data);
                }
            } catch (Exception e) {
                BLog.e(getHandlerName(), "Invalid args: #copyToClipboard(" + params + ")");
                ErrorReporter2.report(e);
            }
        });
    }

    /**
     * The answer is {"code":0}, or {"code":-1} with a message. With no callback id the checks
     * still run but nothing is sent.
     */
    private void openScheme2(@Nullable JSONObject params, @Nullable String callbackId) {
        if (params == null) {
            return;
        }
        postToHost(() -> {
            JsHost host = getDelegate();
            if (host == null) {
                return;
            }
            try {
                int resultCode = 0;
                String url = params.getString("url");
                Uri uri = Uri.parse(url);
                // The in-app login URI is checked first, so it starts a login with its gobackurl
                // query value and answers 0 without reaching isSchemeAllowed.
                if ("bilibili".equals(uri.getScheme()) && "loginWithGoBackUrl".equals(uri.getHost())) {
                    LoginRedirectHelper.startLogin(this, uri.getQueryParameter("gobackurl"), null);
                } else if (url.startsWith("http") && !BridgeUtils.isTrustedHost(Uri.parse(url))) {
                    // Reached for a URL starting with "http" whose host BridgeUtils does not
                    // trust. The answer then carries code -1 and the message "invalid url: "
                    // followed by the URL. Other URLs fall through to the host's isSchemeAllowed.
                    resultCode = -1;
                } else if (!host.isSchemeAllowed(uri)) {
                    resultCode = -1;
                }
                if (!TextUtils.isEmpty(callbackId)) {
                    JSONObject data = new JSONObject();
                    data.put("code", resultCode);
                    if (resultCode != 0) {
                        data.put("message", "invalid url: " + url);
                    }
                    sendCallback(callbackId, data);
                }
            } catch (Exception e) {
                // A missing url makes Uri.parse throw, which ends up here, and no callback is
                // sent.
                BLog.w(getHandlerName(), "Invalid args: #openScheme(" + params + ")");
                ErrorReporter2.report(e);
            }
        });
    }

    /**
     * Like requestLocation, this needs a callback id. filePath and base64Data are read before the
     * permission prompt and passed to ImageSaver2 unchanged.
     */
    private void saveImageToPhotosAlbum2(@Nullable JSONObject params, @Nullable String callbackId) {
        if (params == null || TextUtils.isEmpty(callbackId)) {
            return;
        }
        JsHost host = getDelegate();
        if (host == null) {
            return;
        }
        Activity activity = BridgeUtils.getActivity(host.getContext());
        if (activity == null) {
            return;
        }
        String filePath = params.getString("filePath");
        String base64Data = params.getString("base64Data");
        try {
            PermissionHelper.requestPermissions(activity, PermissionHelper.STORAGE_PERMISSIONS, 16,
                    R.string.dialog_msg_request_storage_permissions_for_pictures)
                    .continueWith(task -> {
                        // Follows the same pattern as location: a UI-thread continuation, a
                        // destroyed check, then saving on a background task. ImageSaver2's JSON
                        // result is sent as is, and a null result sends nothing.
                        if (isDestroyed()) {
                            BLog.e(getHandlerName(), "saveImageToPhotosAlbum after host is destroy");
                        } else {
                            Task.callInBackground(() -> {
                                JSONObject data = ImageSaver2.saveImage(filePath, base64Data, task.isCancelled());
                                if (data != null) {
                                    sendCallback(callbackId, data);
                                }
                                return null;
                            });
                        }
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
        } catch (Exception e) {
            BLog.w(getHandlerName(), "Invalid args: #saveImageToPhotosAlbum(" + params + ")");
            ErrorReporter2.report(e);
        }
    }

    /**
     * The page gets {"code":0,"message":""} before any parsing, so this acknowledgement says
     * nothing about whether the event was reported. isReal defaults to false when absent.
     */
    private void reportEvent(@Nullable JSONObject params, @Nullable String callbackId) {
        if (params == null) {
            return;
        }


        if (!TextUtils.isEmpty(callbackId)) {
            JSONObject data = new JSONObject();
            data.put("code", 0);
            data.put("message", "");
            sendCallback(callbackId, data);
        }

        //eventName
        String eventName = params.getString("event");
        //isReal
        boolean isReal = params.getBooleanValue("isReal");
        // "params" holds a JSON string. If it parses to null, the call ends without reporting.
        Map<String, Object> paramMap = JSON.parseObject(params.getString("params"));
        if (paramMap == null) {
            return;
        }

        if (eventName == null) {
            return;
        }

        List<String> fillParamList = new ArrayList<>();

        // the values are keyed by their position: "0", "1", ...
        for (int i = 0; i < paramMap.size(); i++) {

            // Keys are read from "0" up to size-1; keys outside that range are not read, and null
            // values are skipped. For example, {"0":"a","1":5} gives ["a","5"].
            Object o = paramMap.get(String.valueOf(i));
            if (o != null) {
                fillParamList.add(String.valueOf(o));
            }
        }

        String[] fillParams = new String[fillParamList.size()];
        fillParamList.toArray(fillParams);


        // The collected strings are reported in position order, with isReal passed through.
        InfoEyesManager.getInstance().report(isReal, eventName, fillParams);

    }

    /**
     * Acknowledges the page the same way as reportEvent before parsing, then sends the event
     * according to type.
     */
    private void reportEventV3(@Nullable JSONObject params, String callbackId) {
        if (params == null) {
            return;
        }

        if (!TextUtils.isEmpty(callbackId)) {
            JSONObject dataCallBack = new JSONObject();
            dataCallBack.put("code", 0);
            dataCallBack.put("message", "");
            sendCallback(callbackId, dataCallBack);
        }

        //eventName
        String eventName = params.getString("event");

        String reportParams = params.getString("params");
        // getIntValue yields 0 when type is absent, so a missing type is reported as a custom
        // event.
        int type = params.getIntValue("type");
        Map<String, String> reportMap = new HashMap<>();
        try {
            // Every value becomes text through String.valueOf, so numbers and nested objects
            // arrive as strings. Any exception while parsing or copying, such as one from a params
            // value that does not parse to an object, is reported and nothing is sent.
            JSONObject obj = JSONObject.parseObject(reportParams);
            Set<String> keys = obj.keySet();
            for (String key : keys){
                reportMap.put(key,String.valueOf(obj.get(key)));
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
            return;
        }

        // Type 3 maps to exposure, 2 to click, and 0 and 7 to custom events. Type 5 becomes a
        // performance report only when label is "webviewTracker". Any other type is dropped.
        switch (type){
            case 3 :
                EventReporter2.reportExposure(false, eventName, reportMap);
                break;
            case 2 :
                EventReporter2.reportClick(false,eventName,reportMap);
                break;
            case 0 :
                EventReporter2.reportCustom(false,eventName,reportMap);
                break;
            case 5 :
                String label = params.getString("label");
                if ("webviewTracker".equals(label)) {
                    WebPerfReport.Companion.getInstance().reportPerformance(eventName, reportMap);
                }
                break;
            case 7 :
                EventReporter2.reportCustom(false,eventName,reportMap);
                break;
        }
    }

    /**
     * The loadDuration string is passed on without parsing; a missing value is passed as null.
     */
    private void reportLoadDuration(JSONObject params){
        if (params == null){
            return;
        }
        String loadDurationStr = params.getString("loadDuration");
        WebMonitor.getInstance().reportLoadDuration(loadDurationStr);
    }



    /**
     * Accepts two or three arguments and uses only the first two, cast to Integer. A wrong type or
     * a null element throws, which is logged and reported, and the method returns false.
     */
    private boolean onHostResult(@Nullable Object... args) {
        if (args == null || (args.length != 2 && args.length != 3)) {
            return false;
        }
        try {
            return LoginRedirectHelper.handleResult(this, (Integer) args[0], (Integer) args[1]);
        } catch (Exception e) {
            BLog.w(getHandlerName(), "Invalid args: #onHostResult");
            ErrorReporter2.report(e);
        }
        return false;
    }

    /**
     * Supplies what the handler needs from its container: a context for dialogs, clipboard and
     * permission prompts, the biz type answered to currentThemeType, and the scheme check that
     * openScheme uses.
     */
    public interface JsHost extends LoginRedirectHelper.RedirectCallback {

        @Nullable
        Context getContext();

        int getBizType();

        boolean isSchemeAllowed(Uri uri);
    }

    /**
     * Keeps the host it was built with and creates a fresh handler on each createModule call,
     * holding a reference to the latest one in handler.
     */
    public final static class HandlerFactory implements JsBridgeModuleFactoryV2 {
        @Nullable
        private JsHost host;
        @Nullable
        private JsBridgeCallHandler handler;

        public HandlerFactory(@Nullable JsHost host) {
            this.host = host;
        }

        @Nullable
        @Override
        public JsBridgeModuleV2 createModule() {
            handler = new JsBridgeCallHandler(host);
            return handler;
        }
    }
}
