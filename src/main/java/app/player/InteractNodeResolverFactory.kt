/*
 * Supplies an InteractNodeResolver only when an extras Bundle is given, so a null Bundle makes
 * createParser return null.
 */
package app.player

import android.content.Context
import android.os.Bundle
import com.bilibili.okretro.GeneralResponse
import tv.danmaku.biliplayer.api.model.InteractNode

class InteractNodeResolverFactory : ResourceParserFactory<GeneralResponse<InteractNode>> {

    override fun createParser(context: Context?, extras: Bundle?): ResourceParser<GeneralResponse<InteractNode>>? {
        return extras?.let { InteractNodeResolver() }
    }
}
