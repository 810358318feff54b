/*
 * Adapts a MultitypePlayerParamsController to the IMultiTypePlayer interface for one activity.
 * play builds the extras bundle with the injected builder, registers this host as the controller's
 * listener and starts it. Events the controller reports then flow through onEvent into a subject
 * that getExtraEvents exposes. Most other methods forward straight to the controller or map its
 * state to a Boolean.
 */
package app.player

import android.support.v4.app.FragmentActivity
import android.view.KeyEvent
import android.view.MotionEvent
import com.bilibili.multitypeplayer.api.MultitypeMedia
import com.bilibili.multitypeplayer.player.IMultiTypePlayer
import rx.Observable
import rx.subjects.BehaviorSubject
import tv.danmaku.biliplayer.api.PlayerApiWrapper
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode
import android.content.Intent

class MultitypePlayerHost(private val activity: FragmentActivity, private val bundleBuilder: IMultiTypePlayer.BundleBuilder) : IMultiTypePlayer<MultitypeMedia>, PlayerEventListener2 {

    /**
     * A BehaviorSubject replays the latest event to each new subscriber, so a subscriber that
     * arrives after an event still receives the most recent one.
     */
    private val eventSubject = BehaviorSubject.create<Pair<Int, Array<Any?>>>()
    /**
     * Created once with the host and reused across play calls; onDestroy resets it rather than
     * replacing it.
     */
    private var player: MultitypePlayerParamsController = MultitypePlayerParamsController()

    override fun resume() {
        player.resume()
    }

    override fun pause2() {
        player.pause()
    }

    /**
     * p is 1-based: p = 1 puts media.pages[0] into the bundle as page. A p of 0, or a p beyond the
     * page count, throws before the controller is touched.
     */
    override fun play(media: MultitypeMedia, p: Int) {
        val bundle = bundleBuilder.createBundle(media)
        bundle.putParcelable("video", media)
        bundle.putParcelable("page", media.pages[p - 1])
        // The listener is set before start so that events raised during start reach eventSubject.
        player.setListener(this)
        player.setExtras(bundle).setContext(activity)
        player.start()
    }

    /**
     * The controller is stopped before the listener is cleared, so events emitted while stopping
     * are still forwarded.
     */
    override fun release() {
        player.stop()
        player.setListener(null)
    }

    override fun onEvent(type: Int, vararg datas: Any) {
        // The vararg arrives as Array<out Any> and is cast to Array<Any?> to match the subject's
        // element type.
        eventSubject.onNext(Pair(type, datas as Array<Any?>))
    }

    override fun getExtraEvents(): Observable<Pair<Int, Array<Any?>>> {
        // When a subscriber falls behind, onBackpressureLatest drops all pending events but the
        // newest.
        return eventSubject.asObservable().onBackpressureLatest()
    }

    override fun getPlayerContext(): VideoInfo2? {
        return player.playbackInfo
    }

    override fun getCurrentPage(): Int {
        return player.state
    }

    override fun dispatchEvent(event: String, vararg args: Any?) {
        player.dispatchEvent(event, *args)
    }

    override fun getOption(key: String): PlayerApiWrapper? {
        return player.getService(key)
    }

    override fun isPlaying(): Boolean {
        val i = player.state
        // True for the four raw state codes -1, 0, 4 and 5, so states 4 and 5 also satisfy
        // isBuffering and isFullScreen respectively.
        return i == -1 || i == 4 || i == 5 || i == 0
    }

    override fun isCompleted(): Boolean {
        return player.isCompleted
    }

    override fun isPrepared(): Boolean {
        return player.state == 3
    }

    override fun isBuffering(): Boolean {
        return player.state == 4
    }

    override fun isFullScreen(): Boolean {
        return player.state == 5
    }

    override fun isStopped(): Boolean {
        return player.isStopped
    }

    override fun isLoading(): Boolean {
        return player.isLoading
    }

    override fun isSeeking(): Boolean {
        return player.isSeeking
    }

    override fun canPlay(): Boolean {
        return player.screenMode == PlayerScreenMode.VERTICAL_THUMB
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return player.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return player.onKeyUp(keyCode, event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return player.onTouchEvent(event)
    }

    override fun setMuted(mute: Boolean) {
        player.setMuted(mute)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        player.onActivityResult(requestCode, resultCode, data)
    }

    override fun setSource(songId: String?) {
        player.setSource(songId)
    }

    override fun onDestroy() {
        player.reset()
    }
}
