/*
 * Base RecyclerView adapter that keeps the PlayerScreenMode given at construction and exposes it
 * through getScreenMode.
 */
package app.player

import android.support.v7.widget.RecyclerView
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode

abstract class ScreenModeAdapter(private val screenMode: PlayerScreenMode) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun getScreenMode(): PlayerScreenMode {
        return screenMode
    }
}
