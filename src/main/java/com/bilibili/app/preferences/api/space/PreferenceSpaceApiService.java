/*
 * Retrofit interface for a member's space privacy settings. Reads are made per member id, and
 * writes send every flag as a query parameter on a GET. SettingParams turns six booleans into
 * "1"/"0" strings under fixed parameter names.
 */
package com.bilibili.app.preferences.api.space;

import app.player.ApiCall;

import com.bilibili.api.base.util.ParamsMap;
import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

@BaseUrl("https://space.example")
public interface PreferenceSpaceApiService {

    class SettingParams extends ParamsMap {
        public SettingParams(boolean publishFavVideo, boolean publishBangumi, boolean hideGroups, boolean displayCoins, boolean publishPlayedGame, boolean displayLikes) {
            super(5);
            // Each true flag becomes "1" and each false flag "0". For example, displayCoins true
            // sends coins_video=1, and hideGroups true sends groups=1.
            this.putParams("fav_video", publishFavVideo ? "1" : "0", "bangumi", publishBangumi ? "1" : "0", "groups", hideGroups ? "1" : "0", "coins_video", displayCoins ? "1" : "0", "played_game", publishPlayedGame ? "1" : "0", "likes_video", displayLikes ? "1" : "0");
        }
    }

    @GET("/api/member/getSettings")
    ApiCall<PreferenceBiliUserSpaceSetting> getUserSpaceSetting(@Query("access_key") String accessToken, @Query("mid") long mid);

    @GET("/api/member/setSettings")
    ApiCall<GeneralResponse<Void>> setUserSetting(@Query("access_key") String accessToken, @QueryMap SettingParams params);
}
