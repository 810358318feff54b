/*
 * Turns a raw payment HTTP response into either onData with the unwrapped payload or onFailure
 * with a typed exception. onResponse checks these conditions in order: cancellation, HTTP status,
 * null body, non-zero errno and null data. Only when every check passes does the subclass's onData
 * run. isCancel looks at a weakly held host when hostRef is set: a cleared host or one whose
 * getState() returns 1 counts as cancelled, and the response is then dropped without a callback.
 */
package com.bilibili.lib.bilipay.domain.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import app.player.AppDebug;
import app.player.Cancellable2;

import com.bilibili.okretro.OkRetroGeneralCallback;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

import tv.danmaku.android.log.BLog;

public abstract class PaymentCallback<T> extends OkRetroGeneralCallback {
    private WeakReference<Cancellable2> hostRef;

    @Override
    public void onSuccess(Object response) {
        onResponseData((PaymentResponse<T>) response);
    }

    @Override
    public void onResponse(Call call, Response resp) {
        Log.d("bilipay_apicallback", "onResponse:" + resp.toString());
        if (isCancel()) {
            return;
        }
        if (resp.isSuccessful() && !isCancel()) {
            PaymentResponse<T> body = (PaymentResponse<T>) resp.body();
            // A 2xx reply with no body gets the same NullResponseDataException as one whose data
            // is null.
            if (body == null) {
                onFailure(call, new NullResponseDataException());
            } else if (!body.isSuccess()) {
                // errno -400 only adds a log line in debug builds; the failure still goes through
                // onFailure below.
                if (AppDebug.isDebug() && body.errno == -400) {
                    BLog.e("BiliApi", "WTF?! Check your parameters!");
                }
                onFailure(call, new PaymentApiException(body.errno, body.showMsg));
            } else if (body.data == null) {
                onFailure(call, new NullResponseDataException());
            } else {
                onData(body.data);
            }
        } else if (!resp.isSuccessful()) {
            // A non-2xx status becomes HttpException(resp), so onFailure can read the status code.
            onFailure(call, new HttpException(resp));
        }
    }

    public final void onResponseData(PaymentResponse<T> data) {
    }

    @Override
    public void onFailure(@Nullable Call call, Throwable t) {
        // Logs first, then defers to the base class so that its failure handling still runs.
        Log.e("bilipay_apicallback", "onFailure:", t);
        super.onFailure(call, t);
    }

    /**
     * Runs only for a 2xx reply with errno 0 and non-null data.
     */
    public abstract void onData(@NonNull T data);

    @Override
    public boolean isCancel() {
        if (hostRef != null) {
            Cancellable2 host = hostRef.get();
            return host == null || host.getState() == 1;
        }
        return false;
    }

}
