/*
 * Displays a popup that lists hero groups in a five-column grid, with each group's header row
 * followed by its heroes, and reports the hero the user taps. show stores the selection and
 * listener, flattens the groups into one mixed item list, sums the content height and sets up the
 * RecyclerView, but displays nothing. showAtTagView must follow to put the popup on screen. A tap
 * on a hero dismisses the popup and notifies the listener once.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.area


import com.bilibili.bililive.videoliveplayer.ui.live.area.GridSpacingDecoration
import android.app.Activity
import android.support.v7.widget.GridLayoutManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import app.R
import app.player.ThemeManager
import com.bilibili.base.BiliContext
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.LoadMoreAdapter
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaAreaPage.Hero
import com.bilibili.norraria.videoliveplayer.net.beans.HeroTag
import com.bilibili.bilibililive.ui.common.widget.LiveNightOverlayView
import app.player.ScreenUtils
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintTextView
import tv.danmaku.android.log.BLog
import tv.danmaku.bili.widget.RecyclerView

class HeroSelectPopupWindow(width: Int, height: Int) : PopupWindow(width, height) {
    private lateinit var mRvTagsHero: RecyclerView
    private lateinit var mAdapter: LoadMoreAdapter
    private lateinit var mGridLayoutManager: GridLayoutManager

    /**
     * 角色选中的监听方法
     */
    interface OnHeroSelectedListener {
        fun onHeroSelected(hero: Hero)
    }

    /**
     * Id of the hero drawn as selected; null highlights none.
     */
    private var selectedHeroId: Long? = null
    private var listener: OnHeroSelectedListener? = null
    /**
     * Flattened rows in display order, each HeroGroup followed by its Hero entries, so the adapter
     * holds both types.
     */
    private var items = ArrayList<Any>()
    /**
     * Pixels the grid needs to show every row, summed in computeContentHeight.
     */
    private var contentHeight = 0

    /**
     * Pixel sizes converted once from dp; BiliContext.application must be set by then or the !!
     * throws.
     */
    companion object {
        // 间距，12dp
        private val SPACING = ScreenUtils.dpToPx(BiliContext.application!!, 12f)
        // Hero Tag的高度
        private val TAG_HEIGHT = ScreenUtils.dpToPx(BiliContext.application!!, 32f)
        // 角色列表每一行的高度
        private val HERO_ROW_HEIGHT = ScreenUtils.dpToPx(BiliContext.application!!, 98f)
    }

    private val floatHighlighter: HeroTagStyler = HeroTagStyler(BiliContext.application!!)

    /**
     * Prepares the popup with its content view, initial selection, groups and listener;
     * showAtTagView still has to display it.
     */
    fun show(contontView: ViewGroup, heroId: Long?, data: List<HeroTag.HeroGroup>, heroListener: OnHeroSelectedListener?) {
        contentView = contontView
        mRvTagsHero = contontView.findViewById(R.id.rv_tags_hero) as RecyclerView
        contentView.setOnClickListener { dismiss() }
        if (ThemeManager.isNightMode()) {
            contontView.findViewById<View>(R.id.fl_bg).setBackgroundResource(R.color.live_daynigt_hero_all_bg)
        } else {
            contontView.findViewById<View>(R.id.fl_bg).setBackgroundResource(R.color.live_sort_tag_gb)
        }
        isFocusable = true
        isOutsideTouchable = true
        animationStyle = R.style.LiveHeroPopWindow
        selectedHeroId = heroId
        listener = heroListener
        // Must run before setupRecyclerView, because adjustRecyclerHeight there reads the
        // contentHeight that fillItems computes.
        fillItems(data)
        setupRecyclerView()
    }

    private fun fillItems(list: List<HeroTag.HeroGroup>) {
        val size = list.size
        for (index in 0 until size) {
            items.add(list[index])
            // A group with a null list still gets its header row; continue only skips its heroes.
            items.addAll(list[index].list?.toList() ?: continue)
        }
        computeContentHeight(list)
    }

    private fun setupRecyclerView() {
        adjustRecyclerHeight()
        mAdapter = LoadMoreAdapter().apply {
            setLoadMoreEnabled(false)
            registerFactories(heroDelegate, tagDelegate)
        }
        // Headers span all five columns, so each group's heroes start on a fresh row, which
        // matches the row count computeContentHeight assumes.
        mGridLayoutManager = GridLayoutManager(mRvTagsHero.context, 5).apply {
            setRecycleChildrenOnDetach(true)
            setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val item = mAdapter.getItem(position)
                    return if (item is Hero) {
                        1 // 角色占 1 列
                    } else
                        5 // 标签占 5 列
                }
            })
        }
        mRvTagsHero.layoutManager = mGridLayoutManager
        mRvTagsHero.adapter = mAdapter
        with(mAdapter) {
            clearItems()
            setFirstPage(items, false)
        }
        // 增加间距
        mRvTagsHero.addItemDecoration(GridSpacingDecoration(mRvTagsHero.context))
    }

    private fun adjustRecyclerHeight() {
        val heightPixels = mRvTagsHero.resources.displayMetrics.heightPixels
        val layoutParams = mRvTagsHero.layoutParams
        // Height is 60% of the screen, capped at contentHeight: on a 2000 px screen the cap is
        // 1200 px, so 900 px of content gives a 900 px grid.
        layoutParams.height = (heightPixels * 0.6).toInt()
        if (layoutParams.height > contentHeight)
            layoutParams.height = contentHeight
        mRvTagsHero.layoutParams = layoutParams
    }

    private fun computeContentHeight(list: List<HeroTag.HeroGroup>) {
        contentHeight += SPACING
        val size = list.size
        for (index in 0 until size) {
            // 分类的高度只需要算一次即可
            contentHeight += TAG_HEIGHT + SPACING
            list[index].list?.let {
                val listSize = it.size
                // Ceiling division: 7 heroes give 7 / 5 = 1 plus 1 for the remainder, so 2 rows;
                // 10 heroes give exactly 2.
                val rowCount: Int = listSize / 5 + if (listSize % 5 > 0) 1 else 0
                // Each row adds its height plus half a spacing, halved with integer division.
                contentHeight += rowCount * HERO_ROW_HEIGHT + rowCount * (SPACING / 2)
            }
        }
    }

    private val heroDelegate: ItemDelegate<Hero> = HeroItemDelegate({ holder, hero ->
        val contentView = holder.itemView
        // Only the hero whose id equals selectedHeroId gets the highlight.
        selectedHeroId?.let {
            val heroId = hero.id
            if (heroId == it) {
                floatHighlighter.setHeroSelected(contentView.findViewById(R.id.iv_float_layer),
                        contentView.findViewById(R.id.tv_hero_name) as TintTextView,
                        contentView.findViewById(R.id.tv_num) as TintTextView)
            }
        }
        (contentView.findViewById(R.id.tv_hero_name) as TintTextView).text = hero.name
        (contentView.findViewById(R.id.tv_num) as TintTextView).text = hero.liveDesc
        ImageLoader.getInstance().loadImage(hero.pic, contentView.findViewById(R.id.iv_hero) as LiveNightOverlayView)
        contentView.setOnClickListener { v ->
            notifyHeroSelected(hero)
        }
    }, R.layout.bili_live_layout_all_hero_item)

    /**
     * Dismisses before notifying, then drops the listener so later taps report nothing until show
     * sets a new one.
     */
    private fun notifyHeroSelected(hero: Hero) {
        dismiss()
        listener?.onHeroSelected(hero)
        listener = null
    }

    /**
     * Header rows show the group's name and icon and set no click listener.
     */
    private val tagDelegate: ItemDelegate<HeroTag.HeroGroup> = HeroTagDelegate({ holder, item ->
        val contentView = holder.itemView
        (contentView.findViewById(R.id.tv_hero_sort) as TintTextView).text = item.name
        ImageLoader.getInstance().loadImage(item.icon, contentView.findViewById(R.id.iv_icon) as StaticImageView)
    }, R.layout.bili_live_layout_all_hero_tag_name_item)

    fun showAtTagView(tagView: View, activity: Activity) {
        try {
            // The position is read 100 ms after posting, and nothing is shown if the activity is
            // finishing by then.
            tagView.postDelayed({
                if (!activity.isFinishing()) {
                    val location = IntArray(2)
                    tagView.getLocationOnScreen(location)
                    // The popup is anchored at 0,0, so top padding equal to the tag view's screen
                    // y moves the list down to the tag: a tag at y = 300 px gets 300 px of
                    // padding.
                    contentView?.setPadding(0, location[1], 0, 0);
                    showAtLocation(tagView, Gravity.NO_GRAVITY, 0, 0)
                }
            }, 100)
        } catch (e: Exception) {
            BLog.e("SelectHeroPopUpWindow", "error msg is " + e.message)
        }

    }
}
