/*
 * Keeps one danmaku view for the whole process and puts it in at most one parent at a time,
 * tracked by the parent's view id. loadAndShow fetches lines from the service, while show takes
 * them directly. Both first reset the previous overlay, record the parent id, then build a
 * DanmakuDataSource, add the view to the parent and prepare it. reset cancels any pending request,
 * releases the view and detaches it. pause, resume and isRunning forward to the view.
 */
package app.player

import android.graphics.Canvas
import android.text.TextUtils
import android.view.ViewGroup
import com.alibaba.fastjson.JSON
import com.bilibili.base.AppHolder
import com.bilibili.okretro.OkRetroGeneralCallback
import com.bilibili.okretro.ServiceFactory
import com.bilibili.pegasus.api.PegasusApiService

/**
 * 弹幕覆盖层管理
 */
object DanmakuOverlayManager {

    private val danmakuView: DanmakuView?
    private var pendingCall: ApiCall<String>? = null
    /**
     * This is set only once data is ready, while containerId is set as soon as a load starts. As a
     * result, isAttached is already true while a request is still pending.
     */
    private var container: ViewGroup? = null

    init {
        danmakuView = DanmakuView(AppHolder.getApplication())
        danmakuView?.setLayoutParams(ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * Restarts the view on start and seeks back to 0 on reset. The draw hooks go to
     * DanmakuCallbackDefaults.
     */
    private var viewCallback: DanmakuHandler.DanmakuCallback? = object : DanmakuHandler.DanmakuCallback {
        override fun onStart() {
            danmakuView?.start()
        }

        override fun onReset() {
            danmakuView?.seekTo(0)
        }

        override fun onDanmakuShown(danmakuItem: DanmakuItem?) {

        }

        override fun onLineChanged(danmakuLine: DanmakuLine?) {
        }

        override fun onDrawTyped(i: Int, canvas: Canvas?, i2: Long) {
            DanmakuCallbackDefaults.drawTyped(this, i, canvas, i2)
        }

        override fun onDraw(canvas: Canvas?, i: Long) {
            DanmakuCallbackDefaults.draw(this, canvas, i)
        }

        override fun onDrawLayer(i: Int, canvas: Canvas?, i2: Long) {
            DanmakuCallbackDefaults.drawLayer(this, i, canvas, i2)
        }
    }

    /**
     * -1 means no parent. Only ids are compared, so a different ViewGroup with the same id counts
     * as attached.
     */
    private var containerId = -1

    @JvmStatic
    fun isAttached(parent: ViewGroup?): Boolean {
        return parent != null && containerId != -1 && containerId == parent.id
    }

    @JvmStatic
    fun loadAndShow(id: Long, parent: ViewGroup?) {
        // Returns early when this parent already holds the overlay or is loading it, so repeated
        // calls do not restart it.
        if (parent == null || isAttached(parent)) return
        reset()
        containerId = parent.id
        // The call is stored before it is enqueued so that reset can cancel it. The local copy
        // lets the callback tell whether it is still the current request.
        pendingCall = ServiceFactory.create(PegasusApiService::class.java).getRedisDanmakus(id)
        val call = pendingCall
        call?.enqueue(object : OkRetroGeneralCallback<String>() {
            override fun onSuccess(s: String?) {
                if (TextUtils.isEmpty(s)) onError(null)
                try {
                    val danmakuArr = JSON.parseObject(s).getJSONArray("data")
                    // An empty array returns without adding the view, and containerId stays set.
                    if (ListUtils.isListEmpty(danmakuArr)) return
                    val source = DanmakuDataSource(danmakuArr)
                    // The container is assigned just before addView, so reset removes the view
                    // from the parent it was actually added to.
                    container = parent
                    container?.addView(danmakuView)
                    danmakuView?.prepare(source, source.getDanmakuContext())
                    danmakuView?.setCallback(viewCallback)
                } catch (e: Exception) {
                    onError(null)
                }

            }

            override fun isCancel(): Boolean {
                // The request counts as cancelled once the parent has no context or is less than
                // half visible. Shared state is cleared only if this call is still the pending
                // one, so an older callback cannot clear a newer load.
                val cancelled = parent.context == null || !AutoPlayHelper.isMostlyVisible(parent)
                if (cancelled && pendingCall === call) {
                    pendingCall = null
                    containerId = -1
                }
                return cancelled
            }

            override fun onError(t: Throwable?) {
                reset()
            }
        })
    }


    @JvmStatic
    fun show(datas: List<String>, parent: ViewGroup?) {
        if (parent == null || isAttached(parent)) return
        reset()
        containerId = parent.id
        try {
            // Converts the list to JSON text and back to get the JSONArray that DanmakuDataSource
            // takes.
            val arr = JSON.parseArray(JSON.toJSONString(datas))
            if (arr == null || arr.size <= 0) return
            val source = DanmakuDataSource(arr)
            container = parent
            container?.addView(danmakuView)
            danmakuView?.prepare(source, source.getDanmakuContext())
            danmakuView?.setCallback(viewCallback)
        } catch (e: Exception) {
            // A parse failure undoes the id recorded above and any partial attach.
            reset()
        }

    }

    @JvmStatic
    fun reset() {
        // The pending request is cancelled before the view is released and detached. The id is
        // cleared last, after which isAttached is false for every parent.
        pendingCall?.cancel()
        pendingCall = null

        danmakuView?.setCallback(null)
        danmakuView?.release()

        container?.removeView(danmakuView)
        container = null

        containerId = -1
    }


    @JvmStatic
    fun pause() {
        danmakuView?.pause()
    }

    @JvmStatic
    fun resume() {
        danmakuView?.resume()
    }

    @JvmStatic
    fun isRunning(): Boolean {
        return danmakuView!!.isRunning
    }

}
