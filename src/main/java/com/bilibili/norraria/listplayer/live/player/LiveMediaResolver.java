/*
 * Resolves a live stream only after a status request confirms that the room is broadcasting. The
 * room id is the cid of the resolve params, and only the live_status field is requested; the
 * response map is keyed by the room id as a string. An unsuccessful or empty response, a missing
 * entry, a status other than 1, or an exception, which is reported, all yield null. Only a
 * broadcasting room falls through to the parent resolver.
 */
package com.bilibili.norraria.listplayer.live.player;

import android.content.Context;
import android.support.annotation.Nullable;

import app.player.ApiCall;
import app.player.ErrorReporter2;
import app.player.FreeDataMediaResourceResolver;
import app.player.LiveRoomApiService;

import com.bilibili.norraria.blps.liveplayer.apis.beans.LiveRoomStatus;
import com.bilibili.norraria.blps.playerwrapper.context.PlayerParams;
import com.bilibili.lib.media.resolver.exception.ResolveException;
import com.bilibili.lib.media.resource.MediaResource;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Response;

public class LiveMediaResolver extends FreeDataMediaResourceResolver {

    @Nullable
    @Override
    public MediaResource resolve2(Context context, PlayerParams params, int quality) throws ResolveException {
        // Kept as a long for the request id list and as a string because the response map uses
        // string keys.
        long roomId = params.videoParams.getResolveParams().mCid;
        String roomIdStr = String.valueOf(roomId);
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(roomId);
        ArrayList<String> fields = new ArrayList<>();
        fields.add("live_status");
        ApiCall<GeneralResponse<Map<String, LiveRoomStatus>>> call =
                ServiceFactory.create(LiveRoomApiService.class).
                getLiveRoomStatus(ids, fields);
        try {
            // Only resolve the stream while the live room is broadcasting
            Response<GeneralResponse<Map<String, LiveRoomStatus>>> response = call.execute();
            if (response == null || !response.isSuccessful()) {
                // Failed to get status of room
                return null;
            }
            GeneralResponse<Map<String, LiveRoomStatus>> result = response.body();
            if (result == null) {
                // Empty status response
                return null;
            }
            if (result != null) {
                // If data is null, containsKey throws and the catch below turns that into a null
                // result.
                Map<String, LiveRoomStatus> data = (Map<String, LiveRoomStatus>) result.data;
                if (data.containsKey(roomIdStr)) {
                    LiveRoomStatus status = data.get(roomIdStr);
                    // For example, live_status 1 continues to the parent resolver, while 0 or 2
                    // returns null.
                    if (status == null || status.mLiveStatus != 1) {
                        // Room is not broadcasting
                        return null;
                    }
                } else {
                    // Room missing from the status response
                    return null;
                }
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
            return null;
        }
        // Reached only after the status check passed.
        return super.resolve2(context, params, quality);
    }
}
