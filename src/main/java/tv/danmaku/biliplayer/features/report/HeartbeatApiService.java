package tv.danmaku.biliplayer.features.report;

import com.bilibili.api.base.util.ParamsMap;
import com.bilibili.okretro.GeneralResponse;

import app.player.ApiCall;
import retrofit2.http.BaseUrl;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The playback heartbeat: where in the video the viewer is, sent while the video plays, so that
 * the server keeps the watch history and the progress to resume from.
 */
@BaseUrl("https://api.example")
public interface HeartbeatApiService {

    @FormUrlEncoded
    @POST("/x/report/heartbeat")
    ApiCall<GeneralResponse<Void>> report(@FieldMap Params params);

    /** One beat: the video, the viewer, the position played to (s), when the play started (s) and the beat's type. */
    class Params extends ParamsMap {
        public Params(long avid, long cid, long mid, long playedTime, long startTs, int from, int type, int subType,
                      long sid, long epid, int playType) {
            putParams("aid", String.valueOf(avid), "cid", String.valueOf(cid), "mid", String.valueOf(mid),
                    "played_time", String.valueOf(playedTime), "start_ts", String.valueOf(startTs),
                    "from", String.valueOf(from), "type", String.valueOf(type), "sub_type", String.valueOf(subType),
                    "sid", String.valueOf(sid), "epid", String.valueOf(epid), "play_type", String.valueOf(playType));
        }
    }
}
