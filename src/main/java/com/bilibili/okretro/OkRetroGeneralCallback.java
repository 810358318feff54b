package com.bilibili.okretro;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Callback that receives the whole parsed body (a {@link GeneralResponse} or another envelope) in
 * {@link #onSuccess}; an HTTP error or a failed request goes to {@link #onError}. Nothing is
 * delivered once {@link #isCancel()} or {@link #shouldIgnore()} is true.
 */
public abstract class OkRetroGeneralCallback<T> implements Callback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(Throwable t);

    public boolean isCancel() {
        return false;
    }

    public boolean shouldIgnore() {
        return false;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (isCancel() || shouldIgnore()) {
            return;
        }
        if (response.isSuccessful()) {
            onSuccess(response.body());
        } else {
            onError(new HttpException(response));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (isCancel() || shouldIgnore()) {
            return;
        }
        onError(t);
    }
}
