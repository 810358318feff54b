/*
 * Retrofit GET endpoints that deliver an event on an image-style URL, with the event name as the
 * path token and the payload as a query parameter, CSV for one and JSON for the other; responses
 * are discarded as Void.
 */
package app.player;

import retrofit2.Call;
import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

@BaseUrl("http://live-trace.example/")
public interface LiveTraceService {
    /**
     * 发送一个csv格式的event
     */
    @GET("/dc/csv/{token}.png")
    Call<Void> sendEventByCsv(@Path("token") String token, @Query("csv") String csv);

    /**
     * 发送一个json格式的event
     */
    @GET("/dc/json/{token}.png")
    Call<Void> sendEventByJson(@Path("token") String token, @Query("json") String json);
}
