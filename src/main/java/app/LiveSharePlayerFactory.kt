package app

import app.player.PlayerComponent2
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.normal.LivePlayerFragment
import com.bilibili.norraria.videoliveplayer.ui.liveplayer.vertical.VerticalPlayerFragment

/** The room's player taken over from the float window: 1 the vertical room's, else the normal room's. */
object LiveSharePlayerFactory {
    @JvmStatic
    fun create(type: Int): PlayerComponent2<Any> =
        PlayerComponent2(if (type == 1) VerticalPlayerFragment() else LivePlayerFragment())
}
