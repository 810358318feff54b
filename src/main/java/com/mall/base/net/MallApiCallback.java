/*
 * Turns retrofit responses wrapped in GeneralResponse into a single outcome for mall API calls.
 * onResponse checks, in order, cancellation, HTTP status, a missing body, a nonzero business code
 * and missing data. Each problem goes to onFailure, and only a fully valid payload reaches
 * onSuccess, which subclasses implement with non-null data.
 */
package com.mall.base.net;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import app.player.AppDebug;

import com.bilibili.api.BiliApiException;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

import tv.danmaku.android.log.BLog;

public abstract class MallApiCallback<T> extends ApiCallback<T> {
    @Override
    public void onResponse(Call<GeneralResponse<T>> call, Response<GeneralResponse<T>> response) {
        Log.d("mall_apicallback", "onResponse:" + response.toString());
        // need to filter if scope canceled
        if (isCanceled()) {
            // A cancelled call produces no callback at all, neither success nor failure.
            return;
        }
        // http status is not successful
        if (!response.isSuccessful() || isCanceled()) {
            onFailure(call, new HttpException(response));
            return;
        }
        final GeneralResponse<T> params = response.body();
        if (params == null) {
            onFailure(call, new NullResponseDataException());
            return;
        }
        // Code 0 means success. Any other code, for example -400, becomes a BiliApiException that
        // carries the server's code and message.
        if (params.code != 0) {
            if (AppDebug.isDebug() && params.code == -400) {
                BLog.e("BiliApi", "WTF?! Check your parameters!");
            }
            onFailure(call, new BiliApiException(params.code, params.message));
            return;
        }
        // A code of 0 with null data still counts as a failure.
        if (params.data == null) {
            onFailure(call, new NullResponseDataException());
            return;
        }
        onSuccess(params.data);
    }

    @Override
    public void onFailure(@Nullable Call<GeneralResponse<T>> call, Throwable t) {

        // Logs the error, then keeps the base class's failure handling.
        Log.e("mall_apicallback", "onFailure:", t);
        super.onFailure(call, t);

    }

    @Override
    public abstract void onSuccess(@NonNull T data);

}
