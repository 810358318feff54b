/*
 * Declares one form-encoded POST whose response carries no data payload.
 */
package app.player;

import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

@BaseUrl("https://member.videosite.example")
public interface FavStickerService {
    /**
     * The sid argument is sent under the field name oid, while type and state go out as plain
     * integers.
     */
    @FormUrlEncoded
    @POST("/x/app/material/fav")
    ApiCall<GeneralResponse<Void>> favStickerAction(@Field("access_key") String accessKey, @Field("type") int type, @Field("state") int state, @Field("oid") int sid);
}
