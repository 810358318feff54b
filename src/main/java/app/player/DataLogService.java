/*
 * Retrofit endpoint that POSTs a raw request body to the "mobile" path under the annotated base
 * URL and discards the response body.
 */
package app.player;

import retrofit2.Call;
import retrofit2.http.BaseUrl;
import retrofit2.http.Body;
import retrofit2.http.POST;

import okhttp3.RequestBody;

@BaseUrl("http://data.example/log/")
public interface DataLogService {

    /**
     * 发送数据日志
     */
    @POST("mobile")
    Call<Void> sendEvent(@Body RequestBody body);

}
