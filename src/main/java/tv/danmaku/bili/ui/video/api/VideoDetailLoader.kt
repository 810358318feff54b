/*
 * Requests video details asynchronously: it builds the query map, attaches the current account's
 * access key, parses the response with VideoDetailCallback and delivers the result to the caller's
 * callback.
 */
package tv.danmaku.bili.ui.video.api

import com.bilibili.base.BiliContext
import com.bilibili.lib.account.BiliAccount
import com.bilibili.okretro.ApiCallback
import com.bilibili.okretro.ServiceFactory

class VideoDetailLoader {

    fun loadVideoDetail(builder: VideoApiService.VideoParamsMap.Builder, callback: ApiCallback<BiliVideoDetail>) {
        val service = ServiceFactory.createService(VideoApiService::class.java)
        val map = builder.build()
        val account = BiliAccount.getInstance(BiliContext.application())
        service.getVideoDetails(map, account.getAccessKey())
                .setParser(VideoDetailCallback())
                .enqueue(callback)

    }
}
