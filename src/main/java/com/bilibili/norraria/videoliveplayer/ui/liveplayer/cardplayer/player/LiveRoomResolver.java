/*
 * Resolves a live stream only when the room is live. It synchronously queries the status of one
 * room for a single field, and returns null for any failed, empty or non-live reply before it
 * hands off to the inherited free-data resolver. Any exception during the query is reported and
 * also gives null, so the query error never reaches callers as a ResolveException.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.cardplayer.player;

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

public class LiveRoomResolver extends FreeDataMediaResourceResolver {

    @Nullable
    @Override
    public MediaResource resolve2(Context c, PlayerParams playerParams, int resolveFlags) throws ResolveException {
        // The resolve params' cid serves as the room id here, and its decimal string is the key
        // for the status map, e.g. room 1024 is looked up under "1024".
        long roomId = playerParams.videoParams.getResolveParams().mCid;
        String key = String.valueOf(roomId);
        ArrayList<Long> arrayList = new ArrayList<>();
        arrayList.add(roomId);
        ArrayList<String> params = new ArrayList<>();
        params.add("live_status");
        ApiCall<GeneralResponse<Map<String, LiveRoomStatus>>> queryCall =
                ServiceFactory.create(LiveRoomApiService.class).getLiveRoomStatus(arrayList, params);

        try {
            Response<GeneralResponse<Map<String, LiveRoomStatus>>> response = queryCall.execute();
            if (response == null || response.isSuccessful() == false) {
                return null;
            }
            GeneralResponse<Map<String, LiveRoomStatus>> generalResponse = response.body();
            if (generalResponse == null) {
                return null;
            }
            if (generalResponse != null) {
                Map<String, LiveRoomStatus> body = generalResponse.data;
                if (body.containsKey(key) == false) {
                    return null;
                }
                LiveRoomStatus status = body.get(key);
                // A live status of 1 is the only value that lets resolution continue.
                if (status == null || status.mLiveStatus != 1) {
                    return null;
                }
            }
        } catch (Exception e) {
            ErrorReporter2.report(e);
            return null;
        }
        return super.resolve2(c, playerParams, resolveFlags);
    }
}
