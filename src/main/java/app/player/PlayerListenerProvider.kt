package app.player

import com.bilibili.suiseiseki.ConnectListener
import com.bilibili.suiseiseki.PlayerListener

/**
 * Provides the Suiseiseki player and connect listeners.
 */
abstract class PlayerListenerProvider : BaseOverlayController() {

    /**
     * Provides the player listener.
     */
    abstract fun getPlayerListener(): PlayerListener

    /**
     * Provides the connect listener.
     */
    abstract fun getConnectListener(): ConnectListener
}
