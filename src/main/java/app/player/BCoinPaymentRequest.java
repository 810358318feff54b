/*
 * Sends one B-coin payment request at a time and exposes its outcome as a bolts Task. Each call to
 * payWithBCoin cancels the previous pending TaskCompletionSource and creates a new one. It then
 * posts the JSON parameter string with the cookie through a lazily built PaymentApi and resolves
 * the new source from the enqueued callback.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.lib.bilipay.domain.api.PaymentApi;
import com.bilibili.lib.bilipay.domain.api.PaymentCallback;
import com.bilibili.lib.bilipay.domain.api.PaymentApiException;
import com.bilibili.lib.bilipay.domain.api.RequestBodyFactory;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class BCoinPaymentRequest {

    private Context context;

    private PaymentApi api;

    private bolts.TaskCompletionSource<JSONObject> pendingTask;

    public BCoinPaymentRequest(Context context) {
        this.context = context;
    }

    /**
     * Builds the API on first use and reuses it for later payments from the same instance.
     */
    private PaymentApi getApi() {
        if (api == null) {
            api = ServiceFactory.create(PaymentApi.class, PaymentReporter.getInstance().getReporter());
        }
        return api;
    }

    public bolts.Task<JSONObject> payWithBCoin(String cookie, String bCoinParam) {

        // Any earlier task is cancelled and is replaced. Callbacks read pendingTask when they
        // fire, not when they were enqueued.
        if (pendingTask != null) {
            pendingTask.setCancelled();
            pendingTask = null;
        }

        // The Task returned to the caller comes from this source, so the caller sees whatever
        // result, error or cancellation is set on it.
        pendingTask = new bolts.TaskCompletionSource<>();

        RequestBody b = RequestBodyFactory.buildBody(MediaType.parse("application/json"),
                bCoinParam);

        getApi().bCoinPayment(b, cookie).enqueue(new PaymentCallback<JSONObject>() {
            @Override
            public void onData(@NonNull JSONObject data) {
                onSuccess(data);
            }

            public void onSuccess(@NonNull JSONObject payResult) {
                if (pendingTask != null) {
                    pendingTask.setResult(payResult);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (pendingTask != null) {
                    // A PaymentApiException from the service is passed on unchanged, so callers
                    // can read its error details. Any other throwable is replaced by an
                    // IllegalAccessException with a fixed message, and the original cause is
                    // dropped.
                    if (PaymentApiException.class.isInstance(t)) {
                        PaymentApiException e = (PaymentApiException) t;
                        pendingTask.setError(e);
                    } else {
                        pendingTask.setError(new IllegalAccessException("b 币支付失败"));
                    }
                }
            }
        });

        return pendingTask.getTask();
    }
}
