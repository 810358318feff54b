/*
 * Adapts ApiCallback responses into one result path for music calls: each response becomes either
 * onFailure or onDataSuccess. Successful data then flows onDataSuccess, onSuccess, onResult, so a
 * subclass may override at any of those three levels. Overriding onSuccess stops onResult from
 * being reached. Failures are logged here before the base class handles them.
 */
package com.bilibili.music.app.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.AppDebug;

import com.bilibili.api.BiliApiException;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

import tv.danmaku.android.log.BLog;

public abstract class MusicApiCallback<T> extends ApiCallback<T> {

    @Override
    public void onResponse(Call<GeneralResponse<T>> call, Response<GeneralResponse<T>> response) {
        BLog.d("music_apicallback", "onResponse:" + response.toString());
        // A cancelled call gets no callback at all, not even onFailure.
        if (!isCancel()) {
            // If the call is cancelled after the first check, the successful branch is skipped and
            // so is the else-if, because that one only fires for unsuccessful responses.
            if (response.isSuccessful() && !isCancel()) {
                GeneralResponse<T> info = response.body();
                if (info != null) {
                    // Any nonzero server code counts as failure, even when data is present; -400
                    // additionally logs a parameter warning in debug builds.
                    if (info.code != 0) {
                        if (AppDebug.isDebug() && info.code == -400) {
                            BLog.e("BiliApi", "WTF?! Check your parameters!");
                        }

                        onFailure(call, new BiliApiException(info.code, info.message));
                    } else {
                        // Code 0 with null data is still a failure, so onDataSuccess never
                        // receives null.
                        if (info.data == null) {
                            onFailure(call, new NullResponseDataException());
                        } else {
                            onDataSuccess(info.data);
                        }
                    }
                } else {
                    onFailure(call, new NullResponseDataException());
                }
            } else if (!response.isSuccessful()) {
                // Non-2xx HTTP status is reported with the raw response wrapped.
                onFailure(call, new HttpException(response));
            }
        }
    }

    @Override
    public void onFailure(@Nullable Call<GeneralResponse<T>> call, Throwable t) {
        BLog.e("music_apicallback", "onFailure:", t);
        super.onFailure(call, t);
    }

    @Override
    public void onDataSuccess(@NonNull T data) {
        onSuccess(data);
    }

    /** The data goes to the callback's onSuccess, or else to its onResult. */
    @Override
    public void onSuccess(@Nullable T data) {
        onResult(data);
    }

    /**
     * Default no-op end of the success chain; override it to receive data without touching
     * onSuccess.
     */
    public void onResult(@NonNull T data) {
    }
}
