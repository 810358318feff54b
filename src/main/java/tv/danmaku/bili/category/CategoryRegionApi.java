/*
 * Declares a GET request to /x/v2/region/index that takes an optional ver query value and returns
 * a CategoryMeta wrapped in ApiCall.
 */
package tv.danmaku.bili.category;

import android.support.annotation.Nullable;

import app.player.ApiCall;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("http://api.video.example")
interface CategoryRegionApi {

    @GET("/x/v2/region/index")
    ApiCall<CategoryMeta> getRegionV2List(
            @Query("ver") @Nullable String versionName
    );
}
