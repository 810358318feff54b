/*
 * Generic response envelope that adds a typed result to the code and message of BaseResponse, plus
 * a helper that unwraps a Retrofit response: an HTTP failure or a nonzero code becomes an
 * exception, otherwise the result is returned.
 */
package tv.danmaku.biliplayer.features.pgc.bangumi;

import android.support.annotation.Keep;

import com.bilibili.api.BiliApiException;
import com.bilibili.okretro.BaseResponse;

import retrofit2.HttpException;
import retrofit2.Response;

@Keep
 public class BaseDataApiResoponse<T> extends BaseResponse {
        public T result;

    public static <T> T extractResult(Response<BaseDataApiResoponse<T>> response) throws HttpException, BiliApiException {
            if (!response.isSuccessful()) {
                throw new HttpException(response);
            }
            BaseDataApiResoponse<T> body = response.body();
            // An empty body gives null rather than an error, so callers must handle a null result
            // even on success.
            if (body == null) {
                return null;
            }
            if (body.code != 0) {
                throw new BiliApiException(body.code, body.message);
            }
            return body.result;
        }
    }
