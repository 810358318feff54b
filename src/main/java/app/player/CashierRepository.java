/*
 * Sends cashier requests to the payment API and forwards each outcome to a ResultCallback3. Each
 * request serializes the given JSON, passes its "cookie" value alongside and enqueues the call.
 * getPayParam keeps the server's query-order object in a field, and queryPayResult later posts
 * that object. A pay-result query therefore only works after a pay-param call has succeeded on the
 * same instance.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.bilipay.domain.api.PaymentApi;
import com.bilibili.lib.bilipay.domain.api.PaymentCallback;
import com.bilibili.lib.bilipay.domain.bean.cashier.CashierInfo;
import com.bilibili.lib.bilipay.domain.bean.cashier.ChannelPayInfo;
import com.bilibili.lib.bilipay.domain.bean.cashier.ResultQueryPay;
import com.bilibili.lib.bilipay.domain.api.RequestBodyFactory;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class CashierRepository implements CashierGateway {
    protected PaymentApi api;
    /**
     * Set from the last non-null pay-param response and overwritten by each later one. It becomes
     * null if a response carries no query order.
     */
    private JSONObject queryOrder;

    public CashierRepository(Context context) {
        if (api == null) {
            api = ServiceFactory.create(PaymentApi.class, PaymentReporter.getInstance().getReporter());
        }
    }

    @Override
    public void getCashierInfo(JSONObject data, final ResultCallback3<CashierInfo> callback) {
        // The whole object, cookie included, goes into the body, and the cookie is also passed
        // separately to the API call.
        String json = JSON.toJSONString(data);
        RequestBody body = RequestBodyFactory.buildBody(MediaType.parse("application/json"), json);
        this.api.getPayChannelInfo(body, data.getString("cookie")).enqueue(new PaymentCallback<CashierInfo>() {
            @Override
            public void onData(@NonNull CashierInfo data) {
                onSuccess(data);
            }

            @Override
            public void onError(Throwable t) {
                // With a null callback the result is silently dropped, in both the success and
                // error paths.
                if (callback != null) {
                    callback.onError(t);
                }
            }

            public void onSuccess(@NonNull CashierInfo cashierInfo) {
                if (callback != null) {
                    callback.onSuccess(cashierInfo);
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

            @Override
            public void onError(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }

            public void onSuccess(ChannelPayInfo payParam) {
                // The query order is saved before the callback check, so it is kept even when no
                // callback was given.
                if (payParam != null) {
                    queryOrder = payParam.queryOrderReqVO;
                }
                if (callback != null) {
                    if (payParam == null) {
                        // A null response is reported as a failure with a bare Throwable, through
                        // the same onError path as network errors.
                        onError(new Throwable());
                    } else {
                        callback.onSuccess(payParam);
                    }
                }
            }
        });
    }

    @Override
    public void queryPayResult(final ResultCallback3<ResultQueryPay> callback) {
        // Without a saved query order, no request is sent and the callback is never invoked, so a
        // caller waiting on it gets no answer.
        if (this.queryOrder != null) {
            String json = JSON.toJSONString(this.queryOrder);
            RequestBody body = RequestBodyFactory.buildBody(MediaType.parse("application/json"), json);
            this.api.queryPayResult(body).enqueue(new PaymentCallback<ResultQueryPay>() {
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
}
