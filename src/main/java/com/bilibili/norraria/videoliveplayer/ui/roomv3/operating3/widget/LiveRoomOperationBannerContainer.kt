/*
 * Places each Banner2 view either in a vertical column, whose height is capped, or in a horizontal
 * row. addBanner skips banners it already holds, then asks VerticalManager.canFit whether the
 * banner fits under the limit, counting only column banners of equal or lower level. If it fits,
 * it joins the column, and any top banners pushed past the limit move to the row; otherwise it
 * goes to the row. removeBanner frees column space, then tries to pull the row's last,
 * lowest-level banner back to the column top. Each manager's banner list mirrors its container's
 * child views, so list indexes double as view indexes.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.player.LiveLog
import app.player.R
import android.support.transition.TransitionManager
import tv.danmaku.android.log.BLog
import java.util.Collections
import java.util.Comparator

class LiveRoomOperationBannerContainer : LinearLayout {
    private var viewCache: HashMap<Int, View?>? = null
    private val verticalContainer: LinearLayout
    private val horizontalContainer: LinearLayout
    private val verticalManager: VerticalManager
    private val horizontalManager: HorizontalManager

    @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // The layout must be inflated before the lookups below, since both containers come from
        // it.
        inflate(context, R.layout.live_layout_operating_container_v3, this)
        orientation = LinearLayout.HORIZONTAL
        verticalContainer = getViewById(R.id.vertical_container) as LinearLayout
        horizontalContainer = getViewById(R.id.horizontal_container) as LinearLayout
        verticalManager = VerticalManager(verticalContainer)
        horizontalManager = HorizontalManager(horizontalContainer)
    }

    fun addBanner(banner: Banner2, height: Int) {
        // Each log line is built inside try. If a banner's or view's toString throws, the error is
        // logged and an empty message is used, so logging never stops the add.
        if (LiveLog.isLevelEnabled(3)) {
            val message = try {
                "addBanner, banner:$banner, view:${banner.view}, height:$height"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(TAG, message ?: "")
        }
        // A repeated call for a banner already in the column or row returns here without adding it
        // again.
        if (containsBanner(banner)) {
            if (LiveLog.isLevelEnabled(3)) {
                val message = try {
                    "addBanner, banner:$banner, but already exist"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i(TAG, message ?: "")
            }
            return
        }
        // Height is the column limit. Banners above this one's level are ignored here and are
        // handled afterwards as overflow.
        if (verticalManager.canFit(banner, height)) {
            if (LiveLog.isLevelEnabled(3)) {
                val message = try {
                    "addBanner vertical, maxHeight:$height"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i(TAG, message ?: "")
            }
            // The row manager is passed in so banners pushed out of the column land in the row.
            verticalManager.addBanner(banner, height, horizontalManager)
        } else {
            if (LiveLog.isLevelEnabled(3)) {
                val message = try {
                    "addBanner horizontal"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i(TAG, message ?: "")
            }
            horizontalManager.addBanner(banner)
        }
    }

    private fun containsBanner(banner: Banner2): Boolean {
        return verticalManager.containsBanner(banner) || horizontalManager.containsBanner(banner)
    }

    fun removeBanner(banner: Banner2, height: Int) {
        if (LiveLog.isLevelEnabled(3)) {
            val message = try {
                "removeBanner, banner:$banner, view:${banner.view}, height:$height"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(TAG, message ?: "")
        }
        if (verticalManager.containsBanner(banner)) {
            if (LiveLog.isLevelEnabled(3)) {
                val message = try {
                    "removeBanner vertical"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i(TAG, message ?: "")
            }
            verticalManager.removeBanner(banner)
            // check can we move new banner to vertical container?
            horizontalManager.getLastBanner()?.let {
                if (verticalManager.canFit(it, height)) {
                    if (LiveLog.isLevelEnabled(3)) {
                        val message = try {
                            "move banner $it"
                        } catch (e: Exception) {
                            BLog.e("LiveLog", "getLogMessage", e)
                            null
                        }
                        BLog.i(TAG, message ?: "")
                    }
                    horizontalManager.removeBanner(it)
                    // It is placed at index 0 of both the list and the views, without resorting.
                    verticalManager.addBannerAtTop(it)
                }
            }
        } else {
            if (LiveLog.isLevelEnabled(3)) {
                val message = try {
                    "removeBanner horizontal"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i(TAG, message ?: "")
            }
            // A banner held by neither manager reaches this call, and the list remove then changes
            // nothing.
            horizontalManager.removeBanner(banner)
        }
    }

    /**
     * The column is searched first, and the first banner with a matching level is returned.
     */
    fun getBannerByLevel(level: Int): Banner2? = verticalManager.findByLevel(level) ?: horizontalManager.findByLevel(level)

    fun onMaxVerticalHeightChanged(newHeight: Int) {
        if (LiveLog.isLevelEnabled(3)) {
            val message = try {
                "onMaxVerticalHeightChanged,newHeight:$newHeight"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i(TAG, message ?: "")
        }
        // Only the parent's height changes. No banners move between column and row here.
        verticalManager.updateMaxHeight(newHeight)
    }

    private class HorizontalManager(private val container: LinearLayout) {
        private val banners = ArrayList<Banner2>()

        fun addBanner(banner: Banner2) {
            banners.add(banner)
            // Sorting before indexOf gives the child position that keeps the row's views in level
            // order.
            Collections.sort(banners, levelComparator)
            applyLayoutParams(banner)
            // A view that already has a parent cannot be added again, so it is detached first.
            removeFromParent(banner.view)
            container.addView(banner.view, banners.indexOf(banner))
        }

        private fun applyLayoutParams(banner: Banner2) {
            // Spacing becomes the right margin here, matching Banner2's rule for the row.
            banner.view.layoutParams = ViewGroup.MarginLayoutParams(banner.getItemWidth(), banner.getItemHeight()).apply { rightMargin = banner.getItemSpacing() }
        }

        fun containsBanner(banner: Banner2) = banners.contains(banner)

        fun removeBanner(banner: Banner2) {
            banners.remove(banner)
            if (LiveLog.isLevelEnabled(3)) {
                val message = try {
                    "14"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i("gift_panel", message ?: "")
            }
            container.removeView(banner.view)
        }

        fun getLastBanner() = if (banners.size > 0) banners[banners.size - 1] else null

        fun findByLevel(level: Int): Banner2? = banners.find { it.level == level }
    }

    private class VerticalManager(private val container: LinearLayout) {
        private val banners = ArrayList<Banner2>()

        /**
         * Example: the column holds level 5 (height 40, spacing 10) and level 2 (height 30,
         * spacing 10), and the candidate is level 3 with height 50 and a limit of 100. Only level
         * 2 is counted, giving 40, and 40 + 50 = 90 fits.
         */
        fun canFit(banner: Banner2, height: Int) = totalHeightUpToLevel(banner.level) + banner.getItemHeight() <= height

        private fun totalHeightUpToLevel(level: Int): Int {
            var total = 0
            // Walks up from the list's end, where the lowest levels sit, adding height plus
            // spacing. It stops at the first banner with a higher level; the banners counted are
            // those that would sit below the new one.
            for (i in banners.indices.reversed()) {
                if (banners[i].level <= level) {
                    total += banners[i].getItemHeight() + banners[i].getItemSpacing()
                } else {
                    break
                }
            }
            return total
        }

        fun addBanner(banner: Banner2, height: Int, horizontalManager: HorizontalManager) {
            banners.add(banner)
            Collections.sort(banners, levelComparator)
            // Computed after sorting, so the new banner's height counts at its sorted place. Only
            // heights are read, so the view need not be added yet.
            val overflowIndex = findOverflowIndex(height)
            applyLayoutParams(banner)
            setContainerHeight(height)
            // The transition starts before the view changes below so they animate.
            beginTransitionSafely(container)
            removeFromParent(banner.view)
            // The list index matches the view index because the children mirrored the list before
            // this insert.
            container.addView(banner.view, banners.indexOf(banner))

            // Any overflow yields at least 1. The top overflowIndex banners, the highest levels,
            // move to the row, including the new banner if it is among them.
            if (overflowIndex > 0) {
                for (overflowBanner in pollBanners(overflowIndex)) {
                    if (LiveLog.isLevelEnabled(3)) {
                        val message = try {
                            "15"
                        } catch (e: Exception) {
                            BLog.e("LiveLog", "getLogMessage", e)
                            null
                        }
                        BLog.i("gift_panel", message ?: "")
                    }
                    container.removeView(overflowBanner.view)
                    horizontalManager.addBanner(overflowBanner)
                }
            }
        }

        fun updateMaxHeight(height: Int) {
            setContainerHeight(height)
        }

        private fun applyLayoutParams(banner: Banner2) {
            banner.view.layoutParams = ViewGroup.MarginLayoutParams(banner.getItemWidth(), banner.getItemHeight()).apply { bottomMargin = banner.getItemSpacing() }
        }

        private fun setContainerHeight(height: Int) {
            ((container.parent as ViewGroup).layoutParams)?.let { it.height = height }
        }

        /**
         * Takes banners from the front, where the highest levels are. It returns fewer than count
         * if the list runs out.
         */
        private fun pollBanners(count: Int): List<Banner2> {
            val list = ArrayList<Banner2>(count)
            val iter = banners.iterator()
            var i = 0
            while (i < count && iter.hasNext()) {
                val banner = iter.next()
                list.add(banner)
                iter.remove()
                ++i
            }
            return list
        }

        /**
         * Sums heights, plus the bottom margin of every banner but the lowest, from the bottom up.
         * Example: heights 50,50,50 from the bottom with no margins and a limit of 120 reach 150
         * at index 0 and return 1, so one top banner overflows.
         */
        private fun findOverflowIndex(height: Int): Int {
            var total = 0
            for (i in banners.indices.reversed()) {
                total += banners[i].getItemHeight()
                if (i < banners.size - 1) total += banners[i].getItemSpacing()
                if (total > height) {
                    // i + 1 counts banners 0 to i, all at or above the point where the sum passed
                    // the limit.
                    return i + 1
                }
            }
            // Zero means every banner fits, so the caller's overflow loop does not run.
            return 0
        }

        fun containsBanner(banner: Banner2) = banners.contains(banner)

        fun removeBanner(banner: Banner2) {
            banners.remove(banner)
            // The transition animates the removal and any later addBannerAtTop.
            beginTransitionSafely(container)
            container.removeView(banner.view)
            if (LiveLog.isLevelEnabled(3)) {
                val message = try {
                    "16"
                } catch (e: Exception) {
                    BLog.e("LiveLog", "getLogMessage", e)
                    null
                }
                BLog.i("gift_panel", message ?: "")
            }
        }

        fun addBannerAtTop(banner: Banner2) {
            banners.add(0, banner)
            applyLayoutParams(banner)
            beginTransitionSafely(container)
            removeFromParent(banner.view)
            container.addView(banner.view, 0)
        }

        fun findByLevel(level: Int): Banner2? = banners.find { it.level == level }
    }

    fun getViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A miss stores null, which the next call treats as absent and looks up again.
        var result: View? = viewCache!![id]
        if (result == null) {
            result = findViewById<View>(id)
            viewCache!![id] = result
        }
        return result
    }

    companion object {
        private const val TAG = "LiveRoomOperationBannerContainer"

        // higher level at top
        val levelComparator: Comparator<Banner2> = Comparator { lhs, rhs -> rhs.level - lhs.level }

        /**
         * Views moving between column and row still have their old parent, and ViewGroup.addView
         * rejects such views, so every add calls this first.
         */
        fun removeFromParent(view: View) {
            val parent = view.parent
            if (parent != null) {
                if (LiveLog.isLevelEnabled(3)) {
                    val message = try {
                        "13"
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                        null
                    }
                    BLog.i("gift_panel", message ?: "")
                }
                (parent as? ViewGroup)?.removeView(view)
                if (LiveLog.isLevelEnabled(3)) {
                    val message = try {
                        "removeFromParent bannerView:$view"
                    } catch (e: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e)
                        null
                    }
                    BLog.i(TAG, message ?: "")
                }
            }
        }

        /**
         * This animates the group's next layout change. A thrown exception is caught and logged at
         * level 1 only, so a failed transition does not stop the add or remove.
         */
        fun beginTransitionSafely(view: ViewGroup) {
            try {
                TransitionManager.beginDelayedTransition(view)
            } catch (e: Exception) {
                if (LiveLog.isLevelEnabled(1)) {
                    val message = try {
                        "beginDelayTransitionSafely error"
                    } catch (e1: Exception) {
                        BLog.e("LiveLog", "getLogMessage", e1)
                        null
                    }
                    BLog.e(TAG, message ?: "", e)
                }
            }
        }
    }
}
