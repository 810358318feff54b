/*
 * Interprets a Retrofit reply to a gift-sending request whose payload is a JSON string. Code 0 is
 * parsed into a NorraRiaSendGift and passed to onGift. Codes 200013 and 200027 go to onNotEnough,
 * with a parsed BiliLiveGiftNoEnough when parsing succeeds. Any other code, and any HTTP error,
 * goes to onRequestFailure. Subclasses must implement isCanceled, which is checked before anything
 * is dispatched.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONException;
import com.bilibili.api.BiliApiException;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaSendGift;
import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveGiftNoEnough;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

import tv.danmaku.android.log.BLog;

public abstract class NorraRiaGiftCallback extends OkRetroGeneralCallback {
    public void onResponse(GeneralResponse<String> response) {

    }

    public abstract void onGift(@Nullable NorraRiaSendGift gift);

    public abstract void onNotEnough(Throwable t, @Nullable BiliLiveGiftNoEnough noEnough);

    protected abstract void onRequestFailure(Call<GeneralResponse<String>> call, Throwable t);

    public abstract boolean isCanceled();

    @Override
    public void onSuccess(Object t) {
        onResponse((GeneralResponse<String>) t);
    }

    @Override
    public void onError(Throwable t) {
        // An error reported by the base callback goes to onNotEnough with no payload, not to
        // onRequestFailure.
        onNotEnough(t, null);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        if (isCanceled())
            return;

        if (!response.isSuccessful()) {
            handleFailure(call, new HttpException(response), null);
        } else {
            GeneralResponse<String> body = (GeneralResponse<String>) response.body();
            // A null body is reported as onGift(null), the same signal used for a success payload
            // that cannot be parsed.
            if (body == null) {
                onGift(null);
            } else if (body.code != 0) {
                if (AppDebug.isDebug() && body.code == -400) {
                    BLog.e("BiliApi", "?! Check your parameters!");
                }
                // Example: code 200027 with parsable data yields onNotEnough(exception, noEnough),
                // while code 500 yields onRequestFailure with a BiliApiException.
                switch (body.code) {
                    case 200013:
                    case 200027:
                        try {
                            // Both codes end in onNotEnough. Any parse exception, not only
                            // JSONException, falls back to a null payload with the same
                            // BiliApiException.
                            BiliLiveGiftNoEnough noEnough = JsonUtils3.parseBean(body.data, BiliLiveGiftNoEnough.class);
                            onNotEnough(new BiliApiException(body.code, body.message), noEnough);
                        } catch (Exception ignore) {
                            //异常就取用exception里面的信息不解析JSON
                            onNotEnough(new BiliApiException(body.code, body.message), null);
                        }
                        break;
                    default:
                        onRequestFailure(call, new BiliApiException(body.code, body.message));
                        break;
                }
            } else {
                NorraRiaSendGift sendGift;
                try {
                    // Only JSONException is caught here. When it occurs onGift receives null, and
                    // the return keeps onGift from being called a second time.
                    sendGift = JsonUtils3.parseBean(body.data, NorraRiaSendGift.class);
                } catch (JSONException e) {
                    onGift(null);
                    return;
                }
                onGift(sendGift);
            }
        }
    }

    /**
     * HTTP failures go to onRequestFailure rather than onNotEnough. Debug builds log the request
     * URL and the error message first.
     */
    public void handleFailure(Call<GeneralResponse<String>> call, Throwable t, @Nullable String data) {
        if (isCanceled())
            return;

        if (AppDebug.isDebug()) {
            if (call != null) {
                BLog.w("onFailure", call.request().url() + " " + t.getMessage());
            } else {
                BLog.w("onFailure", "", t);
            }
        }
        onRequestFailure(call, t);
    }
}
