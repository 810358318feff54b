/*
 * Callback for responses whose body carries a code and a message. A successful HTTP response goes
 * to onSuccess or onFailure according to that code, and a non-successful one is reported as an
 * HttpException.
 */
package tv.danmaku.biliplayer.api;

import com.bilibili.api.BiliApiException;
import com.bilibili.okretro.BaseResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

public abstract class MsgApiCallback<T extends BaseResponse> extends OkRetroGeneralCallback<T> {
    public abstract void onSuccess(T t);

    /**
     * Casts the parsed object to T and passes it to onData, which throws unless a subclass
     * overrides it.
     */
    public void onDataReceived(Object parsed) {
        onData((T) (BaseResponse) parsed);
    }

    // A non-zero code in the body is reported as an API error.
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A cancelled callback delivers nothing, and cancellation is checked again before the body
        // is read.
        if (!isCancel()) {
            if (response.isSuccessful() && !isCancel()) {
                T msgResp = response.body();
                if (msgResp == null) {
                    // An empty body counts as success, so onSuccess implementations must accept
                    // null.
                    onSuccess(null);
                } else if (msgResp.code != 0) {
                    onFailure(call, new BiliApiException(msgResp.code, msgResp.message));
                } else {
                    onSuccess(msgResp);
                }
            } else if (!response.isSuccessful()) {
                onFailure(call, new HttpException(response));
            }
        }
    }

    public void onData(T data) {
        throw new UnsupportedOperationException();
    }
}
