package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import com.bilibili.api.BiliApiException;
import com.bilibili.okretro.BaseResponse;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 游戏中心Api返回的封装类
 */
@Keep
public class BiligameApiResponse<T> extends BaseResponse {

    public T data;
    /** The server's time of the answer. */
    public long ts;

    /** The server has nothing for the request (code -703): an empty list, not an error. */
    public boolean isNoData() {
        return code == -703;
    }

    /**
     * A non-2xx response throws HttpException and a nonzero body code throws BiliApiException; an
     * empty body returns null.
     */
    public static <T> T extractResult(Response<BiligameApiResponse<T>> resp) throws HttpException, BiliApiException {
        if (!resp.isSuccessful()) {
            throw new HttpException(resp);
        }

        T data = null;
        BiligameApiResponse<T> body = resp.body();
        if (body != null) {
            if (body.code != 0) {
                throw new BiliApiException(body.code, body.message);
            }
            data = body.data;
        }
        return data;
    }

}
