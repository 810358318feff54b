/*
 * Wraps the live-stream API calls for the user card, blacklisting and room-admin changes, and
 * reports each outcome through a MutableLiveData. fetchUserCard creates a new LiveData and returns
 * it, while the other methods write into a LiveData supplied by the caller. Every callback uses
 * setValue, so the callbacks must be delivered on the main thread. Admin responses are tagged with
 * the new admin state before they are published.
 */
package com.bilibili.bilibililive.ui.livestreaming.user.card

import android.arch.lifecycle.MutableLiveData
import com.bilibili.okretro.ApiCallback
import app.player.Result
import com.bilibili.bilibililive.api.entity.AddRoomBlack
import com.bilibili.bilibililive.api.entity.LiveStreamingUserCard
import com.bilibili.bilibililive.api.livestream.LiveStreamApi
import com.bilibili.bilibililive.ui.livestreaming.interaction.interac.ErrorHandlingCallback
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomAdminInfo

class UserCardRepository {

    //请求UserCardfangfa
    fun fetchUserCard(useId: Long, roomId: Long): MutableLiveData<Result<LiveStreamingUserCard>> {
        val cardLiveData = MutableLiveData<Result<LiveStreamingUserCard>>()
        val callback = UserCardCallback(cardLiveData)
        LiveStreamApi.getInstance().fetchUserCardInfo(roomId, useId, callback)
        return cardLiveData
    }

    fun addToBlacklist(addBlackUserId: Long, roomId: Long, isAddSuccessLiveData: MutableLiveData<Boolean>) {
        // The blacklist API takes the user id as a string.
        val blackUID = "" + addBlackUserId.toString()
        LiveStreamApi.getInstance().addRoomBlackList(roomId, blackUID, AddAdminCallback(isAddSuccessLiveData))
    }

    //请求设置房管
    fun fetchAdminInfo(userId: Long, userCardLiveData: MutableLiveData<Result<NorraRiaRoomAdminInfo>>) {
        // Despite its name, this sends an add-admin request; on success the response is marked as
        // admin.
        LiveStreamApi.getInstance().addRoomAdmin(userId, AdminInfoCallback(userCardLiveData))
    }

    //请求撤销房管
    fun fetchAdminList(userId: Long, userCardLiveData: MutableLiveData<Result<NorraRiaRoomAdminInfo>>) {
        // Despite its name, this sends a remove-admin request; on success the response is marked
        // as not admin.
        LiveStreamApi.getInstance().removeRoomAdmin(userId, RemoveAdminCallback(userCardLiveData))

    }

    private class AdminInfoCallback(val liveData: MutableLiveData<Result<NorraRiaRoomAdminInfo>>) : ApiCallback<NorraRiaRoomAdminInfo>() {
        override fun onSuccess(response: NorraRiaRoomAdminInfo?) {
            // A null response is still published as a success carrying null.
            response?.setAdmin(true)
            liveData.setValue(Result.success(response))
        }

        override fun onError(e: Throwable?) {
            liveData.setValue(Result.failure(e))
        }
    }

    private class RemoveAdminCallback(val liveData: MutableLiveData<Result<NorraRiaRoomAdminInfo>>) : ApiCallback<NorraRiaRoomAdminInfo>() {

        override fun onSuccess(response: NorraRiaRoomAdminInfo?) {
            response?.setAdmin(false)
            liveData.setValue(Result.success(response))
        }

        override fun onError(e: Throwable?) {
            liveData.setValue(Result.failure(e))
        }
    }

    private class UserCardCallback(val cardLiveData: MutableLiveData<Result<LiveStreamingUserCard>>) : ApiCallback<LiveStreamingUserCard>() {

        override fun onSuccess(response: LiveStreamingUserCard?) {
            cardLiveData.setValue(Result.success(response))
        }

        override fun onError(e: Throwable?) {
            cardLiveData.setValue(Result.failure(e))
        }
    }

    /**
     * Reduces the blacklist outcome to a Boolean: true on success, and false on a generic error or
     * an exception. onError calls super first so the base error handling runs before false is
     * published.
     */
    private class AddAdminCallback(val isAddSuccessLiveData: MutableLiveData<Boolean>) : ErrorHandlingCallback<AddRoomBlack>() {
        override fun onGenericError() {
            isAddSuccessLiveData.setValue(false)
        }

        override fun onSuccess(data: AddRoomBlack?) {
            isAddSuccessLiveData.setValue(true)
        }

        override fun onError(e: Throwable?) {
            super.onError(e)
            isAddSuccessLiveData.setValue(false)
        }
    }
}
