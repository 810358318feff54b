/*
 * Removes channel-square regions that teenagers mode does not permit. filterRegions picks each
 * region whose tid passes isAllowedTid and whose name from tidToName is not permitted by
 * isRegionAllowed, then removes those regions from the input's own regions list. ChannelFilter
 * only declares the tid check, and the region filter supplies it.
 */
package app.player

import com.bilibili.pegasus.api.model.ChannelSquareInfo
import tv.danmaku.bili.category.CategoryMeta

class ChannelSquareFilter {

    companion object

    class ChannelSquareRegionFilter : ChannelFilter<ChannelSquareInfo>() {
        /**
         * Kept for the filter's whole lifetime and never cleared, so each removeAll also drops
         * regions equal to any that earlier calls removed.
         */
        private val removedList = mutableListOf<CategoryMeta>()

        /**
         * Changes the input in place. A null input or a null regions list returns without doing
         * anything.
         */
        fun filterRegions(input: ChannelSquareInfo?) {
            input ?: return
            input.regions?.apply {
                removedList.addAll(this.filter {
                    // Regions whose tid is outside the checked set are always kept. For example,
                    // tid 65537 maps to "live" and is removed unless getModuleState("live")
                    // returns 1.
                    isAllowedTid(it.mTid) && !isRegionAllowed(tidToName(it.mTid))
                })
                this.removeAll(removedList)
            }
        }

        // Region ids whose visibility is checked against teenagers mode.
        override fun isAllowedTid(tid: Int): Boolean {
            return tid == 65555
                    || tid == 65543
                    || tid == 65542
                    || tid == 65544
                    || tid == 65552
                    || tid == 65556
                    || tid == 65541
                    || tid == 13
                    || tid == 167
                    || tid == 65545
                    || tid == 177
                    || tid == 23
                    || tid == 11
                    || tid == 65546
                    || tid == 65539
                    || tid == 65537
        }

        private fun tidToName(tid: Int): String {
            // Each tid accepted by isAllowedTid has a non-empty name here. Any other tid gets "",
            // which isRegionAllowed treats as not allowed.
            return when (tid) {
                11,
                13,
                23,
                167,
                177,
                65545 -> "bangumi"
                65537 -> "live"
                65539 -> "game"
                65541 -> "column"
                65542 -> "clip"
                65543 -> "music_channel"
                65544 -> "album"
                65546 -> "vip"
                65555 -> "comic"
                else -> ""
            }
        }

        /**
         * Only module state 1 counts as allowed. Null or blank names are refused without asking
         * TeenagerModeManager.
         */
        private fun isRegionAllowed(regionName: String?): Boolean {
            if (!regionName.isNullOrBlank()) {
                val controlType =
                    TeenagerModeManager.getInstance().getModuleState(
                        regionName
                    )
                return controlType == 1
            }
            return false
        }
    }

    abstract class ChannelFilter<T> {
        protected abstract fun isAllowedTid(tid: Int): Boolean
    }
}
