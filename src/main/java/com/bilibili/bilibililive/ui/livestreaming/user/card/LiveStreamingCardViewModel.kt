/*
 * Holds the data behind the user card. Blacklist and room admin requests are forwarded to
 * UserCardRepository together with the MutableLiveData fields that receive their results. The
 * mapped LiveData turns each Result into a plain value and shows a message. Errors go to the base
 * class's handleError first, and the mapping functions run only while something observes the
 * mapped LiveData.
 */
package com.bilibili.bilibililive.ui.livestreaming.user.card

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import app.player.Result
import app.player.ResourceIds3
import com.bilibili.bilibililive.api.entity.LiveStreamingUserCard
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomAdminInfo
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.base.LiveStreamingBaseViewModel

class LiveStreamingCardViewModel internal constructor(private val userCardRepository: UserCardRepository) : LiveStreamingBaseViewModel() {
    val addBlackResult = MutableLiveData<Boolean>()
    private val addAdminResult = MutableLiveData<Result<NorraRiaRoomAdminInfo>>()
    private val removeAdminResult = MutableLiveData<Result<NorraRiaRoomAdminInfo>>()

    /**
     * The success message passed here is shown only when the returned info has isAdmin set.
     */
    val addAdminInfo: LiveData<NorraRiaRoomAdminInfo> = Transformations.map(addAdminResult) { result ->
        roomAdminTransformations(ResourceIds3.StringRes.live_streaming_card_add_admin_succeed, result)
    }

    val removeAdminInfo: LiveData<NorraRiaRoomAdminInfo> = Transformations.map(removeAdminResult) { result ->
        roomAdminTransformations(ResourceIds3.StringRes.live_streaming_card_remove_admin_succeed, result)
    }

    /**
     * Each call starts a separate fetch and wraps it in a new LiveData, so two calls give two
     * independent streams.
     */
    internal fun getUserCardInfo(userId: Long, roomId: Long): LiveData<LiveStreamingUserCard> {
        return Transformations.map(userCardRepository.fetchUserCard(userId, roomId)) { result ->
            userCardTransformations(result)
        }
    }

    internal fun addBlack(roomId: Long, masterUid: Long) {
        userCardRepository.addToBlacklist(roomId, masterUid, addBlackResult)
    }

    internal fun addAdmin(uid: Long) {
        userCardRepository.fetchAdminInfo(uid, addAdminResult)
    }

    internal fun removeAdmin(uid: Long) {
        userCardRepository.fetchAdminList(uid, removeAdminResult)
    }

    /**
     * The error is reported but does not stop the result: the value is returned either way and may
     * be null.
     */
    private fun userCardTransformations(result: Result<LiveStreamingUserCard>): LiveStreamingUserCard? {
        return if (result.error != null) {
            handleError(result.error)
            result.value
        } else result.value
    }

    private fun roomAdminTransformations(rStringRes: Int, result: Result<NorraRiaRoomAdminInfo>): NorraRiaRoomAdminInfo? {
        // The failure hint and a null result follow only when handleError reports that it did not
        // handle the error. A handled error falls through to the value checks below.
        if (result.error != null && !handleError(result.error)) {
            showMessageRes(ResourceIds3.StringRes.live_streaming_card_room_admin_failure_hint)
            return null
        }
        // A null value with no error is passed on as null with no message. A value whose isAdmin
        // is false gets the failure hint.
        if (result.value != null) {
            if (result.value!!.isAdmin) {
                showMessageRes(rStringRes)
            } else {
                showMessageRes(ResourceIds3.StringRes.live_streaming_card_room_admin_failure_hint)
            }
        }
        return result.value
    }
}
