/*
 * Called by RecommendSettings.setMode with true when the new mode is MODE_FOLLOW.
 */
package app.player

interface RecommendModeObserver {
    fun onModeChanged(followMode: Boolean)
}
