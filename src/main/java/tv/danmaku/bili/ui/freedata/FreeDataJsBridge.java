/*
 * Serves a fixed set of JavaScript calls from the free-data web page. handleMethod routes each
 * listed name to a toast, a service switch, an info query or a package purchase, and the numeric
 * type 1 or 2 picks which helper is used. Query and switch results go back through sendCallback,
 * keyed by the page's callbackId. Purchase results arrive later through UnicomPkgBuyer, which
 * calls sendCallback on this bridge. The bridge also receives onActivityResult events and reloads
 * the web view for request codes 1001 to 1003. release clears the activity, and after that
 * isDestroyed reports true.
 */
package tv.danmaku.bili.ui.freedata;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.ToastHelper;
import app.player.TelecomFreeData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.BiliConfig;
import com.bilibili.base.AppHolder;
import com.bilibili.common.webview.js.JsBridgeModuleFactoryV2;
import com.bilibili.common.webview.js.JsBridgeModuleV2;
import com.bilibili.common.webview.js.JsEventReceiver;
import com.bilibili.fd_service.unicom.UnicomFlowHelper;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.nativelibrary.LibBili;

import java.util.TreeMap;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.R;

public final class FreeDataJsBridge extends JsBridgeModuleV2 implements JsEventReceiver {

    /**
     * Host activity, set by the constructor and cleared by release. isDestroyed treats null as
     * destroyed.
     */
    private FreeDataEntranceActivity activity;
    /**
     * Created once per bridge. The purchase callback id that the buyer stores is therefore
     * replaced by each later buyUnicomPkg call.
     */
    private UnicomPkgBuyer buyer;

    FreeDataJsBridge(@NonNull FreeDataEntranceActivity activity) {
        this.activity = activity;
        buyer = new UnicomPkgBuyer(activity, this);
    }

    @Override
    protected void handleMethod(@NonNull String funcName, @Nullable JSONObject jsonObject, @Nullable String callbackId) {
        // Names that match no case fall through and produce no callback.
        switch (funcName) {
            case "getCMobileInfo":
                showNotSupported(jsonObject);
                break;
            case "buyUnicomPkg":
                handleBuyPkg(jsonObject);
                break;
            case "switchTelecomService":
                switchService(jsonObject, 2);
                break;
            case "switchUnicomService":
                switchService(jsonObject, 1);
                break;
            case "getTelecomInfo":
                queryServiceInfo(jsonObject, 2);
                break;
            case "getUnicomInfo":
                queryServiceInfo(jsonObject, 1);
                break;
        }

    }

    @NonNull
    @Override
    protected String[] getMethodNames() {
        // Names the calls this module exposes; each one has a case in handleMethod.
        return new String[]{
                "getCMobileInfo",
                "buyUnicomPkg",
                "switchTelecomService",
                "switchUnicomService",
                "getTelecomInfo",
                "getUnicomInfo"
        };
    }

    @Override
    protected void release() {

        activity = null;
    }

    @Override
    public boolean isDestroyed() {
        // Destroyed when the base class says so, once release has nulled the activity, or while
        // the activity is finishing. showNotSupported checks this before it shows a toast.
        return super.isDestroyed() || activity == null || activity.isFinishing();
    }

    @Override
    public boolean dispatchEvent(@NonNull String eventId, @Nullable Object... args) {
        // Only onActivityResult is handled. Every other event returns false.
        switch (eventId) {
            case "onActivityResult":
                return handleActivityResult(args);
        }
        return false;
    }

    @NonNull
    @Override
    protected String getHandlerName() {
        return "BilJsBridgeHandlerFreeData";
    }

    private boolean handleActivityResult(@Nullable Object... args) {
        // Expects requestCode and resultCode first, with an optional third argument; any other
        // count returns false. The casts throw ClassCastException if the first two are not
        // Integers, and a null element throws NullPointerException when unboxed.
        if (args == null || (args.length != 2 && args.length != 3)) {
            return false;
        }
        final int requestCode = (Integer) args[0];
        final int resultCode = (Integer) args[1];
        switch (requestCode) {
            case 1001:
            case 1002:
            case 1003:
                if (resultCode == Activity.RESULT_OK) {
                    // On RESULT_OK for any of these three codes, the web view is reloaded and the
                    // event is consumed. Any other result falls through to return false.
                    getHost().getWebView().reload();
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Builds the callback payload from the stored info string for the chosen type. A non-empty
     * userid gives code "0" and keeps userid, status and type. Otherwise the code is "-1" and
     * those three keys are removed, so {"userid":"","status":1} becomes {"code":"-1"}. Codes here
     * are strings.
     */
    private void queryServiceInfo(JSONObject jsonObject, int type) {
        if (jsonObject == null) {
            return;
        }
        String callbackId = jsonObject.getString("callbackId");
        String valueString;
        switch (type) {
            case 2:
                valueString = TelecomFreeData.getPhoneNumber(activity);
                break;
            case 1:
                valueString = UnicomFlowHelper.getUnicomSpid(activity);
                break;
            default:
                return;
        }


        JSONObject valueJSONObject = JSON.parseObject(valueString);
        String userId = valueJSONObject.getString("userid");
        String serviceType = valueJSONObject.getString("type");

        if (!TextUtils.isEmpty(userId)) {
            valueJSONObject.put("code", String.valueOf(0));
            valueJSONObject.put("type", serviceType);
        } else {
            valueJSONObject.put("code", String.valueOf(-1));
            valueJSONObject.remove("userid");
            valueJSONObject.remove("status");
            valueJSONObject.remove("type");
        }

        BiliAccount account = BiliAccount.getInstance(activity);
        String accessToken;
        // Only for a logged-in account that has an access key does the payload also get
        // access_key, appkey, a timestamp in seconds, and a signature over those three.
        if (account != null && account.isLoggedIn()) {
            accessToken = account.getAccessKey();
            if (accessToken != null) {
                // sign parameters
                String appKey = BiliConfig.getSignedAppSecret();
                String ts = String.valueOf(System.currentTimeMillis() / 1000L);

                // TreeMap keeps the parameters sorted by key (access_key, appkey, ts), and that is
                // the order in which they are handed to signQuery.
                TreeMap<String, String> params = new TreeMap<>();
                params.put("access_key", accessToken);
                params.put("appkey", appKey);
                params.put("ts", ts);

                String sign = LibBili.signQuery(params).sign;
                // The signed parameters are added next to sign, so the page receives every signed
                // value together with the signature.
                valueJSONObject.putAll(params);
                valueJSONObject.put("sign",sign);
            }
        }

        // keep the access key and signature out of the log
        JSONObject logJSONObject = (JSONObject) valueJSONObject.clone();
        logJSONObject.remove("access_key");
        logJSONObject.remove("sign");
        BLog.dfmt("JsBridgeCallHandlerFreeData", " getTeleComInfo : %s", logJSONObject);

        // Without a callbackId the lookup and signing still run, but nothing is sent.
        if (!TextUtils.isEmpty(callbackId)) {
            sendCallback(callbackId, valueJSONObject);
        }
    }

    private void switchService(JSONObject jsonObject, int type) {
        // status must be present. getBoolean returns null for a missing key, and unboxing that
        // null on the next lines would throw.
        if (jsonObject == null || jsonObject.getBoolean("status") == null) {
            return;
        }
        String callbackId = jsonObject.getString("callbackId");
        boolean status = jsonObject.getBoolean("status");
        boolean result;
        switch (type) {
            case 2:
                result = TelecomFreeData.setServiceStatus(activity, status);
                break;
            case 1:
                result = UnicomFlowHelper.setFreeDataEnabled(activity, status);
                break;
            default:
                return;
        }

        // Success sends code 0 as a number, unlike the string codes in queryServiceInfo. On
        // failure a toast is also shown, but only when a callbackId was given.
        if (!TextUtils.isEmpty(callbackId)) {
            JSONObject bridgeResult = new JSONObject();
            if (result) {
                bridgeResult.put("code", 0);
            } else {
                bridgeResult.put("code", -1);
                bridgeResult.put("message", "操作失败");

                ToastHelper.showToast(activity, R.string.unicom_service_status_switch_failed);
            }
            sendCallback(callbackId, bridgeResult);
        }
    }

    private void showNotSupported(JSONObject jsonObject) {
        if (!isDestroyed()) {
            // Uses the application context for the toast, so it does not depend on the activity.
            ToastHelper.showToast(AppHolder.getApplication(), "IllegalStateException : not support yet ");
        }

    }

    private void handleBuyPkg(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        String callbackId = jsonObject.getString("callbackId");
        String token = jsonObject.getString("token");
        String userId = jsonObject.getString("userid");
        String onBuyCallbackId = jsonObject.getString("onBuyCallbackId");

        // The call is acknowledged right away. The purchase outcome is sent later by the buyer
        // under onBuyCallbackId.
        if (!TextUtils.isEmpty(callbackId)) {
            sendCallback(callbackId);
        }

        // userId and token may be null here; they go into the order request as they are.
        buyer.buyPkg(userId, token, onBuyCallbackId);
    }

    /**
     * Each createModule call builds a new bridge for the stored activity, and with it a new buyer.
     */
    public final static class FreeDataJsBridgeFactory implements JsBridgeModuleFactoryV2 {

        private FreeDataEntranceActivity activity;

        public FreeDataJsBridgeFactory(@NonNull FreeDataEntranceActivity activity) {
            this.activity = activity;
        }

        @Override
        public JsBridgeModuleV2 createModule() {
            return new FreeDataJsBridge(activity);
        }
    }
}
