package app.player;

import com.bilibili.api.BiliApiException;
import com.bilibili.norraria.blps.liveplayer.apis.beans.LivePlayerInfo;
import com.bilibili.okretro.BiliApiParseException;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;

import java.io.IOException;

import retrofit2.Response;
import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Asks the live API for a room's play URL, on the calling thread. Once the room has told its
 * quality names, the player asks getPlayUrl (quality by qn); before that the legacy endpoint.
 * An answer with an error code is thrown as BiliApiException.
 */
public class LivePlayerApi {

    private static final LivePlayerApi INSTANCE = new LivePlayerApi();

    public static LivePlayerApi getInstance() {
        return INSTANCE;
    }

    public Response<GeneralResponse<LivePlayerInfo>> getPlayUrl(long roomId, int qn, String unicomFree, String telecomFree,
                                                               int https, int ptype) throws IOException, BiliApiParseException, BiliApiException {
        return checked(ServiceFactory.create(Service.class).getPlayUrl(roomId, qn, unicomFree, telecomFree, https, ptype).execute());
    }

    public Response<GeneralResponse<LivePlayerInfo>> getPlayUrlLegacy(long roomId, int quality, String unicomFree, String telecomFree,
                                                                     int https, int ptype) throws IOException, BiliApiParseException, BiliApiException {
        return checked(ServiceFactory.create(Service.class).getPlayUrlLegacy(roomId, quality, unicomFree, telecomFree, https, ptype).execute());
    }

    /** An answer whose code isn't 0 (no such room, no stream) is the API's error. */
    private static Response<GeneralResponse<LivePlayerInfo>> checked(Response<GeneralResponse<LivePlayerInfo>> response)
            throws BiliApiException {
        GeneralResponse<LivePlayerInfo> body = response.body();
        if (body != null && body.code != 0) {
            throw new BiliApiException(body.code, body.message);
        }
        return response;
    }

    @BaseUrl("https://api.live.example")
    interface Service {
        @GET("/room/v1/room/playurl")
        ApiCall<GeneralResponse<LivePlayerInfo>> getPlayUrl(@Query("cid") long roomId, @Query("qn") int qn,
                                                           @Query("unicom_free") String unicomFree,
                                                           @Query("telecom_free") String telecomFree,
                                                           @Query("https_url_req") int https, @Query("ptype") int ptype);

        @GET("/api/playurl")
        ApiCall<GeneralResponse<LivePlayerInfo>> getPlayUrlLegacy(@Query("cid") long roomId, @Query("quality") int quality,
                                                                 @Query("unicom_free") String unicomFree,
                                                                 @Query("telecom_free") String telecomFree,
                                                                 @Query("https_url_req") int https, @Query("ptype") int ptype);
    }
}
