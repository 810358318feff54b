package app.player

object DeviceCompat {

    /**
     * Reads TeenagerModeManager on every access and is never cached.
     */
    val isPlayerEnabled: Boolean
        get() = TeenagerModeManager.getInstance().isEnabled("player")
}
