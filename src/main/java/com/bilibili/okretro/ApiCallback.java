package com.bilibili.okretro;

import android.support.annotation.Nullable;

import com.bilibili.api.BiliApiException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Callback of a call that answers a {@link GeneralResponse} (any other answer is handed to
 * {@link #onSuccess} whole): code 0 hands its data to
 * {@link #onSuccess} (which passes it to {@link #onDataSuccess} unless overridden); an HTTP error,
 * a nonzero code (as {@link BiliApiException}) or a failed request goes to {@link #onError}.
 * Nothing is delivered once {@link #isCanceled()} is true; callbacks override it, {@link #isCancel()},
 * {@link #shouldIgnore()} or {@link #shouldDeliver()}.
 */
public abstract class ApiCallback<T> implements Callback<GeneralResponse<T>> {

    public void onSuccess(@Nullable T data) {
        onDataSuccess(data);
    }

    public void onDataSuccess(@Nullable T data) {
    }

    public abstract void onError(Throwable t);

    public boolean isCancel() {
        return false;
    }

    public boolean shouldIgnore() {
        return false;
    }

    public boolean shouldDeliver() {
        return true;
    }

    public boolean isCanceled() {
        return isCancel() || shouldIgnore() || !shouldDeliver();
    }

    @Override
    public void onResponse(Call<GeneralResponse<T>> call, Response<GeneralResponse<T>> response) {
        if (isCanceled()) {
            return;
        }
        if (!response.isSuccessful()) {
            onError(new HttpException(response));
            return;
        }
        Object answer = response.body();
        if (answer != null && !(answer instanceof GeneralResponse)) {
            // a call with its own envelope (the game centre's BiligameApiResponse): the whole answer is the data
            onSuccess((T) answer);
            return;
        }
        GeneralResponse<T> body = response.body();
        if (body == null) {
            onSuccess(null);
        } else if (body.code != 0) {
            onError(new BiliApiException(body.code, body.message));
        } else {
            onSuccess(body.data);
        }
    }

    @Override
    public void onFailure(Call<GeneralResponse<T>> call, Throwable t) {
        if (isCanceled()) {
            return;
        }
        onError(t);
    }
}
