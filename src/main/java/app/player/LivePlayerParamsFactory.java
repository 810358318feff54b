/*
 * Builds player parameters for a live room. A base object from PlayerParamsFactory receives the
 * room id, cover URL, comment host and port, play URL and list source as serializable entries. Its
 * resolve parameters are then pointed at the room.
 */
package app.player;

import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.norraria.blps.playerwrapper.context.ResolveResourceParams;

public class LivePlayerParamsFactory {

    public static PlayerParams createLiveParamsForRoom(long roomId, String coverUrl) {
        // The bounds are exclusive, so Integer.MAX_VALUE and Integer.MIN_VALUE give null, as any
        // wider id does. Example: 12345 becomes (int) 12345 with an empty cdn.
        return roomId > Integer.MIN_VALUE && roomId < Integer.MAX_VALUE ? createLiveParams((int) roomId, coverUrl, "") : null;
    }

    public static PlayerParams createLiveParams(int roomId, String coverUrl, String cdn) {
        // Uses 0 as the list source.
        return createLiveParamsWithList(roomId, coverUrl, cdn, 0);
    }

    public static PlayerParams createLiveParamsWithList(int roomId, String coverUrl, String cdn, int from) {
        PlayerParams params = PlayerParamsFactory.createPlayerParams();
        ParamsAccessor accessor = ParamsAccessor.create(params);
        accessor.setSerializable("bundle_key_player_params_live_room_id", roomId);
        accessor.setSerializable("bundle_key_player_params_live_cover_url", coverUrl);
        accessor.setSerializable("bundle_key_player_params_live_cmt_host", "comment-2.example");
        accessor.setSerializable("bundle_key_player_params_live_cmt_port", 2243);
        accessor.setSerializable("bundle_key_player_params_live_play_url", cdn);
        accessor.setSerializable("bundle_key_player_params_live_list_from", from);

        ResolveResourceParams resourceParams = params.videoParams.getResolveParams();
        // The room id also serves as mCid, mFrom is fixed to live, and aliasing is off.
        resourceParams.mCid = roomId;
        resourceParams.mFrom = "live";
        resourceParams.mHasAlias = false;

        return params;
    }

}
