/*
 * Starts room requests on the shared LiveStreamApi instance and publishes their outcomes into
 * LiveData holders that the caller owns. loadRoomInfo and updateRoomTitle pass those holders to
 * nested callbacks, which set a success value or an error value. createRoom goes one step further:
 * when creation returns a usable room id, it calls loadRoomInfo, so a successful creation ends
 * with room info posted to the success holder. The class keeps no state of its own, and every
 * result reaches the caller through the holders passed in.
 */
package com.bilibili.bilibililive.ui.livestreaming.home.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.bilibili.okretro.ApiCallback
import app.player.Result
import app.player.ResourceIds3
import app.player.ResourceToastMessage
import app.player.SingleLiveEvent
import app.player.ToastMessage
import com.bilibili.bilibililive.api.entity.LiveStreamingRoomInfoV2
import com.bilibili.bilibililive.api.entity.SimpleRoomInfo
import com.bilibili.bilibililive.api.exceptions.LiveBiliApiException
import com.bilibili.bilibililive.api.livestream.LiveStreamApi
import com.bilibili.bilibililive.api.livestream.ToastCallback

class RoomStartViewModel {

    fun loadRoomInfo(liveRoomSuccessInfo: MutableLiveData<LiveStreamingRoomInfoV2>, liveRoomFailureInfo: MutableLiveData<Throwable>) {
        // RoomInfoCallback takes the failure holder first, the reverse of this method's parameter
        // order.
        LiveStreamApi.getInstance().fetchRoomInfo(RoomInfoCallback(liveRoomFailureInfo, liveRoomSuccessInfo))
    }

    /**
     * Both holders may be null; when either one is null, creation still runs and its errors still
     * toast, but no room info is fetched afterwards.
     */
    fun createRoom(toastMessage: SingleLiveEvent<ToastMessage>, liveRoomSuccessInfo: MutableLiveData<LiveStreamingRoomInfoV2>?, liveRoomFailureInfo: MutableLiveData<Throwable>?) {
        LiveStreamApi.getInstance().createRoom(object : ToastCallback<SimpleRoomInfo>(toastMessage) {

            override fun onSuccess(o: SimpleRoomInfo?) {
                handleRoomId(o)
            }

            private fun handleRoomId(o: SimpleRoomInfo?) {
                // A null body ends the flow quietly, with no toast and no LiveData value.
                if (o == null)
                    return
                val roomId = o.room_id
                // a room id made only of control characters or spaces counts as empty
                if (roomId.trim { it <= ' ' }.isEmpty()) {
                    return
                }
                // Both holders are required because loadRoomInfo accepts only non-null holders.
                if (liveRoomFailureInfo != null && liveRoomSuccessInfo != null) {
                    loadRoomInfo(liveRoomSuccessInfo, liveRoomFailureInfo)
                }
            }

            override fun onFailure(e: Throwable?) {
                // Unwrapping goes only one level, to the exception itself or its direct cause; an
                // API exception nested deeper falls through to the parent handling.
                val apiException: LiveBiliApiException? = when {
                    e is LiveBiliApiException -> e
                    e?.cause is LiveBiliApiException -> e?.cause as LiveBiliApiException
                    else -> null
                }
                if (apiException != null) {
                    // Every API-level error shows the same room-creation failure string, whatever
                    // its own message; all other errors are left to ToastCallback's default
                    // handling.
                    toastMessage.value = ResourceToastMessage(ResourceIds3.StringRes.live_streaming_room_create_fail)
                } else {
                    super.onFailure(e)
                }
            }
        })
    }

    fun updateRoomTitle(roomId: Long, roomTitle: String, liveRoomTitleStatus: MutableLiveData<Result<Boolean>>) {
        LiveStreamApi.getInstance().updateRoomTitle(roomId, roomTitle, RoomTitleCallback(liveRoomTitleStatus))
    }

    /**
     * Routes a room-info response to one of two holders, success value or error.
     */
    class RoomInfoCallback(private val liveRoomFailureInfo: MutableLiveData<Throwable>, private val liveRoomSuccessInfo: MutableLiveData<LiveStreamingRoomInfoV2>) : ApiCallback<LiveStreamingRoomInfoV2>() {

        override fun onSuccess(o: LiveStreamingRoomInfoV2?) {
            deliverRoomInfo(o)
        }

        private fun deliverRoomInfo(v: LiveStreamingRoomInfoV2?) {
            // A null body is posted as it is, so observers of the success holder must handle null.
            liveRoomSuccessInfo.value = v
        }

        override fun onError(e: Throwable?) {
            liveRoomFailureInfo.value = e
        }
    }

    /**
     * The response body is ignored; any success posts true.
     */
    class RoomTitleCallback(private val liveRoomTitleStatus: MutableLiveData<Result<Boolean>>) : ApiCallback<List<Void>>() {
        override fun onSuccess(o: List<Void>?) {
            onTitleUpdated(o)
        }

        private fun onTitleUpdated(voids: List<Void>?) {
            liveRoomTitleStatus.value = Result.success(true)
        }

        override fun onError(e: Throwable?) {
            liveRoomTitleStatus.value = Result.failure(e)
        }
    }
}
