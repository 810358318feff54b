/*
 * Declares one asynchronous call that fetches a page of a user's space audio list and reports the
 * result through a callback.
 */
package com.bilibili.music.app.domain.upspace;

import app.player.ApiCall;

import com.bilibili.music.app.domain.MusicApiCallback;
import com.bilibili.okretro.GeneralResponse;

public interface UPSpaceRepository {
    ApiCall<GeneralResponse<AudioResponse>> loadSpaceAudioList(long uid, int pageNo, int pageSize, MusicApiCallback<AudioResponse> callback);
}
