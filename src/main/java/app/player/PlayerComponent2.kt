package app.player

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.PlayerListener2

/**
 * A room's player that takes over the shared live player (the one the float window played): the
 * player fragment, put into the room's player container and bound to the shared player's state.
 * The fragment is added after the current message, so its state is bound before it is created.
 */
class PlayerComponent2<T>(val component: T) {

    fun attachContext(activity: FragmentActivity) {
        activity.supportFragmentManager.beginTransaction()
            .replace(ResourceIds6.Id.player_container, component as Fragment)
            .commitAllowingStateLoss()
    }

    fun setDataSource(listener: IntEventCallback?) {
        (component as PlayerListener2).setPlayerListener(listener)
    }

    fun bindPlayerState(state: PlayerState?) {
        (component as BaseCacheFragment).bindData(state)
    }
}
