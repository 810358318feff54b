/*
 * Shows a full-screen "not supported" overlay on the audio player when the player reports extra
 * event code 1001, and suspends playback while it is up. Binding to a fragment subscribes to the
 * player's extra events and media-change events on the main thread. The overlay is created the
 * first time it is needed and is hidden again whenever the media changes.
 */
package app.player

import android.support.v4.app.Fragment
import com.bilibili.multitypeplayer.player.audio.AudioPlayer
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.subscriptions.CompositeSubscription

class NotSupportedFeature : BaseAudioAdapter() {
    private var notSupportedView: NotSupportedView? = null
    private var subscriptions = CompositeSubscription()

    override fun bindFragment(
        fragment: Fragment,
        player: AudioPlayer,
        viewFinder: ControllerViewFinder?
    ) {
        super.bindFragment(fragment, player, viewFinder)

        subscribeEvents()
    }

    private fun subscribeEvents() {
        // The first element of each event pair is cast to Number, so a non-numeric code throws
        // ClassCastException; codes other than 1001 are ignored.
        val extraSub = player.getExtraEvents()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Action1 { event ->
                val e = event.first as Number
                when (e.toInt()) {
                    1001 -> {
                        showNotSupportedView()
                    }
                }
            })
        val mediaChangeSub = player.mediaChangeObservable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Action1 { notSupportedView?.hide() })
        // Both subscriptions are cleared together in onViewDestroyed.
        subscriptions.addAll(extraSub, mediaChangeSub)
    }

    private fun showNotSupportedView() {
        if (notSupportedView == null) {
            createNotSupportedView()
        }
        // Playback is suspended even if the overlay could not be created, because the safe call
        // below skips show while the view is still null.
        player.suspendPlayback()
        notSupportedView?.show()
    }

    private fun createNotSupportedView() {
        val context = appContext
        if (context == null || controllerView == null) {
            return
        }
        val parent = controllerView?.getControllerContainer()
        notSupportedView = NotSupportedView.create(context)
            .setListener(object : NotSupportedView.OnBackListener {
                override fun onBack() {
                    val act = activity
                    act?.onBackPressed()
                }
            })
        notSupportedView?.hide()
        // Both -1 values are ViewGroup.LayoutParams.MATCH_PARENT, so the overlay covers the
        // controller container; it starts hidden until showNotSupportedView shows it.
        parent!!.addView(notSupportedView, -1, -1)
    }

    public override fun onViewDestroyed() {
        subscriptions.clear()
        super.onViewDestroyed()
    }
}
