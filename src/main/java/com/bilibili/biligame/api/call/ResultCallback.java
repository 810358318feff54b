/*
 * Guards OkRetroGeneralCallback dispatch so that exceptions thrown while handling a response, or
 * while handling an error in onFailure, are routed to onHandlerError instead of propagating to the
 * caller.
 */
package com.bilibili.biligame.api.call;

import android.support.annotation.NonNull;

import com.bilibili.okretro.OkRetroGeneralCallback;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 只要整个请求没有成功返回，就会回调onFailure
 */
public abstract class ResultCallback<T> extends OkRetroGeneralCallback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        try {
            // Any exception from the superclass's response handling, including one thrown by the
            // subclass's handlers, ends up in onHandlerError.
            super.onResponse(call, response);
        } catch (Throwable e) {
            onHandlerError(e);
        }
    }

    @Override
    public void onError(Throwable t) {
        try {
            // Errors are forwarded to the one-argument onFailure; an exception from it is passed
            // to onHandlerError.
            onFailure(t);
        } catch (Throwable ex) {
            onHandlerError(ex);
        }
    }

    public abstract void onSuccess(@NonNull T response);

    public abstract void onFailure(Throwable t);

    /**
     * onSuccess & onFailure都会引起的异常，在这里进行捕获
     */
    public void onHandlerError(Throwable throwable) {

    }

}
