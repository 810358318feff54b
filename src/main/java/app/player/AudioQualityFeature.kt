/*
 * Shows and switches the audio quality choices offered by the current source. Binding to a
 * fragment subscribes to player events: an extra event with code 1003 or a media change closes the
 * popup, and each quality emission reloads the list, relabels the controller's quality view and
 * shows a two-second toast. When the player becomes ready, a ControllerFeature controller gets the
 * click callback, which builds the popup on its first use and anchors it to the bottom view.
 * Choosing a different quality in the list goes through the router and the player, and destroying
 * the view closes the popup and toast and drops every subscription.
 */
package app.player

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.bilibili.lib.router.Router
import com.bilibili.multitypeplayer.api.audio.AudioQuality
import com.bilibili.multitypeplayer.player.audio.AudioPlayer
import com.bilibili.multitypeplayer.player.audio.AudioSource
import com.bilibili.multitypeplayer.player.audio.PlayerControl.PlayerStates
import com.bilibili.multitypeplayer.player.audio.features.controller.ControllerFeature
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.subscriptions.CompositeSubscription
import tv.danmaku.biliplayer.features.toast2.PlayerToast
import tv.danmaku.biliplayer.features.toast2.PlayerToastFactory

/**
 * Handles quality list UI and quality switching events for audio.
 */
class AudioQualityFeature : BaseAudioAdapter() {
    companion object {
        /**
         * Lets through only extra events whose code is 1003, so other extra events leave the popup
         * open.
         */
        private object ToastCodeFilter : Func1<Pair<Int, Array<out Any?>>, Boolean> {
            override fun call(input: Pair<Int, Array<out Any?>>): Boolean = input.first == 1003
        }
    }

    private var qualityText: TextView? = null
    private var anchorView: View? = null
    private var popupWindow: PopupWindow? = null
    private var qualityList: RecyclerView? = null
    private var qualityAdapter: QualityAdapter? = null
    private val subscriptions = CompositeSubscription()
    /**
     * Holds the quality subscription, kept apart from the event subscriptions. Both sets are
     * cleared in onViewDestroyed.
     */
    private var lateSubscriptions = CompositeSubscription()
    /**
     * Sorted by descending type in updateQualities. It backs both findQuality and the adapter
     * rows, so reloading it changes what the open list shows after the next notifyDataSetChanged.
     */
    private val qualities = arrayListOf<AudioQuality>()
    /**
     * Starts at -1, so no row is marked selected until QualityTextUpdater runs. That runner only
     * runs when a quality view is attached.
     */
    private var currentType: Int = -1
    private var toast: PlayerToast? = null
    /**
     * Posts the dismiss event only if a toast is still held, then forgets it. Running it again
     * does nothing.
     */
    private val hideToastRunnable = object : Runnable {
        override fun run() {
            toast?.let { postEvent("AudioBaseEventToastDismiss", it) }
            toast = null
        }
    }
    private val playerListener = object : ControllerFeature.QualityCallback {
        override fun onQualityViewAttached(view: TextView?) {
            qualityText = view
        }

        // A click replaces both the label view and the anchor before showing, so the popup always
        // anchors to the latest bottom view.
        override fun onQualityClick(actionView: TextView, bottomView: View) {
            qualityText = actionView
            anchorView = bottomView
            showPopup()
        }
    }
    /**
     * Focus is dropped when the popup closes. anchorPopup sets it back to true before the next
     * show.
     */
    private val dismissListener = PopupWindow.OnDismissListener { popupWindow?.isFocusable = false }

    override fun bindFragment(fragment: Fragment, player: AudioPlayer, finder: ControllerViewFinder?) {
        super.bindFragment(fragment, player, finder)
        bindPlayerEvents()
        bindSourceChanges()
    }

    private fun bindPlayerEvents() {
        subscriptions.addAll(
            player.getExtraEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(ToastCodeFilter)
                .subscribe(object : Action1<Pair<Int, Array<Any?>>> {
                    override fun call(t: Pair<Int, Array<Any?>>) {
                        popupWindow?.takeIf { it.isShowing }?.dismiss()
                    }
                }),
            player.getMediaChangeObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Action1<AudioSource> {
                    override fun call(t: AudioSource) {
                        popupWindow?.takeIf { it.isShowing }?.dismiss()
                    }
                })
        )
    }

    private fun bindSourceChanges() {
        // A null emission only closes the popup. A non-null one reloads the list first, because
        // findQuality and updateQualityText read the sorted list.
        lateSubscriptions.add(
            player.qualityObservable.subscribe(object : Action1<AudioSource?> {
                override fun call(source: AudioSource?) {
                    popupWindow?.dismiss()
                    source?.let {
                        updateQualities(it)
                        updateQualityText(it)
                        // A missing url response falls back to type 1. If no loaded quality has
                        // that type, quality is null and the toast text uses the string form of a
                        // null description.
                        val quality = findQuality(it.urlResponse?.urlType ?: 1)
                        // Adds the bitrate in parentheses only when one is given. For example,
                        // desc "HQ" with bps "192K" gives "HQ(192K)", and an empty bps gives just
                        // "HQ".
                        val bps = if (TextUtils.isEmpty(quality?.bps)) "" else "(${quality?.bps})"
                        toast = PlayerToastFactory.createLeftToast("已成功切换至${quality?.desc}$bps")
                        postEvent("AudioBaseEventToastShow", toast!!)
                        // Hides this toast after 2000 ms through hideToastRunnable, which also
                        // clears the field.
                        postDelayed(hideToastRunnable, 2000)
                    }
                }
            }))
    }

    override fun onPlayerReady() {
        val source = player.currentMedia
        if (source != null) {
            val feature = getController()
            // The callback is wired only when the controller is a ControllerFeature and the source
            // already has a url response. Otherwise clicks never reach showPopup and the label is
            // not set.
            if (feature is ControllerFeature && source.urlResponse != null) {
                feature.setQualityCallback(playerListener)
                updateQualities(source)
                updateQualityText(source)
            }
        }
        super.onPlayerReady()
    }

    private fun updateQualities(source: AudioSource) {
        val list = source.urlResponse?.qualities
        if (list != null) {
            qualities.clear()
            qualities.addAll(list)
            qualities.sortWith(QualityComparator())
        }
    }

    private fun showPopup() {
        val activity = activity ?: return
        val state = player.playerState
        // Opens the popup only while the player is outside the prepared, idle, error and stopped
        // states, so a click in those states does nothing.
        if (state != PlayerStates.preparedState && state != PlayerStates.idleState &&
            state != PlayerStates.errorState && state != PlayerStates.stoppedState) {
            // Inflation, the adapter and the popup are set up once. The popup event is posted only
            // on this first build, and later calls just refresh the rows and reposition.
            if (qualityList == null) {
                val view = LayoutInflater.from(appContext)
                    .inflate(AudioResources.layout.music_layout_audio_quality_list, null, false)
                val recycler = view.findViewById<RecyclerView>(AudioResources.id.recycler)
                qualityList = recycler
                val manager: RecyclerView.LayoutManager = LinearLayoutManager(appContext, LinearLayoutManager.VERTICAL, false)
                recycler.layoutManager = manager
                qualityAdapter = QualityAdapter()
                recycler.adapter = qualityAdapter
                // The new list view becomes the content only if no popup exists yet.
                if (popupWindow == null) {
                    popupWindow = PopupWindowHelper.createPopup(activity, view).apply {
                        setOnDismissListener(dismissListener)
                    }
                }
                postEvent("AudioBaseEventPopupWindow")
            }
            qualityAdapter?.notifyDataSetChanged()
            repositionPopup()
        }
    }

    fun repositionPopup() {
        val popup = popupWindow
        val anchor = anchorView
        // Does nothing until both a popup and an anchor exist. The anchor comes only from
        // onQualityClick.
        if (popup != null && anchor != null) {
            PopupWindowHelper.anchorPopup(popup, anchor)
        }
    }

    private fun updateQualityText(source: AudioSource) {
        // Without an attached view the label is skipped, and currentType is also left unchanged
        // because QualityTextUpdater sets it.
        if (qualityText == null) return
        val quality = findQuality(source.urlResponse?.urlType ?: 1)
        // Posting to the label view defers both the text change and the currentType update to that
        // view's message queue.
        qualityText?.post(QualityTextUpdater(quality, this, source))
    }

    /**
     * Linear scan that returns the first item of the given type, or null when the list is empty or
     * has no match.
     */
    private fun findQuality(type: Int): AudioQuality? {
        for (item in qualities) {
            if (item.type == type) {
                return item
            }
        }
        return null
    }

    override fun onViewDestroyed() {
        val popup = popupWindow
        if (popup != null && popup.isShowing) {
            popup.dismiss()
        }
        // Posted rather than run directly, so the toast dismiss event goes out through the same
        // path as the delayed hide.
        post(hideToastRunnable)
        subscriptions.clear()
        lateSubscriptions.clear()
        super.onViewDestroyed()
    }

    private inner class QualityAdapter : RecyclerView.Adapter<QualityViewHolder>() {
        override fun getItemCount(): Int = qualities.size

        override fun onBindViewHolder(holder: QualityViewHolder, position: Int) {
            val view = holder.itemView as TextView
            val item = qualities[position]
            val bps = if (TextUtils.isEmpty(item.bps)) "" else "(${item.bps})"
            view.text = "${item.desc}$bps"
            // Marks the row whose type matches the quality last applied to the label.
            view.isSelected = item.type == currentType
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QualityViewHolder {
            val view = LayoutInflater.from(appContext)
                .inflate(AudioResources.layout.music_item_audio_quality, parent, false)
            val holder = QualityViewHolder(view)
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // An adapter position of -1 means the holder is not bound to an item right
                    // now, so the click is ignored.
                    val position = holder.adapterPosition
                    if (position == -1) return
                    // A switch starts only when the choice differs from the current type and the
                    // player is not in the prepared state. Otherwise the popup just closes.
                    if (qualities[position].type != currentType &&
                        player.playerState != PlayerStates.preparedState) {
                        val args = EventArgs.getObject<Any>(0, qualities[position]) as AudioQuality
                        val extras = Bundle()
                        extras.putParcelable("quality_key", args)
                        // The chosen quality goes out as a parcelable under "quality_key" through
                        // the router action before the player is told to change quality.
                        Router.global().withContext(appContext).withExtras(extras).open("action://multitype-player/quality/change")
                        player.changeQuality()
                        onPause()
                        popupWindow?.dismiss()
                    } else {
                        popupWindow?.dismiss()
                        onPause()
                    }
                }
            })
            return holder
        }
    }

    private class QualityViewHolder(root: View) : RecyclerView.ViewHolder(root)

    private class QualityTextUpdater(
        private val quality: AudioQuality?,
        private val owner: AudioQualityFeature,
        private val source: AudioSource
    ) : Runnable {
        override fun run() {
            // A null quality leaves both the label and currentType as they were.
            quality?.let { item ->
                owner.currentType = item.type
                owner.qualityText?.text = item.desc.toString()
            }
        }
    }

    private class QualityComparator : Comparator<AudioQuality> {
        override fun compare(o1: AudioQuality, o2: AudioQuality): Int {
            // Arguments are swapped, so the sort runs in descending order of type. For example,
            // types 1, 3 and 2 sort to 3, 2 and 1.
            return compareValues(o2.type, o1.type)
        }
    }
}
