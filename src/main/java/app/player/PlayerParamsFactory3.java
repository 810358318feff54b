/*
 * Builds player parameters for opening a live room. It creates a base PlayerParams and writes the
 * room, cover, play URL, area, tracking and session values into it under fixed string keys through
 * ParamsAccessor. It then sets the resolve parameters so the room id serves as the content id,
 * with the source "live". Each call also stores a new window id made from the device id and the
 * current time.
 */
package app.player;

import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.norraria.blps.playerwrapper.context.ResolveResourceParams;

import java.util.Locale;

public class PlayerParamsFactory3 {

    public static PlayerParams buildLiveParams(
            long roomId,
            String coverUrl,
            String playUrl,
            int feed_listItem,
            long parentAreaId,
            long areaId,
            String behaviorId,
            String dataSourceId,
            Long pkId,
            String session_id) {

        PlayerParams playerParams = PlayerParamsFactory.createPlayerParams();

        ParamsAccessor paramsAccessor = ParamsAccessor.create(playerParams);

        paramsAccessor.setSerializable("bundle_key_player_params_live_room_id", roomId);
        paramsAccessor.setSerializable("bundle_key_player_params_live_cover_url", coverUrl);

        // The comment host and port are fixed values, not taken from the arguments.
        paramsAccessor.setSerializable("bundle_key_player_params_live_cmt_host", "livecmt-2.example");
        paramsAccessor.setSerializable("bundle_key_player_params_live_cmt_port", 2243);
        paramsAccessor.setSerializable("bundle_key_player_params_live_play_url", playUrl);
        paramsAccessor.setSerializable("bundle_key_player_params_live_list_from", feed_listItem);
        String buvid = BuvidProvider.getInstance().resolveBuvid();
        // The id is an MD5 hash of the device id followed by the current time in milliseconds, so
        // calls made in different milliseconds get different ids.
        String windowGuid = Md5Util.md5(String.format(Locale.US, "%s%s", buvid, System.currentTimeMillis()));
        paramsAccessor.setSerializable("bundle_key_player_params_live_room_switch_to_window_guid", windowGuid);
        paramsAccessor.setSerializable("bundle_key_player_params_live_parent_area_id", parentAreaId);
        paramsAccessor.setSerializable("bundle_key_player_params_live_sub_area_id", areaId);
        paramsAccessor.setSerializable("bundle_key_player_params_live_data_behavior_id", behaviorId);
        paramsAccessor.setSerializable("bundle_key_player_params_live_data_source_id", dataSourceId);
        // pkId is a boxed Long, so it may be null, and it is stored as given.
        paramsAccessor.setSerializable("bundle_key_player_params_live_room_pk_id", pkId);
        paramsAccessor.setSerializable("bundle_key_player_params_live_home_card_session_id", session_id);

        ResolveResourceParams resolveParams = playerParams.videoParams.getResolveParams();
        // The room id also serves as the resolve cid, and alias handling is turned off.
        resolveParams.mCid = roomId;
        resolveParams.mFrom = "live";
        resolveParams.mHasAlias = false;

        return playerParams;
    }

}
