/*
 * Implements the payment and recharge calls over PaymentApi. Every method serializes the request
 * JSON into an application/json body, enqueues the call and hands the outcome to the caller's
 * ResultCallback3, skipping delivery when the callback is null. Two calls keep state for later
 * polling: getPayParam saves the pay query order, and requestRechargePayment saves the recharge
 * query order. queryPayResult and queryRechargeResult post those saved objects back, so the same
 * instance must be used from starting a payment or recharge through querying its result.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.bilipay.domain.api.PaymentApi;
import com.bilibili.lib.bilipay.domain.api.PaymentCallback;
import com.bilibili.lib.bilipay.domain.bean.cashier.ChannelPayInfo;
import com.bilibili.lib.bilipay.domain.bean.cashier.ResultQueryPay;
import com.bilibili.lib.bilipay.domain.bean.cashier.ResultQueryRecharge;
import com.bilibili.lib.bilipay.domain.bean.recharge.AssetsRechargeParamResultInfo;
import com.bilibili.lib.bilipay.domain.bean.recharge.QuickRechargeParamResultInfo;
import com.bilibili.lib.bilipay.domain.bean.recharge.RechargePanelInfo;
import com.bilibili.lib.bilipay.domain.bean.recharge.RechargeParamResultInfo;
import com.bilibili.lib.bilipay.domain.api.RequestBodyFactory;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 支付、充值接口service
 */
public class CashierServiceImpl implements CashierService {

    protected PaymentApi api;

    /**
     * Query body for queryPayResult, taken from the last non-null ChannelPayInfo; it stays null
     * until getPayParam succeeds.
     */
    private JSONObject queryPayOrder;

    //充值的查询model
    private JSONObject queryRechargeOrder;

    /**
     * The PaymentApi is built once per instance, using the shared reporter from PaymentReporter,
     * and every request goes through it.
     */
    public CashierServiceImpl(Context context) {
        if (api == null) {
            api = ServiceFactory.create(PaymentApi.class, PaymentReporter.getInstance().getReporter());
        }
    }

    @Override
    public void getRechargePanelInfo(JSONObject data, final ResultCallback3<RechargePanelInfo> callback) {
        String json = JSON.toJSONString(data);
        RequestBody body = RequestBodyFactory.buildBody(MediaType.parse("application/json"), json);
        // The cookie is read from the request object and sent with the call, while also staying in
        // the serialized body.
        api.getRechargePanelInfo(body, data.getString("cookie")).enqueue(new PaymentCallback<RechargePanelInfo>() {
            @Override
            public void onData(@NonNull RechargePanelInfo data) {
                onSuccess(data);
            }

            public void onSuccess(@NonNull RechargePanelInfo rechargePanelInfo) {
                if (callback != null) {
                    callback.onSuccess(rechargePanelInfo);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    @Override
    public void requestRechargePayment(JSONObject data, final ResultCallback3<JSONObject> callback) {
        String json = JSON.toJSONString(data);
        RequestBody body = RequestBodyFactory.buildBody(MediaType.parse("application/json"), json);
        this.api.requestRechargePayment(body, data.getString("cookie")).enqueue(new PaymentCallback<RechargeParamResultInfo>() {
            @Override
            public void onData(@NonNull RechargeParamResultInfo data) {
                onSuccess(data);
            }

            public void onSuccess(@NonNull RechargeParamResultInfo info) {
                // Overwrites any earlier recharge query order, even with null when the response
                // lacks one; in that case queryRechargeResult sends nothing afterward. The order
                // is stored before the callback check, so later polling works even without a
                // callback.
                queryRechargeOrder = info.queryOrderParam;
                if (callback != null) {
                    // Only the payParam part of the response reaches the caller; the query order
                    // stays inside this service.
                    callback.onSuccess(info.payParam);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    @Override
    public void requestPayParamByCustomer(JSONObject data, final ResultCallback3<JSONObject> callback) {
        String json = JSON.toJSONString(data);
        RequestBody body = RequestBodyFactory.buildBody(MediaType.parse("application/json"), json);
        this.api.requestPayParamByCustomer(body, data.getString("cookie")).enqueue(new PaymentCallback<QuickRechargeParamResultInfo>() {
            @Override
            public void onData(@NonNull QuickRechargeParamResultInfo data) {
                onSuccess(data);
            }

            public void onSuccess(@NonNull QuickRechargeParamResultInfo info) {
                if (callback != null) {
                    // The caller gets just servicePayParam, and nothing is stored for later
                    // queries.
                    callback.onSuccess(info.servicePayParam);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    @Override
    public void requestAssetsPayParam(JSONObject data, final ResultCallback3<JSONObject> callback) {
        String json = JSON.toJSONString(data);
        RequestBody body = RequestBodyFactory.buildBody(MediaType.parse("application/json"), json);
        // Unlike the other requests, no cookie is passed to this API call, though it is still in
        // the serialized body if present.
        this.api.requestAssetsPayParamByCustomer(body).enqueue(new PaymentCallback<AssetsRechargeParamResultInfo>() {
            @Override
            public void onData(@NonNull AssetsRechargeParamResultInfo data) {
                onSuccess(data);
            }

            public void onSuccess(@NonNull AssetsRechargeParamResultInfo info) {
                if (callback != null) {
                    // Only payParams is passed on, and no query order is kept.
                    callback.onSuccess(info.payParams);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    @Override
    public void getPayParam(JSONObject data, final ResultCallback3<ChannelPayInfo> callback) {
        String json = JSON.toJSONString(data);
        RequestBody body = RequestBodyFactory.buildBody(MediaType.parse("application/json"), json);
        this.api.getPayParam(body, data.getString("cookie")).enqueue(new PaymentCallback<ChannelPayInfo>() {
            @Override
            public void onData(ChannelPayInfo data) {
                onSuccess(data);
            }

            public void onSuccess(ChannelPayInfo payParam) {
                if (payParam != null) {
                    // Saved before validation, so a response with an empty payChannelParam still
                    // updates the order that queryPayResult will query.
                    queryPayOrder = payParam.queryOrderReqVO;
                }
                if (callback != null) {
                    // A response is delivered as success only when its payChannelParam is
                    // non-empty. A null response, or a null or empty payChannelParam, goes to
                    // onError with a bare Throwable instead.
                    if (payParam == null || TextUtils.isEmpty(payParam.payChannelParam)) {
                        onError(new Throwable());
                    } else {
                        callback.onSuccess(payParam);
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                // Network errors and the validation failure above both arrive here, so the caller
                // can tell them apart only by the throwable, not by the path.
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    @Override
    public void queryPayResult(final ResultCallback3<ResultQueryPay> callback) {
        // When getPayParam has not stored an order, neither a request nor a callback happens, so
        // callers must not wait on this callback in that case.
        if (queryPayOrder != null) {
            String json = JSON.toJSONString(queryPayOrder);
            RequestBody body = RequestBodyFactory.buildBody(MediaType.parse("application/json"), json);
            api.queryPayResult(body).enqueue(new PaymentCallback<ResultQueryPay>() {
                @Override
                public void onData(@NonNull ResultQueryPay data) {
                    onSuccess(data);
                }

                public void onSuccess(@NonNull ResultQueryPay result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    if (callback != null) {
                        callback.onError(t);
                    }
                }
            });
        }
    }

    @Override
    public void queryRechargeResult(final ResultCallback3<ResultQueryRecharge> callback) {
        // The same rule holds for recharges: requestRechargePayment must have stored a non-null
        // query order, otherwise the callback is never called.
        if (queryRechargeOrder != null) {
            String json = JSON.toJSONString(queryRechargeOrder);
            RequestBody body = RequestBodyFactory.buildBody(MediaType.parse("application/json"), json);
            api.queryRechargeOrder(body).enqueue(new PaymentCallback<ResultQueryRecharge>() {
                @Override
                public void onData(@NonNull ResultQueryRecharge data) {
                    onSuccess(data);
                }

                public void onSuccess(@NonNull ResultQueryRecharge resultQueryRecharge) {
                    if (callback != null) {
                        callback.onSuccess(resultQueryRecharge);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    if (callback != null) {
                        callback.onError(t);
                    }
                }
            });
        }
    }
}
