package app.player;

import com.bilibili.norraria.blps.liveplayer.apis.beans.LiveRoomStatus;
import com.bilibili.okretro.GeneralResponse;

import java.util.List;
import java.util.Map;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The live rooms' status API: the asked fields of each room, keyed by the room id.
 */
@BaseUrl("https://api.live.example")
public interface LiveRoomApiService {
    @GET("/room/v1/room/status")
    ApiCall<GeneralResponse<Map<String, LiveRoomStatus>>> getLiveRoomStatus(@Query("room_ids[]") List<Long> roomIds,
                                                                           @Query("fields[]") List<String> fields);
}
