/*
 * Maps a fromKey string to a BusinessAccess by matching it against BusinessName. GAME yields
 * SPACE_FOR_GAME; unknown keys fall back to SPACE. @JvmStatic lets Java call resolve on the
 * resolver class directly.
 */
package com.bilibili.bplus.followingcard.constant

class BusinessAccessLookup {

    class BusinessAccessResolver() {

        companion object BusinessAccessCompanion {

            @JvmStatic
            fun resolve(fromKey: String): BusinessAccess {
                val businessName = findByFromKey(fromKey);

                return when (businessName) {
                    BusinessName.GAME -> BusinessAccess.SPACE_FOR_GAME //游戏空间
                    else -> {
                        BusinessAccess.SPACE
                    }
                }
            }
        }
    }
}
