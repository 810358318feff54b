/*
 * Maps a modular page type to the page name string. The module id is compared against
 * BangumiModularType ordinals, and any unmatched case yields an empty string.
 */
package com.bilibili.bangumi.ui.page.entrance

import app.player.HomeFlowConfig
import com.bilibili.bangumi.data.page.entrance.BangumiModularType

object PageNameResolver {
    @JvmStatic
    val prefsName: String = "bili_main_settings_preferences"


    @JvmStatic
    fun resolvePageName(moduleId: Int?, pageName: String, newPageName: String): String {
        // HOME depends on newPageName: HomeFlowConfig.cinemaTab gives "pgc_cinema_tab" and
        // anything else "pgc_chase_homepage". CINEMACOMMON passes pageName through only when it is
        // one of the three cinema sub-page names. A null moduleId falls to the else branch.
        return when (moduleId) {
            BangumiModularType.HOME.ordinal -> {
                if (newPageName == HomeFlowConfig.cinemaTab) {
                    "pgc_cinema_tab"
                } else "pgc_chase_homepage"
            }
            BangumiModularType.BANGUMI.ordinal -> "pgc_anime_homepage"
            BangumiModularType.DOMESTIC.ordinal -> "pgc_gc_homepage"
            BangumiModularType.CINEMAHOME.ordinal -> "pgc_cinema_homepage"
            BangumiModularType.CINEMACOMMON.ordinal -> when (pageName) {
                "pgc_cinema_doc" -> "pgc_cinema_doc"
                "pgc_cinema_tv" -> "pgc_cinema_tv"
                "pgc_cinema_movie" -> "pgc_cinema_movie"
                else -> ""
            }
            else -> ""
        }
    }
}
