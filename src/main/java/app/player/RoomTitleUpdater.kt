/*
 * Sends a room-title update through the shared LiveStreamApi instance. The outcome arrives later
 * as a toast on the given event.
 */
package app.player

import com.bilibili.bilibililive.api.livestream.LiveStreamApi
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.LiveStreamingRepository

class RoomTitleUpdater : LiveStreamingRepository() {

    fun updateRoomTitle(roomId: Long, roomTitle: String, toastMessage: SingleLiveEvent<ToastMessage>) {
        LiveStreamApi.getInstance().updateRoomTitle(roomId, roomTitle, RoomTitleCallback(toastMessage))
    }
}
