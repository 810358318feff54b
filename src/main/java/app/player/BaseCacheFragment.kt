/*
 * Abstract base for player fragments that must supply bindData for a PlayerState and may override
 * getPresenter, which returns null by default; onDestroyView clears the view cache after the base
 * teardown.
 */
package app.player

import android.view.View
import com.bilibili.norraria.videoliveplayer.ui.roomv3.player.PlayerListener2
import com.bilibili.lib.ui.BaseFragment

abstract class BaseCacheFragment : BaseFragment(), PlayerHost, PlayerListener2 {
    private var viewCache: HashMap<Any, View>? = null
    open fun clearCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    protected open fun getPresenter(): LivePlayerDelegate? {
        return null
    }

    abstract fun bindData(playerState: PlayerState?)

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
