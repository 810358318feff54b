package app.player

import com.bilibili.suiseiseki.ConnectListener
import com.bilibili.suiseiseki.PlayerListener

/**
 * Provides the Suiseiseki player and connect listeners.
 */
internal abstract class PlayerListenerProvider : BaseOverlayController() {

    /**
     * Provides the player listener.
     */
    abstract val playerListener: PlayerListener

    /**
     * Provides the connect listener.
     */
    abstract val connectListener: ConnectListener
}
