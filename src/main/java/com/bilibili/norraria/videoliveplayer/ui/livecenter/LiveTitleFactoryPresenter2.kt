/*
 * Serves the title factory screen by sending title detail, material and combine requests to
 * LiveApiClient and passing each success or error to the attached LiveTitleFactoryView. Every
 * result reaches the view through the nullable listener, so once release() clears it, responses
 * that arrive later are dropped without effect. Click reporting goes straight to EventReporter and
 * does not involve any network callback.
 */
package com.bilibili.norraria.videoliveplayer.ui.livecenter

import android.text.TextUtils
import app.player.Tagged
import app.player.ToastHelper
import com.bilibili.api.BiliApiException
import com.bilibili.base.BiliContext
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTitleCombineResult
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaTitleMaterial
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUserTitleDetailData
import com.bilibili.norraria.videoliveplayer.report.EventReporter
import com.bilibili.norraria.videoliveplayer.report.ReporterMap
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import com.bilibili.okretro.ApiCallback

class LiveTitleFactoryPresenter2(listener: LiveTitleFactoryView?) : Tagged,
        LiveTitleFactoryPresenter {

    /**
     * Anyone can read this, but only this class can clear it, through release(); while it is null,
     * no view receives results.
     */
    var listener: LiveTitleFactoryView? = listener
        private set

    companion object {
        private const val TAG = "LiveTitleFactoryPresenter"
    }

    override val tag: String get() = TAG

    /**
     * Call this when the view goes away so that pending API callbacks stop reaching it.
     */
    override fun release() {
        listener = null
    }

    override fun loadTitleDetail(titleId: String) {
        LiveApiClient.getInstance().getTitleDetail(titleId, object : ApiCallback<NorraRiaUserTitleDetailData>() {
            override fun onSuccess(data: NorraRiaUserTitleDetailData?) {
                listener?.onTitleDetailLoaded(data)
            }

            override fun onError(t: Throwable) {
                listener?.onTitleDetailLoadError(t)
            }
        })
    }

    override fun loadMaterials(tid: Long) {
        LiveApiClient.getInstance().getTitleMaterials(tid, object : ApiCallback<List<NorraRiaTitleMaterial>>() {
            override fun onSuccess(data: List<NorraRiaTitleMaterial>?) {
                listener?.onMaterialsLoaded(data)
            }

            override fun onError(t: Throwable) {
                listener?.onMaterialsLoadError(t)
            }

        })
    }

    override fun reportClick(eventId: String, titleId: String) {
        val params = ReporterMap()
        // An empty titleId sends the event with no title_id param rather than with a blank one.
        if (!TextUtils.isEmpty(titleId)) {
            params.addParams("title_id", titleId)
        }
        // Built with the immediately flag set, carrying eventId and the optional title_id params.
        EventReporter.report(LiveClickEventTask.Builder()
                .setImmediately(true)
                .setEventId(eventId)
                .setParams(params)
                .build())
    }

    override fun combineTitles(titleId: Int, materialId: Int, stuffNum: String) {
        LiveApiClient.getInstance().combineTitle(titleId, materialId, stuffNum, object : ApiCallback<NorraRiaTitleCombineResult>() {
            override fun onSuccess(result: NorraRiaTitleCombineResult?) {
                listener?.onCombineSuccess(result)
            }

            override fun onError(t: Throwable) {
                // The view is told first, then the throwable's message is shown as a short toast
                // on the application context, whatever the error type.
                listener?.onCombineError(t)
                if (t is BiliApiException) {
                    ToastHelper.showShort(BiliContext.getApplication(), t.message)
                } else {
                    ToastHelper.showShort(BiliContext.getApplication(), t.message)
                }
            }

        })
    }
}
