package com.bilibili.studio.videoeditor.bgm.favorite.net;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.studio.videoeditor.bgm.favorite.model.FavBgmListResult;

import app.player.ApiCall;
import app.player.RequestParams;
import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The viewer's favourite music: the list, and adding or removing a track. */
public class FavoriteApi {

    @BaseUrl("https://member.videosite.example")
    interface Service {
        @GET("/x/app/bgm/fav/list")
        ApiCall<GeneralResponse<FavBgmListResult>> list(@Query("access_key") String accessKey, @Query("type") int type);

        @FormUrlEncoded
        @POST("/x/app/bgm/fav/add")
        ApiCall<GeneralResponse<Void>> add(@Field("access_key") String accessKey, @Field("sid") long sid);

        @FormUrlEncoded
        @POST("/x/app/bgm/fav/del")
        ApiCall<GeneralResponse<Void>> remove(@Field("access_key") String accessKey, @Field("sid") long sid);
    }

    /** What a request answers: the list (onResult/onError) or a change's code (onResult/onFailure). */
    public abstract static class FavoriteCallback {
        public void onResult(FavBgmListResult result) {
        }

        public void onError() {
        }

        public void onResult(int code, String message) {
        }

        public void onFailure() {
        }
    }

    public static void fetchFavorites(int type, FavoriteCallback callback) {
        ServiceFactory.create(Service.class).list(RequestParams.getAccessKey(), type)
                .enqueue(new OkRetroGeneralCallback<GeneralResponse<FavBgmListResult>>() {
                    @Override
                    public void onSuccess(GeneralResponse<FavBgmListResult> response) {
                        if (response != null && response.code == 0 && response.data != null) {
                            callback.onResult(response.data);
                        } else {
                            callback.onError();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        callback.onError();
                    }
                });
    }

    /** Adds the track when favState is 0 (not a favourite yet), else removes it. */
    public static void changeFavState(long sid, int favState, FavoriteCallback callback) {
        Service service = ServiceFactory.create(Service.class);
        String accessKey = RequestParams.getAccessKey();
        (favState == 0 ? service.add(accessKey, sid) : service.remove(accessKey, sid))
                .enqueue(new OkRetroGeneralCallback<GeneralResponse<Void>>() {
                    @Override
                    public void onSuccess(GeneralResponse<Void> response) {
                        if (response == null) {
                            callback.onFailure();
                        } else {
                            callback.onResult(response.code, response.message);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        callback.onFailure();
                    }
                });
    }
}
