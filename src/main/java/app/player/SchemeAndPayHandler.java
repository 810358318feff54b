/*
 * Hybrid handler for two actions: open launches a URI either through the router or as an
 * ACTION_VIEW activity started for a result, and cashier starts a cross-process payment; any other
 * action gets code 1000. Launches that expect a result take a fresh request code from a
 * per-instance counter and register a one-shot lifecycle listener on the host that acts only on
 * that code and then removes itself. A missing schema or payParams is answered with code 1000
 * through the callback.
 */
package app.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.bilipay.BiliPay;
import com.bilibili.lib.router.Router;

import java.lang.ref.WeakReference;
import java.util.Set;

public class SchemeAndPayHandler implements HybridHandler {

    /**
     * Shared by both actions and incremented on each launch, so listeners waiting at the same time
     * never claim each other's results.
     */
    private int requestCode = 0x01ac;

    @Nullable
    @Override
    public JsResult2 handle(HybridBridge.HybridRequest request,
                            JSONObject params, ActivityHost host, ResultCallback callback) {
        String action = request.getAction();
        JsResult2 result = null;
        if ("open".equals(action)) {
            openScheme(params, host, callback);
        } else if ("cashier".equals(action)) {
            openCashier(params, host, callback);
        } else {
            result = JsResult2.withCode(1000);
            if (callback != null) {
                callback.onResult(result);
                result = null;
            }
        }
        return result;
    }

    public void openScheme(JSONObject params,
                           ActivityHost host, final ResultCallback callback) {
        // The listener holds the host only weakly, so the anonymous class captures no strong
        // reference to it.
        final WeakReference<ActivityHost> ref = new WeakReference<>(host);
        String schema = params.getString("schema");
        if (TextUtils.isEmpty(schema)) {
            if (callback != null) {
                callback.onResult(JsResult2.withCode(1000));
            }
            return;
        } else {
            final int currentRequestCode = requestCode++;
            Uri uri = Uri.parse(schema);
            String byRouter = uri.getQueryParameter("byRouter");
            // A listener is registered only when a callback exists and the launch is not routed; a
            // router launch starts no activity for a result, so the callback is never called on
            // that path.
            if (callback != null && !"1".equals(byRouter)) {
                host.addLifecycleListener(new ActivityHost.NoOpActivityListener() {

                    @Override
                    public void onActivityResult(Activity activity, int requestCodeCallback,
                                                 int resultCode, Intent data) {
                        ActivityHost activityHost = ref.get();
                        if (activityHost != null && currentRequestCode == requestCodeCallback) {
                            JSONObject jsonObject = new JSONObject();
                            // RESULT_OK (-1) becomes 0 and RESULT_CANCELED (0) becomes -1; any
                            // other result code passes through unchanged.
                            if (Activity.RESULT_OK == resultCode) {
                                resultCode = 0;
                            } else if (Activity.RESULT_CANCELED == resultCode) {
                                resultCode = -1;
                            }
                            jsonObject.put("resultCode", resultCode);
                            JSONObject resultData = new JSONObject();
                            if (data != null) {
                                Bundle bundle = data.getExtras();
                                if (bundle == null || bundle.isEmpty()) {
                                    // 没有附着额外的数据
                                } else {
                                    // A JSON string extra named data whose resultData field holds
                                    // a JSON string takes precedence; an extra data holding
                                    // {"resultData":"{\"k\":1}"} yields resultData {"k":1}.
                                    String resultDataString = extractResultData(data);
                                    if (TextUtils.isEmpty(resultDataString)) {
                                        // 未找到 resultData string ，则对 bundle 内 key 进行 forEach 遍历找到有效数据
                                        // 当且仅当，连续的 key 存在有效数据存在
                                        Set<String> keys = bundle.keySet();
                                        // The fallback copies extras in the bundle's key-set
                                        // order, including any data extra, and stops at the first
                                        // empty key or null value, so every entry after that gap
                                        // is lost.
                                        for (String key : keys) {
                                            Object obj = bundle.get(key);
                                            if (obj == null || TextUtils.isEmpty(key)) {
                                                break;
                                            }

                                            resultData.put(key, obj);
                                        }
                                    } else {
                                        resultData = JSONObject.parseObject(resultDataString);
                                    }
                                }
                            }
                            // resultData is sent as a serialized string, so an intent without
                            // extras gives "{}".
                            jsonObject.put("resultData", resultData.toJSONString());

                            callback.onResult(JsResult2.success(jsonObject));
                            // Removal happens only after a matching result, so a listener whose
                            // launch never returns stays registered.
                            activityHost.removeLifecycleListener(this);
                        }
                    }

                });
            }

            if (!TextUtils.isEmpty(byRouter) && byRouter.equals("1")) {
                Set<String> keys = uri.getQueryParameterNames();
                // The byRouter key itself is a query parameter here, so the set is never empty on
                // this branch; every parameter is forwarded as a string extra.
                if (keys != null && keys.size() > 0) {
                    Bundle bundle = new Bundle();
                    for (String key : keys) {
                        String value = uri.getQueryParameter(key);
                        bundle.putString(key, value);
                    }
                    Router.RouteBuilder router = Router.getGlobal().withContext(host).withExtras(bundle);
                    router.open(schema);
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schema));
                host.startActivityForResult2(intent, currentRequestCode);
            }

        }
    }

    private String extractResultData(Intent intent) {
        // Returns "" for a null intent or a missing or empty data extra, and null when the parsed
        // JSON lacks resultData; the caller treats both as absent.
        String data = "";
        if (intent == null)
            return data;

        String jsonString = intent.getStringExtra("data");
        if (!TextUtils.isEmpty(jsonString)) {
            JSONObject jsonObject = JSONObject.parseObject(jsonString);
            data = jsonObject.getString("resultData");
        }

        return data;
    }

    public void openCashier(JSONObject params,
                            ActivityHost host, final ResultCallback callback) {
        final WeakReference<ActivityHost> ref = new WeakReference<>(host);
        String payParams = params.getString("payParams");
        if (TextUtils.isEmpty(payParams)) {
            if (callback != null) {
                callback.onResult(JsResult2.withCode(1000));
            }
            return;
        } else {
            final int currentRequestCode = requestCode++;
            // Registered even without a callback: the matching activity result is forwarded to
            // BiliPay.onActivityResult before the listener removes itself.
            host.addLifecycleListener(new ActivityHost.NoOpActivityListener() {

                @Override
                public void onActivityResult(Activity activity, int requestCodeCallback,
                                             int resultCode, Intent data) {
                    ActivityHost activityHost = ref.get();
                    if (activityHost != null && currentRequestCode == requestCodeCallback) {
                        BiliPay.onActivityResult(requestCodeCallback, resultCode, data);
                        activityHost.removeLifecycleListener(this);
                    }
                }

            });
            Object target = host.getArguments2();

            BiliPay.BiliPayCallback biliPayCallback = new BiliPay.BiliPayCallback() {
                @Override
                public void onPayResult(int type, int respCode, String msg, int tag, String payType) {
                    if (callback != null) {
                        // A respCode of 0 maps to an empty success; any other code is passed on as
                        // the envelope code with the library's message.
                        JsResult2 result = respCode == 0 ? JsResult2.success(null) : JsResult2.create(respCode, msg, null);
                        callback.onResult(result);
                    }
                }
            };

            BiliAccount account = BiliAccount.getInstance(host.getApplicationContext());
            String accessKey = account.getAccessKey();
            // The access key of the current account is configured before the payment starts.
            BiliPay.configDefaultAccessKey(accessKey);

            // The payment is launched from the target given by getArguments2 with this request
            // code, which the listener above matches; a target that is neither Activity nor
            // support Fragment gets code 1002.
            if (Activity.class.isInstance(target)) {
                BiliPay.paymentCrossProcess((Activity) target, payParams, biliPayCallback, currentRequestCode);
            } else if (Fragment.class.isInstance(target)) {
                BiliPay.paymentCrossProcess((Fragment) target, payParams, biliPayCallback, currentRequestCode);
            } else if (callback != null) {
                callback.onResult(JsResult2.withCode(1002));
            }
        }
    }
}
