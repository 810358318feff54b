package app.player

object DeviceCompat {

    /**
     * Reads TeenagerModeManager on every access and is never cached.
     */
    val isPlayerEnabled: Boolean
        get() = TeenagerModeManager.getInstance().isEnabled("player")

    /**
     * Whether a radio button unchecked in code must have its drawable jumped to the new state (the
     * live feedback form, on API 21 and 22; review: the first commit names no device list, so
     * every device counts and the caller's API range alone decides).
     */
    @JvmStatic
    fun needsButtonDrawableFix(): Boolean = true
}
