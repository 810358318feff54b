/*
 * Adapts a Retrofit callback to a typed GeneralResponse API. A successful HTTP reply with code 0
 * goes to onData and then to onResponse. An HTTP error or a nonzero code goes through
 * handleFailure to onError, together with any payload. isCanceled is checked first on both paths,
 * so a subclass that overrides it to return true silences every later callback.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.api.BiliApiException;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

import tv.danmaku.android.log.BLog;

public abstract class BiliApiCallback<T> extends OkRetroGeneralCallback {
    public void onResponse(GeneralResponse<T> stringGeneralResponse) {

    }

    @Override
    public void onSuccess(Object t) {
        onResponse((GeneralResponse) t);
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        handleFailure(call, t, null);
    }

    @Override
    public void onError(Throwable t) {

    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        if (isCanceled())
            return;

        if (!response.isSuccessful()) {
            handleFailure(call, new HttpException(response), null);
        } else {
            GeneralResponse<T> body = (GeneralResponse<T>) response.body();
            if (body == null) {
                onData(null);
                onResponse(null);
            } else if (body.code != 0) {
                if (AppDebug.isDebug() && body.code == -400) {
                    BLog.e("BiliApi", "WTF?! Check your parameters!");
                }
                handleFailure(call, new BiliApiException(body.code, body.message), body.data);
            } else {
                onData(body.data);
                onResponse((GeneralResponse) response.body());
            }
        }
    }

    /**
     * Only debug builds log anything here. When a call is present the log shows its request URL
     * and the error text; otherwise the throwable itself is logged.
     */
    public void handleFailure(Call<GeneralResponse<T>> call, Throwable t, @Nullable T data) {
        if (isCanceled())
            return;

        if (AppDebug.isDebug()) {
            if (call != null) {
                BLog.w("onFailure", call.request().url() + " " + t.getMessage());
            } else {
                BLog.w("onFailure", "", t);
            }
        }
        onError(t, data);
    }

    public boolean isCanceled() {
        return false;
    }

    public abstract void onError(Throwable t, @Nullable T data);

    public abstract void onData(@Nullable T data);
}
