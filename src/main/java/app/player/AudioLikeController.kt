/*
 * Keeps a liked flag for the current audio item and supplies it to the landscape controller's like
 * button. The flag is refreshed from the player's media-change stream and from
 * MediaObserverManager notifications matched by media id. When a code 1003 event reports
 * LANDSCAPE, PlayerControlCallback is installed on the ControllerFeature so it can read the flag
 * and post event 1006. The subscriptions and the observer registration are released in
 * onViewDestroyed.
 */
package app.player

import android.os.Bundle
import android.support.v4.app.Fragment
import com.bilibili.multitypeplayer.player.BooleanExtras
import com.bilibili.multitypeplayer.player.audio.AudioPlayer
import com.bilibili.multitypeplayer.player.audio.AudioScreenMode
import com.bilibili.multitypeplayer.player.audio.AudioSource
import com.bilibili.multitypeplayer.player.audio.features.controller.ControllerFeature
import com.bilibili.multitypeplayer.utils.MediaObserverManager
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.subscriptions.CompositeSubscription

class AudioLikeController : BaseAudioAdapter(), MediaObserverManager.MediaObserver {

    private var liked = false
    private val subscriptions = CompositeSubscription()
    private val playerCallback = PlayerControlCallback()

    override fun bindFragment(fragment: Fragment, player: AudioPlayer, viewFinder: ControllerViewFinder?) {
        super.bindFragment(fragment, player, viewFinder)
        subscribeEvents()
    }

    private fun subscribeEvents() {
        val screenModeSubscription = player.getExtraEvents().observeOn(AndroidSchedulers.mainThread())
                .filter(EventCode1003Filter)
                .subscribe {
                    // The callback is installed only when the first argument is LANDSCAPE and
                    // getController() is a ControllerFeature; other modes leave any earlier
                    // callback in place.
                    if (it.second.isNotEmpty() && it.second[0] is AudioScreenMode) {
                        val mode = it.second[0] as AudioScreenMode
                        val feature = getController()
                        if (mode == AudioScreenMode.LANDSCAPE && feature is ControllerFeature) {
                            (feature as ControllerFeature).setLikeCallback(playerCallback)
                        }
                    }
                }

        val likeSubscription = player.mediaChangeObservable.observeOn(
                AndroidSchedulers.mainThread()).subscribe { it -> liked = it!!.isLiked }
        subscriptions.addAll(screenModeSubscription, likeSubscription)
    }

    override fun onActivityCreate(args: Bundle?) {
        MediaObserverManager.INSTANCE.registerObserver(this)
        super.onActivityCreate(args)
    }

    override fun onChange(key: Int, id: Long, vararg controllerData: Any) {
        when (key) {
            1 -> {
                // Only key 1 is handled; its first extra is read as a boolean.
                val likedValue = BooleanExtras.getBooleanExtra(0, *controllerData)
                val ms = getCurrentSource()
                // The value is applied only for the current media's id. With no current media
                // the id compares as -1.
                if ((ms?.id ?: -1L) == id) {
                    liked = likedValue
                }
            }
        }
    }

    private fun getCurrentSource(): AudioSource? {
        return player.currentMedia
    }

    override fun onViewDestroyed() {
        subscriptions.clear()
        MediaObserverManager.INSTANCE.unregisterObserver(this)
        super.onViewDestroyed()
    }

    private inner class PlayerControlCallback : ControllerFeature.LikeCallback {
        override val isLiked: Boolean
            get() = liked

        override fun onLikeClick() {
            // The flag is not changed here; it updates only when a notification or media change
            // arrives.
            player.postEvent(1006, true)
        }
    }

    private object EventCode1003Filter : Func1<Pair<Int, Array<out Any?>>, Boolean> {
        override fun call(t: Pair<Int, Array<out Any?>>): Boolean {
            return t.first == 1003
        }
    }
}
