/*
 * Loads the sub-areas under a parent area through LiveApiClient and hands them to a SubTagView. A
 * single callback instance serves every request. The callback reads the view on each use, so once
 * detachView clears it, results and errors no longer reach any view. A parentId of 0 never reaches
 * the network.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.tag

import app.player.LiveLog
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaNewArea
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.okretro.ApiCallback
import tv.danmaku.android.log.BLog

internal class AllSubTagPresenter(private var view: SubTagView?) : LogTagProvider {

    companion object {}

    override val logTag: String
        get() = "LiveAllSubTagPresenter"

    /**
     * Shared by every loadSubTags call; it holds no per-request state.
     */
    private val dataCallback = object : ApiCallback<List<NorraRiaNewArea.SubArea>>() {
        override fun isCancel(): Boolean {
            // Returns true once the view has been detached; otherwise it returns whatever the
            // view's hasMore() reports.
            return view?.hasMore() ?: true
        }

        override fun onDataSuccess(norraRiaV3FeedLists: List<NorraRiaNewArea.SubArea>?) {
            val logger = LiveLog
            val tag = this@AllSubTagPresenter.logTag
            if (logger.isForceLog()) {
                val message = try {
                    "onDataSuccess"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.d(tag, message ?: "")
            } else if (logger.isLevelEnabled(4) && logger.isLevelEnabled(3)) {
                val message = try {
                    "onDataSuccess"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i(tag, message ?: "")
            }
            // A null list is ignored, while an empty list is still passed to the view.
            norraRiaV3FeedLists?.let { view?.showSubTags(it) }
        }

        override fun onError(throwable: Throwable) {
            val logger = LiveLog
            val tag = this@AllSubTagPresenter.logTag
            if (logger.isForceLog()) {
                val message = try {
                    "onError"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.d(tag, message ?: "", throwable)
            } else if (logger.isLevelEnabled(4) && logger.isLevelEnabled(3)) {
                val message = try {
                    "onError"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                // Same level rule as the success log, but the throwable is attached to the line.
                BLog.i(tag, message ?: "", throwable)
            }
            // On any failure, the view is asked to refresh rather than shown an error.
            view?.refresh()
        }
    }

    fun loadSubTags(parentId: Long) {
        // With parentId 0, only an info line at level 3 is logged and no request is sent.
        if (parentId == 0L) {
            val logger = LiveLog
            val tag = logTag
            if (logger.isLevelEnabled(3)) {
                val message = try {
                    "loadCategoryData parentId == 0 return"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i(tag, message ?: "")
            }
            return
        }

        LiveApiClient.getInstance().getAreaListByParentId(parentId, 1, dataCallback)
    }

    fun detachView() {
        // After this call, the callback's null checks drop any response that arrives later.
        view = null
    }
}
