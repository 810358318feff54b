/*
 * Tags each playlist from the base generator with page index 11, the same key that
 * MultitypeDemandPlayerAdapter registers its handler under.
 */
package app.player

import tv.danmaku.biliplayer.basic.context.PlayerParams

class MultitypeConfigurator : BaseLayerFactory() {
    override fun generate(playerParams: PlayerParams): List<VideoPlaylist> {
        var items = super.generate(playerParams)
        items.forEach{ playlist ->
            playlist.pageIndex = 11
        }
        return items
    }
}
