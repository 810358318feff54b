/*
 * Tells whether the player params carry any quality description list.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.normal

import com.bilibili.norraria.blps.playerwrapper.context.ParamsAccessor
import java.util.ArrayList

/**
 * 获取画质说明信息的工具方法
 */
object PlayerQualityUtils {
    @JvmStatic
    fun hasQualityDescription(paramsBundle: ParamsAccessor?): Boolean {
        // A null accessor or a missing key gives null and so false; only a non-empty list returns
        // true.
        val desc: ArrayList<*>? = paramsBundle?.getParam<ArrayList<*>>(
            "bundle_key_player_params_live_player_quality_description",
            null
        )
        if (desc != null && desc.size > 0) {
            return true
        }
        return false
    }
}
