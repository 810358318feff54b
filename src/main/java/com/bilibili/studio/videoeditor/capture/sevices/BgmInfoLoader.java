/*
 * Builds the background-music info request for a sid, enqueues it with the caller's callback and
 * returns the call object, so the caller keeps a handle on the request in flight.
 */
package com.bilibili.studio.videoeditor.capture.sevices;

import app.player.ApiCall;

import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.studio.videoeditor.capture.data.BgmMissionInfo;

public class BgmInfoLoader {

    public static ApiCall<GeneralResponse<BgmMissionInfo>> fetchMusicInfo(String accessKey, long sid, ApiCallback<BgmMissionInfo> callback) {
        ApiCall<GeneralResponse<BgmMissionInfo>> loaderCall = ServiceFactory.create(MusicInfoService.class).getMusicInfo(accessKey, sid);
        loaderCall.enqueue(callback);
        return loaderCall;
    }

}
