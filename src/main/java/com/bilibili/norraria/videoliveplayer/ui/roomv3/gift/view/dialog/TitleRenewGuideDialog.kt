/*
 * Shows a transparent full-screen dialog holding a guide bubble that points at one cell of a
 * four-column grid along the bottom of the screen. The factory stores the cell index in the
 * arguments. onViewCreated reads it and places the bubble through updateBubblePosition, which
 * finds the bubble via a lazily filled view cache. onStart stretches the window to the full
 * screen, and onDestroyView empties the cache.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.view.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout

import app.player.DensityUtil
import app.player.ScreenUtils2 as DisplayUtils2
import app.player.ResourceIds6

import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.norraria.videoliveplayer.ui.widget.ArrowDirection
import com.bilibili.norraria.videoliveplayer.ui.widget.BubbleLayout

class TitleRenewGuideDialog : LiveRoomDialogFragment() {
    /**
     * Looks up a view under the current root once and remembers it by id; a null result is stored
     * too, but it is looked up again on the next call because the map read returns null.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            // Nothing is cached while the fragment has no root view
            val rootView = getView() ?: return null
            view = rootView.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Cell index from the arguments: position % 4 picks the column and position / 4 picks the row.
     */
    private var position = 0
    /**
     * Lazy because context exists only once the fragment is attached; both values are first read
     * in updateBubblePosition.
     */
    private val screenWidth: Int by lazy { DisplayUtils2.getScreenWidth(context) }
    private val bottomBarHeight: Int by lazy {
        DensityUtil.dp2px(
            context,
            55f
        ).toInt()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            ResourceIds6.Layout2.bili_app_live_title_renew_guide,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments fall back to cell 0, the leftmost column of the top row.
        position = arguments?.getInt(KEY_OF_POSITION, 0) ?: 0
        dialog?.window?.apply {
            setCancelable(true)
            dialog?.setCanceledOnTouchOutside(true)
            requestFeature(Window.FEATURE_NO_TITLE)
            setBackgroundDrawable(ColorDrawable(resources.getColor(android.R.color.transparent)))
        }
        // A tap anywhere on the root view dismisses the guide.
        view?.setOnClickListener { dismissAllowingStateLoss() }

        updateBubblePosition()
    }

    private fun updateBubblePosition() {
        val bubble = getCachedView(ResourceIds6.Id.bubble) as BubbleLayout
        val bubbleParams = bubble.layoutParams as? FrameLayout.LayoutParams
        bubbleParams?.apply {
            val basicMargin = DensityUtil.dp2px(context, 12f).toInt()
            val bubbleWidth = DensityUtil.dp2px(context, 192f).toInt()
            // The screen is split into eighths, so column c has its centre at screenWidth / 8 * (1
            // + 2c); a width of 1080 gives centres at 135, 405, 675 and 945.
            when (position % 4) {
                0 -> {
                    // The bubble is pinned 12dp from the left edge and its arrow is shifted
                    // instead; -gap is the distance from the bubble's left edge to the column
                    // centre.
                    val gap =
                        basicMargin - screenWidth / 8
                    (getCachedView(ResourceIds6.Id.bubble) as BubbleLayout).setArrowOffset(-gap)
                    (getCachedView(ResourceIds6.Id.bubble) as BubbleLayout).setArrowDirection(
                        ArrowDirection.BOTTOM
                    )
                    leftMargin = basicMargin
                }
                1, 2 -> {
                    (getCachedView(ResourceIds6.Id.bubble) as BubbleLayout).setArrowDirection(
                        ArrowDirection.BOTTOM_CENTER
                    )
                    // Middle columns centre the bubble on their column: with width 1080 and a
                    // 576px bubble, column 1 gives 405 - 288 = 117.
                    leftMargin = (
                            (screenWidth / 8) * (1 + 2 * (position % 4))
                                    - bubbleWidth / 2
                            )
                }
                3 -> {
                    // A right-pinned bubble starts at screenWidth - margin - bubbleWidth, so the
                    // centre at 7/8 of the width lies bubbleWidth + margin - screenWidth / 8 from
                    // its left edge.
                    val gap =
                        (bubbleWidth - screenWidth / 8) + basicMargin
                    (getCachedView(ResourceIds6.Id.bubble) as BubbleLayout).setArrowOffset(gap)
                    (getCachedView(ResourceIds6.Id.bubble) as BubbleLayout).setArrowDirection(
                        ArrowDirection.BOTTOM
                    )
                    leftMargin = screenWidth - basicMargin - bubbleWidth
                }
            }
            // Rows are 90dp apart above the 55dp bar: positions 0-3 sit 180dp above it, 4-7 sit
            // 90dp above it, and 8-11 sit directly on it.
            bottomMargin =
                bottomBarHeight + DensityUtil.dp2px(
                    context,
                    90f
                ).toInt() * (2 - position / 4)
            (getCachedView(ResourceIds6.Id.bubble) as BubbleLayout).layoutParams = this
        }
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        window?.apply {
            setDimAmount(0f)
            // A full-screen, undimmed window means the margins are measured against the same
            // screen width the column maths uses.
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed root, so they are dropped before a new view is
        // created.
        clearViewCache()
    }

    companion object Factory {
        /**
         * Keeping position in the arguments lets it survive fragment recreation.
         */
        fun newInstance(position: Int) = TitleRenewGuideDialog().apply {
            arguments = Bundle().apply {
                putInt(KEY_OF_POSITION, position)
            }
        }

        private const val KEY_OF_POSITION = "key_of_position"
    }

    private var viewCache: HashMap<Int, View?>? = null
}
