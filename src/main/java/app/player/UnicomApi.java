/*
 * Declares three GET endpoints that return JSON objects, each taking the user id as the usermob
 * query parameter; UnicomServiceChecker uses the state and IP endpoints.
 */
package app.player;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("http://api.freedata.example")
interface UnicomApi {

    @GET("/x/wall/unicom/state")
    ApiCall<JSONObject> checkUserIdState(@Query("usermob") String userId);

    @GET("/x/wall/unicom/userstate")
    ApiCall<JSONObject> checkUserIdValide(@Query("usermob") String userId);

    @GET("/x/wall/operator/ip")
    ApiCall<JSONObject> checkIpValide(@Query("usermob") String userId, @Query("operator") String type);
}
