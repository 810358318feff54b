package com.bilibili.bangumi.data.common.api;

import android.support.annotation.Nullable;

import com.bilibili.api.BiliApiException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Callback of a call that answers a {@link BangumiApiResponse}: code 0 hands its result to
 * {@link #onSuccess}; an HTTP error, a nonzero code (as {@link BiliApiException}) or a failed
 * request goes to {@link #onError}. Nothing is delivered once {@link #isCancel()} is true.
 */
public abstract class BangumiApiCallback<T> implements Callback<BangumiApiResponse<T>> {

    public abstract void onSuccess(@Nullable T result);

    public abstract void onError(Throwable t);

    public boolean isCancel() {
        return false;
    }

    @Override
    public void onResponse(Call<BangumiApiResponse<T>> call, Response<BangumiApiResponse<T>> response) {
        if (isCancel()) {
            return;
        }
        try {
            onSuccess(BangumiApiResponse.extractResult(response));
        } catch (HttpException | BiliApiException e) {
            onError(e);
        }
    }

    @Override
    public void onFailure(Call<BangumiApiResponse<T>> call, Throwable t) {
        if (!isCancel()) {
            onError(t);
        }
    }
}
