package app.player

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

/**
 * Builds the room's player on a player that is already playing (the shared one of the float
 * window): the component that [create] makes is bound to the shared state and listener, and, given
 * an activity, put into its player container.
 */
class PlayerComponent2<T>(private val containerId: Int, private val create: () -> T) {
    private var context: Context? = null
    private var listener: IntEventCallback? = null
    private var playerState: PlayerState? = null

    fun attachContext(context: Context) {
        this.context = context
    }

    fun setDataSource(listener: IntEventCallback?) {
        this.listener = listener
    }

    fun bindPlayerState(state: PlayerState?) {
        playerState = state
    }

    /** Made once: bound to the shared state, then added to the activity's player container. */
    val component: T by lazy(LazyThreadSafetyMode.NONE) {
        create().also { made ->
            if (made is BaseCacheFragment) {
                playerState?.let { made.bindData(it) }
                made.setPlayerListener(listener)
            }
            val activity = context as? FragmentActivity
            if (made is Fragment && activity != null && !activity.isFinishing) {
                activity.supportFragmentManager.beginTransaction()
                        .replace(containerId, made)
                        .commitNowAllowingStateLoss()
            }
        }
    }
}
