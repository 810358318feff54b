/*
 * Declares one GET endpoint that takes a usermob query parameter and returns an IpIspBean wrapped
 * in GeneralResponse. The host comes from the @BaseUrl annotation.
 */
package app.player;

import com.bilibili.fd_service.api.beans.IpIspBean;
import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("http://app.example")
public interface IpInfoApi {
    @GET("/x/wall/operator/ip/info")
    ApiCall<GeneralResponse<IpIspBean>> getIpInfo(@Query("usermob") String usermob);
}
