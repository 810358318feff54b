/*
 * Checks teenager mode through TeenagerModeManager, either for one business name or globally, and
 * runs the region filter over channel square data only when that check passes.
 */
package app.player

import com.bilibili.pegasus.api.model.ChannelSquareInfo

object ChannelSquareHelper {

    @JvmStatic
    @JvmOverloads
    fun isBizAllowed(bizName: String = ""): Boolean {
        // A blank name uses the global check.
        return if (!bizName.isBlank()) {
            TeenagerModeManager.getInstance().isEnabledFor(bizName)
        } else {
            TeenagerModeManager.getInstance().isEnabled()
        }
    }

    @JvmStatic
    fun reportSquareInfo(newData: ChannelSquareInfo) {
        if (isBizAllowed()) {
            ChannelSquareFilter.ChannelSquareRegionFilter().filterRegions(newData)
        }
    }
}
