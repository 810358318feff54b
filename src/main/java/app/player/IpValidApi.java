/*
 * Declares one GET call asking the service whether the current IP is valid for an operator,
 * returning raw JSON.
 */
package app.player;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("http://app.service.example")
interface IpValidApi {
    @GET("/x/wall/operator/ip")
    ApiCall<JSONObject> checkIpValide(@Query("usermob") String usermob, @Query("operator") String operator);
}
