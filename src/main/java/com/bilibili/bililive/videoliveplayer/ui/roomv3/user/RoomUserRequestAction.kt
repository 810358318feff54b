/*
 * Executes a request through the shared LiveApiClient, passing p1's raw call and p2 as the
 * callback, for use as a (call, callback) -> Unit function.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.user

import app.player.ApiCall
import app.player.ApiCallback2
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.okretro.GeneralResponse

object RoomUserRequestAction : Function2<ApiCall<GeneralResponse<String>>, ApiCallback2<String>, Unit> {
    override fun invoke(p1: ApiCall<GeneralResponse<String>>, p2: ApiCallback2<String>) {
        LiveApiClient.getInstance().execute(p1.rawCall(), p2)
    }
}
