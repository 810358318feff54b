/*
 * Turns a Retrofit response wrapped in PaymentResponse into either a data callback or a failure.
 * onResponse checks cancellation, then HTTP success, then a non-null body, a successful business
 * status and non-null data, and passes the data to onDataReceived. Every other case goes to
 * onFailure with a specific exception, which logs it and defers to the base callback.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bilibili.lib.bilipay.domain.api.NullResponseDataException;
import com.bilibili.lib.bilipay.domain.api.PaymentApiException;
import com.bilibili.lib.bilipay.domain.api.PaymentResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

import tv.danmaku.android.log.BLog;

public abstract class PaymentCallback<T> extends OkRetroGeneralCallback {

    /**
     * When set, cancellation follows the referenced owner: the owner being collected or reaching
     * state 1 counts as cancelled. When unset, calls are never treated as cancelled.
     */
    private WeakReference<Cancellable2> cancellableRef;

    @Override
    public void onSuccess(Object data) {
        handlePaymentResponse((PaymentResponse<T>) data);
    }

    public abstract void onDataReceived(@NonNull T data);

    @Override
    public void onResponse(Call call, Response response) {
        Log.d("biliwallet_apicallback", "onResponse:" + response.toString());
        // A cancelled callback drops the response entirely, so neither onDataReceived nor
        // onFailure runs.
        if (this.isCancel()) {
            return;
        }

        if (response.isSuccessful() && !this.isCancel()) {
            PaymentResponse<T> result = (PaymentResponse<T>) response.body();
            if (result == null) {
                this.onFailure(call, new NullResponseDataException());
            } else if (!result.isSuccess()) {
                if (AppDebug.isDebug() && result.errno == -400) {
                    BLog.e("BiliApi", "WTF?! Check your parameters!");
                }
                // Carries the server's errno and showMsg so the failure handler can show them or
                // branch on them.
                this.onFailure(call, new PaymentApiException(result.errno, result.showMsg));
            } else if (result.data == null) {
                this.onFailure(call, new NullResponseDataException());
            } else {

                onDataReceived(result.data);
            }
        } else {
            // Non-2xx HTTP statuses become an HttpException holding the raw response.
            this.onFailure(call, new HttpException(response));
        }

    }

    @Override
    public void onFailure(@Nullable Call call, Throwable t) {
        Log.e("biliwallet_apicallback", "onFailure:", t);
        super.onFailure(call, t);
    }

    @Override
    public boolean isCancel() {
        boolean destroyed = false;
        if (cancellableRef != null) {
            Cancellable2 cancellable2 = cancellableRef.get();
            // state 1 means cancelled
            destroyed = cancellable2 == null || cancellable2.getState() == 1;
        }
        return destroyed;
    }

    public final void handlePaymentResponse(PaymentResponse<T> response) {
    }
}
