/*
 * Response body carrying a typed result beside the inherited status code and message.
 */
package com.bilibili.bangumi.data.common.api;

import android.support.annotation.Keep;

import com.bilibili.api.BiliApiException;
import com.bilibili.okretro.BaseResponse;

import retrofit2.HttpException;
import retrofit2.Response;

@Keep
public class BangumiApiResponse<T> extends BaseResponse {
    public T result;

    /**
     * Non-2xx responses throw HttpException, an empty body returns null, and a nonzero code throws
     * BiliApiException; only code 0 yields result.
     */
    public static <T> T extractResult(Response<BangumiApiResponse<T>> response) throws HttpException, BiliApiException {
        if (!response.isSuccessful()) {
            throw new HttpException(response);
        }

        BangumiApiResponse<T> body = response.body();
        if (body == null) {
            return null;
        }

        if (body.code != 0) {
            throw new BiliApiException(body.code, body.message);
        } else {
            return body.result;
        }
    }
}
