/*
 * Starts a network fetch of the call-game list and exposes the response as LiveData. The nested
 * callback writes a successful response into that LiveData and only logs failures, so observers
 * see no value on error.
 */
package com.bilibili.bilibililive.ui.livestreaming.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.bilibili.okretro.ApiCallback
import com.bilibili.bilibililive.api.entity.LiveCallGame
import com.bilibili.bilibililive.api.livestream.LiveStreamApi
import tv.danmaku.android.log.BLog

class LiveCallGameRepository : LiveStreamingRepository() {

    /**
     * Each call returns a new LiveData right away, before the response arrives. It stays empty
     * until onSuccess sets it, and a null body is set as null.
     */
    fun fetchCallGame(): MutableLiveData<LiveCallGame> {
        var callGameLiveData = MutableLiveData<LiveCallGame>()
        LiveStreamApi.getInstance().fetchCallGameList(CallGameCallback(callGameLiveData))
        return callGameLiveData
    }

    class CallGameCallback(val callGameLiveData: MutableLiveData<LiveCallGame>) : ApiCallback<LiveCallGame>() {

        override fun onSuccess(game: LiveCallGame?) {
            BLog.d("LiveStreamingRepository", game?.toString())
            callGameLiveData.setValue(game)
        }

        override fun onError(error: Throwable?) {
            BLog.d("LiveStreamingRepository", error?.message)
        }
    }
}
