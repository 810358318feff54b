/*
 * Plays a multi-page playlist one page at a time. setVideo checks the starting page and passes it
 * to onSwitchItem. onSwitchItem points the player context at that page's resolve params, posts a
 * task and a switch message to the controller, and tells the director about the change.
 * onPlayStateChanged moves to the next page or wraps to page 0. onVideoUpdated keeps the current
 * item on the same cid when the page list is replaced.
 */
package app.player

import android.os.Message
import tv.danmaku.android.log.BLog

open class NormalVideoPlayHandler: VideoPlayHandler() {
    private var video: VideoPlaylist? = null
    private var currentItem: VideoItem2? = null
    override fun setVideo(video: VideoPlaylist) {
        this.video = video
        var page = video.currentPage
        // replay is cleared here, so it forces page 0 for this one call only.
        if (video.replay) {
            BLog.i(TAG,"force replay, page must be 0")
            page = 0
            video.replay = false
        }
        // If the page is rejected, the playlist stays stored but no item is switched.
        if (page < 0) {
            BLog.e(TAG,"currentPage = ${page}不能小于0")
            return
        }
        if (page >= video.pages.size) {
            BLog.e(TAG,"currentPage = ${page}不能大于pages的总长度: ${video.pages.size}")
            return
        }
        mPlayerController.getPlayerContext()?.params?.videoParams?.interactNode = null
        mPlayerController.getPlayerContext()?.params?.videoParams?.mResolveParamsArray = video.pages.toTypedArray()
        val item = VideoItem2()
        item.type = 2
        item.page = page
        onSwitchItem(item)
    }

    override fun onSwitchItem(item: VideoItem2) {
        BLog.i(TAG,"start switch videoItem")
        val vp = video ?: return
        if (item.page >= vp.pages.size) {
            BLog.e(TAG,"item.page = ${item.page}不能大于pages的总长度: ${vp.pages.size}")
            return
        }
        val lastItem = currentItem
        // The director hears of a switch only when an item was already current, not for the first
        // item.
        if (currentItem != null) {
            mVideosPlayDirector.notifyItemSwitched(lastItem!!, item, vp)
        }

        // The old page index, page number and cid are read before currentItem changes; with no
        // previous item all three are -1.
        val currentPage = lastItem?.page ?: -1
        val last = if (currentPage >= 0) vp.pages[currentPage].mPage else -1
        val lastCid = if (currentPage >= 0) vp.pages[currentPage].mCid else -1L
        currentItem = item
        vp.currentPage = item.page
        val params = vp.pages[item.page]
        mPlayerController.getPlayerContext().params.videoParams.resolveParams = params
        mPlayerController.postTask(null)
        mPlayerController.getPlayerContext().selectedIndex = item.page
        // 通知播放器分P已切换：旧/新分P序号、page 与 cid
        val msg = Message.obtain()
        msg.what = 10400
        msg.obj = arrayOf<Any>(currentPage,item.page,last,params.mPage,lastCid,params.mCid)
        mPlayerController.getHandler().sendMessage(msg)
        mVideosPlayDirector.notifyItemStarted(item, vp)
    }

    override fun canPlay(): Boolean {
        val vp = video ?: return false
        // True while a later page exists: with 3 pages, page 1 gives 1 < 2 and is true, while page
        // 2 gives false.
        return vp.currentPage < vp.pages.size - 1
    }

    override fun onPlayStateChanged(playing: Boolean) {
        val currentPage = currentItem?.page ?: 0

        val item = VideoItem2()
        // Advance one page when possible; at the last page, wrap to 0 only if playing is true,
        // otherwise do nothing.
        if (canPlay()) {
            item.page = currentPage + 1
        } else if (playing) {
            item.page = 0
        } else {
            return
        }
        item.type = VideoItem2.VIDEO_ITEM_TYPE_PAGE
        onSwitchItem(item)
    }

    override fun releaseHandler() {

    }

    override fun onVideoUpdated(video: VideoPlaylist) {
        if (this.video == null) {
            this.video = video
            return
        }
        val index = currentItem?.page?:0
        val page = this.video!!.pages[index]
        val pageCount = video.pages.size
        // Finds the current page's cid in the new list. If the cid appears more than once the last
        // match wins, and with no match the old index is kept.
        for (i in 0 until pageCount) {
            if (video.pages[i].mCid == page.mCid) {
                currentItem?.page = i
            }
        }
        this.video = video
    }

    override fun getVideo(): VideoPlaylist? = video

    override fun dispatch(): Boolean {
        // Reports the current item as ended and always returns false.
        mVideosPlayDirector.notifyItemEnded(currentItem!!, video!!)
        return false

    }

    companion object {
        const val TAG = "NormalVideoPlayHandler"
    }
}
