/*
 * Fetches operation materials for the current video, publishes them to the activity's view model,
 * and turns a selected material into player events. When the view is created and on each
 * page-switch event, it requests materials by aid and cid, cancelling any pending request, and
 * stores at most two usable items in the materials LiveData, or null on failure. It observes the
 * selected-material LiveData: a non-null value posts a web-url event and a click report, then a
 * ClearMaterialTask resets the selection. When the controllers show, it reports the listed ids.
 * Release marks the adapter, cancels the call and stops observing.
 */
package tv.danmaku.biliplayer.features.operation

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import app.player.ApiCall
import app.player.EventHub
import app.player.PlayerContext2
import com.bilibili.okretro.ApiCallback
import com.bilibili.okretro.GeneralResponse
import com.bilibili.okretro.ServiceFactory
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter
import tv.danmaku.biliplayer.basic.context.ResolveResourceParams
import tv.danmaku.biliplayer.features.report.NeuronsEvents
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideo
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel

class ContentOperationAdapter(playerController: PlayerContext2) : PlayerAdapter(playerController), Observer<PlayerUgcVideo.OperationMaterialData>, EventHub.EventListener {
    /**
     * The in-flight request; it is replaced on every new request and cancelled before that and on
     * release.
     */
    private var lastBiliCall: ApiCall<GeneralResponse<MutableList<PlayerUgcVideo.OperationMaterialData>?>>? = null
    /**
     * Set only in onRelease; once true, the request callback reports itself as cancelled.
     */
    private var isRelease: Boolean = false

    override fun onAttached() {
        super.onAttached()
        // Registered on attach, so each page switch triggers a new request for the new page.
        registerEvent(this, "DemandPlayerEventOnSwitchPage")
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.playerParams?.let {
            requestOperationMaterial(it.videoParams.resolveParams.mAvid, it.videoParams.resolveParams.mCid)
        }
        (activity as? FragmentActivity)?.let {
            PlayerUgcVideoViewModel.getViewModel(it)?.material?.observe(it, this)
        }
    }

    override fun onEvent(event: String?, vararg args: Any) {
        if ("DemandPlayerEventOnSwitchPage" == event) {
            // A fresh request needs a ResolveResourceParams in the second argument; without one
            // the list is still cleared below.
            if (args.size >= 2 && args[1] is ResolveResourceParams) {
                val params = args[1] as ResolveResourceParams
                requestOperationMaterial(params.mAvid, params.mCid)
            }
            (activity as? FragmentActivity)?.let {
                // The list is cleared right after the request is enqueued, so the old page's
                // materials vanish until the new response arrives.
                PlayerUgcVideoViewModel.getViewModel(it)?.materials?.value = null
            }
        }
    }

    private fun requestOperationMaterial(aid: Long, cid: Long) {
        // Only the latest request is kept, so an earlier page's call is cancelled before its
        // replacement.
        if (lastBiliCall != null) {
            lastBiliCall?.cancel()
        }
        lastBiliCall = ServiceFactory.create(OperationMaterialApi::class.java).viewMaterial(aid, cid)
        lastBiliCall?.enqueue(object : ApiCallback<MutableList<PlayerUgcVideo.OperationMaterialData>?>() {
            override fun isCanceled(): Boolean {
                // True when there is no activity, the activity is finishing or the adapter has
                // been released.
                return if (activity == null || (activity?.isFinishing == true || isRelease)) true else false
            }

            override fun onSuccess(data: MutableList<PlayerUgcVideo.OperationMaterialData>?) {
                val activity = activity
                // A null body or no FragmentActivity clears the list; otherwise the filtered list,
                // possibly empty, is stored.
                if (data == null || activity == null || activity !is FragmentActivity) {
                    PlayerUgcVideoViewModel.getViewModel(activity)?.materials?.value = null
                } else {
                    PlayerUgcVideoViewModel.getViewModel(activity)?.materials?.value = filterData(data)
                }
            }

            override fun onError(t: Throwable?) {
                val activity = activity
                if (activity == null || activity !is FragmentActivity) {
                    return
                }
                PlayerUgcVideoViewModel.getViewModel(activity)?.materials?.value = null
            }
        })
    }

    /**
     * Returns null for null or empty input; otherwise it keeps items with a non-empty name and url
     * in order and stops after two, e.g. [no name, A, B, C] gives [A, B], and all-invalid input
     * gives an empty list.
     */
    private fun filterData(data: MutableList<PlayerUgcVideo.OperationMaterialData>?): MutableList<PlayerUgcVideo.OperationMaterialData>? {
        if (data == null || data.isEmpty()) {
            return null
        }
        var examinedCount = 0
        val filteredList = ArrayList<PlayerUgcVideo.OperationMaterialData>()
        for (item in data) {
            if (item.name == null || item.name?.isEmpty() == true) {
                continue
            }
            if (item.url == null || item.url?.isEmpty() == true) {
                continue
            }
            filteredList.add(item)
            // Counts accepted items only, so skipped entries don't use up the limit of two.
            examinedCount++
            if (examinedCount >= 2) {
                break
            }
        }
        return filteredList
    }

    override fun onRelease() {
        super.onRelease()
        // Set before cancelling, so a callback that still runs sees itself as cancelled.
        isRelease = true
        lastBiliCall?.cancel()
        (activity as? FragmentActivity)?.let {
            // Only the selected-material LiveData is observed here, so only that observer is
            // removed.
            PlayerUgcVideoViewModel.getViewModel(it)?.material?.removeObserver(this)
        }
    }

    /**
     * Null values, including the one ClearMaterialTask writes, are ignored.
     */
    override fun onChanged(data: PlayerUgcVideo.OperationMaterialData?) {
        data?.let {
            postEvent("DemandPlayerEventWebUrl", it.url)
            // The click report carries the material id under "operational_id".
            postEvent("BasePlayerEventNeuronsReportEvent", NeuronsEvents.NeuronsEvent("player.player.activity.click.player"), "operational_id", it.id)
            (activity as? FragmentActivity)?.let {
                // The reset runs on a later handler turn instead of inside this callback; without
                // a handler the selection stays set.
                handler?.post(ClearMaterialTask(it))
            }
        }
    }

    override fun onMediaControllersShow() {
        super.onMediaControllersShow()
        (activity as? FragmentActivity)?.let {
            val materials = PlayerUgcVideoViewModel.getViewModel(it)?.materials?.value
            if (materials != null && materials.isNotEmpty()) {
                var ids = ""
                for (item in materials) {
                    ids += "${item.id},"
                }
                // trim removes whitespace only, so ids 5 and 9 are reported as "5,9,".
                ids = ids.trim()
                postEvent("BasePlayerEventNeuronsReportEvent", NeuronsEvents.NeuronsEvent("player.player.activity.show.player"), "operational_id", ids)
            }
        }
    }
}
