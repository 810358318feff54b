/*
 * Shows the cover of the current audio item: it loads the cover image into the avatar view and a
 * blurred copy into the background, and it reacts to player state and info events. bindFragment
 * subscribes to three player streams on the main thread and keeps them in one
 * CompositeSubscription, which onViewDestroyed clears. onViewCreated looks up the views, and every
 * access to them is null-safe, so events that arrive before the views exist skip the view updates.
 * When the controller changes, the avatar layout switches between default and large sizes.
 */
package app.player

import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.bilibili.lib.image.ImageLoader
import com.bilibili.multitypeplayer.player.audio.AudioPlayer
import com.bilibili.multitypeplayer.player.audio.AudioSource
import com.bilibili.multitypeplayer.player.audio.PlayerControl
import com.bilibili.multitypeplayer.player.audio.PlayerError
import com.bilibili.multitypeplayer.player.audio.PlayerEvents
import com.bilibili.multitypeplayer.player.audio.features.controller.AudioCircleAvatarView
import com.bilibili.multitypeplayer.player.audio.features.controller.AudioController
import com.bilibili.multitypeplayer.player.audio.features.controller.VerticalAudioController
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import kotlin.Pair
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.subscriptions.CompositeSubscription

class AudioCoverPresenter : BaseAudioAdapter() {

    /**
     * Found in onViewCreated; shown when a playing or paused state arrives or a cover starts
     * loading, and made invisible on error or idle states.
     */
    private var bufferingView: View? = null
    private var coverView: SimpleDraweeView? = null
    private var backgroundView: SimpleDraweeView? = null
    private var avatarLayout: AudioCircleAvatarView? = null
    private val subscriptions = CompositeSubscription()

    /**
     * Lets through only state events whose first argument equals the playing or paused state.
     */
    private object PlayStateFilter : Func1<Pair<Int, Array<out Any>>, Boolean> {
        // The pair's second value is the event's argument array, spread into the helper as
        // varargs.
        override fun call(pair: Pair<Int, Array<out Any>>): Boolean {
            val state = EventArgs.getInt(0, *pair.second)
            return state == PlayerControl.PlayerStates.playingState || state == PlayerControl.PlayerStates.pausedState
        }
    }

    override fun bindFragment(fragment: Fragment, player: AudioPlayer, viewFinder: ControllerViewFinder?) {
        super.bindFragment(fragment, player, viewFinder)
        // sample emits the latest media source only when a playing- or paused-state event arrives and a new
        // source came since the last sample. Sources in between are dropped.
        val mediaSubscription = player.getMediaChangeObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .sample(player.getPlayerStateObservable()
                        .filter(PlayStateFilter))
                .subscribe { source: AudioSource ->
                    bufferingView?.visibility = View.VISIBLE
                    val imageLoader: ImageLoader = ImageLoader.getInstance()
                    imageLoader.loadImage(source.cover, coverView)
                    // The background request decodes the same cover URI and blurs it on the Fresco
                    // pipeline, with two box-blur iterations at radius 36.
                    val request: ImageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(source.cover))
                            .setPostprocessor(IterativeBoxBlurPostProcessor(2, 36))
                            .build()
                    if (backgroundView != null) {
                        // Passing the old controller lets Fresco reuse the existing controller
                        // instance instead of creating a new one on every cover change.
                        backgroundView?.controller = Fresco.newDraweeControllerBuilder().setImageRequest(request)
                                .setOldController(backgroundView?.controller).build()
                    }
                }
        val stateSubscription = player.getPlayerStateObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { pair: Pair<Int, Array<Any?>> ->
                    val state: Int = PlayerEvents.getIntArg(pair)
                    if (state == PlayerControl.PlayerStates.errorState || state == PlayerControl.PlayerStates.idleState) {
                        bufferingView?.visibility = View.INVISIBLE
                    } else if (state == PlayerControl.PlayerStates.playingState || state == PlayerControl.PlayerStates.pausedState) {
                        bufferingView?.visibility = View.VISIBLE
                    }
                    // Every state other than prepared, including playing and paused, leads to
                    // onStop.
                    if (state == PlayerControl.PlayerStates.preparedState) {
                        onDestroy()
                    } else {
                        onStop()
                    }
                }
        val infoSubscription = player.getInfoObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { e: PlayerError ->
                    if (e.what == 701) {
                        onDestroy()
                    }
                    if (e.what == 702) {
                        onStop()
                    }
                }
        // The subscriptions are registered together, so a single clear in onViewDestroyed
        // unsubscribes all three; clear, unlike unsubscribe, leaves the composite usable if
        // bindFragment runs again.
        subscriptions.addAll(mediaSubscription, stateSubscription, infoSubscription)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are resolved only once the controller view exists, so this must run after the view
        // is created and before events can update the UI.
        bufferingView = controllerView?.findView(AudioResources.IdRes2.audio_container)
        coverView = controllerView?.findView(AudioResources.IdRes2.audio_avatar) as SimpleDraweeView?
        backgroundView = controllerView?.findView(AudioResources.IdRes2.audio_background) as SimpleDraweeView?
        avatarLayout = controllerView?.findView(AudioResources.IdRes2.audio_avatar_layout) as AudioCircleAvatarView?
    }

    override fun onControllerChanged(preController: AudioController?, currentController: AudioController?) {
        super.onControllerChanged(preController, currentController)
        // A null controller is not a VerticalAudioController, so it also gets the large sizes.
        if (getController() is VerticalAudioController) {
            if (avatarLayout != null) {
                avatarLayout?.applyDefaultSizes()
            }
        } else if (avatarLayout != null) {
            avatarLayout?.applyLargeSizes()
        }
        // Size changes take effect only after a new layout pass, so one is requested whenever the
        // avatar layout exists.
        if (avatarLayout != null) {
            avatarLayout?.requestLayout()
        }
    }

    override fun onViewDestroyed() {
        subscriptions.clear()
        super.onViewDestroyed()
    }
}
