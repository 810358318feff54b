/*
 * Shows a bottom-sheet dialog listing the articles of a reading list, which is passed in as a
 * serialized ColumnArticleList, and lets the user reverse their order or jump to another article.
 * onCreate copies the list's articles into a local mutable list. onActivityCreated sizes the
 * window, applies the stored sortOrder to that list, attaches the adapter and scrolls to the
 * selected article. The adapter reads the outer articles and selectedArticleId directly, so sort
 * taps only need notifyDataSetChanged. Sort changes and item taps reach the host through
 * ArticleSelectListener, and tracking events go through ColumnEventBus.
 */
package com.bilibili.column.ui.detail

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Layout
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import app.player.ColumnResources
import app.player.ColumnRouter
import com.bilibili.column.api.response.Article
import com.bilibili.column.api.response.ColumnArticleList
import com.bilibili.column.helper.ColumnEventBus
import com.bilibili.column.helper.ColumnThemeHelper
import com.bilibili.column.helper.ColumnUtils

/**
 * 跳转到其他文章
 */
class ArticleListBottomSheet : DialogFragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var titleView: TextView
    private lateinit var orderView: TextView

    /**
     * Null until onActivityCreated creates it, and the null check there keeps a single instance if
     * that callback runs again.
     */
    private var adapter: ArticleAdapter? = null
    private var label = ""
    private var listData: ColumnArticleList? = null
    var listener: ArticleSelectListener? = null
    /**
     * Index in articles of the selected item; only scrollToSelected writes it.
     */
    private var scrollPosition = 0
    // 当前选中的专栏id
    var selectedArticleId: String? = "-1"

    /**
     * The working copy the adapter displays, filled in onCreate and reversed in place by sort
     * changes.
     */
    private val articles: MutableList<Article> by lazy { arrayListOf<Article>() }

    // 0 正序 1逆序
    var sortOrder = 0

    companion object Factory {
        @JvmStatic
        fun newInstance(listData: ColumnArticleList?) =
            ArticleListBottomSheet().apply {
                // The list travels as a Serializable argument under the "listData" key, which
                // onCreate reads back.
                arguments = Bundle().apply {
                    putSerializable("listData", listData)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            DialogFragment.STYLE_NO_FRAME, ColumnResources.StyleRes.ArticleListBottomSheetFragment)
        // A missing argument leaves listData null and articles empty, so the sheet shows no rows
        // and a blank title.
        listData = arguments?.getSerializable("listData") as ColumnArticleList?
        if (listData != null) {
            // Cleared first so the copy replaces earlier content instead of appending to it.
            articles.clear()
            for (article in listData!!.articles) {
                articles.add(article)
            }
        }
    }

    /**
     * Set by the host through the public listener field. onArticleSelected gets the tapped
     * article's id, and onSortOrderChanged gets the new sortOrder value, 0 or 1.
     */
    interface ArticleSelectListener {
        fun onArticleSelected(id: Long)
        fun onSortOrderChanged(id: Int)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Drops the title bar and anchors the window to the bottom centre before the layout is
        // inflated, because window features must be requested before content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (dialog.window != null) {
            val params = dialog.window.attributes
            params.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
            dialog.window.attributes = params
        }
        return inflater.inflate(
            ColumnResources.LayoutRes2.bili_column_fragment_articles, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(ColumnResources.IdRes2.column_article_recycle_view)
        titleView = view.findViewById(ColumnResources.IdRes2.column_article_title)
        orderView = view.findViewById(ColumnResources.IdRes2.column_order)
        titleView.text = listData?.list?.name
        titleView.setOnClickListener {
            // Tapping the title needs listData.list.id. If either one is null, the tap does nothing.
            val listId = listData?.list?.id ?: return@setOnClickListener
            ColumnRouter.openReadList(titleView.context, listId)
            ColumnEventBus.post(ColumnDetailIntent(
                ColumnEventBus.ColumnTrackType.ARTICLE_LIST_TITLE_CLICK,
                selectedArticleId))
        }
        // Label and arrow icon follow the sortOrder the host set before the view existed: 0 shows
        // ascending, any other value descending.
        orderView.text = if (sortOrder == 0)
            getString(ColumnResources.StringRes2.column_article_list_order_type_asc)
        else
            getString(ColumnResources.StringRes2.column_article_list_order_type_desc)
        orderView.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, if (sortOrder == 0)
                ColumnResources.DrawableRes2.ic_column_article_asc
            else
                ColumnResources.DrawableRes2.ic_column_article_desc, 0)

        // Toggles sortOrder between 0 and 1 and swaps the label and icon. It then reverses
        // articles in place rather than sorting them, so two taps restore the first order. Finally
        // it tells the listener and scrolls so the selected article stays in view.
        orderView.setOnClickListener {
            if (sortOrder == 0) {
                orderView.text = getString(
                    ColumnResources.StringRes2.column_article_list_order_type_desc)
                orderView.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, ColumnResources.DrawableRes2.ic_column_article_desc, 0)
                sortOrder = 1
            } else {
                orderView.text = getString(
                    ColumnResources.StringRes2.column_article_list_order_type_asc)
                orderView.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, ColumnResources.DrawableRes2.ic_column_article_asc, 0)
                sortOrder = 0
            }
            articles.reverse()
            adapter?.notifyDataSetChanged()
            listener?.onSortOrderChanged(sortOrder)
            scrollToSelected()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Full width and 65% of screen height, e.g. 1300 px on a 2000 px screen; context!! throws
        // if the fragment is detached.
        dialog.window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            (ColumnUtils.getScreenHeight(context!!) * 0.65).toInt())
        if (adapter == null) {
            adapter = ArticleAdapter()
        }
        // articles still holds the order copied in onCreate, so a host-set sortOrder of 1 is
        // applied here by one reversal.
        if (sortOrder == 1) {
            articles.reverse()
        }
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        scrollToSelected()
    }

    /**
     * Finds the first article whose id, as a string, equals selectedArticleId and scrolls it to
     * the top. An empty list or no match leaves the scroll unchanged. For example, with 10 items,
     * the item at index 7 lands at index 2 after a reversal.
     */
    private fun scrollToSelected() {
        if (articles.size > 0) {
            val selectArticle = articles.filter { "${it.id}" == selectedArticleId }
            if (selectArticle.isNotEmpty()) {
                scrollPosition = articles.indexOf(selectArticle[0])
                (recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(scrollPosition, 0)
            }
        }
    }

    /**
     * Inner so it can read articles, selectedArticleId and the fragment's context directly.
     */
    inner class ArticleAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createArticleHolder(parent, viewType)
        }

        fun createArticleHolder(parent: ViewGroup, viewType: Int): ArticleViewHolder {
            val view = LayoutInflater
                .from(parent.context)
                .inflate(ColumnResources.LayoutRes2.bili_column_layout_sheet_article_item, parent,
                    false)
            return ArticleViewHolder(view)
        }

        override fun getItemCount(): Int {
            return articles.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindArticle(holder as ArticleViewHolder, position)
        }

        fun bindArticle(holder: ArticleViewHolder, position: Int) {
            val article = articles[position]
            // The theme is checked on every bind; the selected state set below picks which colour
            // of the state list is shown.
            val colorStateList = if (ColumnThemeHelper.isNightTheme(context))
                ColumnUtils.getColorStateListCompat(
                    ColumnResources.ColorRes2.column_bottom_articlelist_item_title_night)
            else
                ColumnUtils.getColorStateListCompat(
                    ColumnResources.ColorRes2.column_bottom_articlelist_item_title)
            holder.titleView?.setTextColor(colorStateList)

            val time = ColumnUtils.formatNumber(article.publishTime * 1000)
            drawTitle(article.title, time, holder.titleView!!)

            // A null selectedArticleId never matches, and the default "-1" marks no row unless an
            // article has id -1; a non-numeric value makes toLong throw.
            if (article.id == selectedArticleId?.toLong()) {
                holder.iconView?.setImageResource(
                    ColumnResources.DrawableRes2.ic_column_detail_article_select)
                holder.titleView?.isSelected = true
                holder.iconView?.setPadding(0, 0, 0, 0)
            } else {
                holder.iconView?.setImageResource(ColumnResources.DrawableRes2.ic_round_grey)
                holder.titleView?.isSelected = false
                holder.iconView?.setPadding(0, 0, 0, 0)
            }

            // Dismisses first, then records the new selection, notifies the listener and posts a
            // tracking event with the id as a string.
            holder.itemView.setOnClickListener {
                dismissAllowingStateLoss()
                selectedArticleId = article.id.toString()
                listener?.onArticleSelected(article.id)
                ColumnEventBus.post(ColumnDetailIntent(
                    ColumnEventBus.ColumnTrackType.ARTICLE_LIST_ITEM_CLICK,
                    article.id.toString()))
            }
        }

        /**
        标题
        发布日期
         */
        private fun drawTitle(title: String, time: String, view: TextView) {
            // Width per row is the screen width minus 48 dp, and title plus date may use twice
            // that. E.g. 1080 px minus 144 px (48 dp at density 3) gives 936 px per row and 1872
            // px in all.
            val cutScreenWidth = ColumnUtils.getScreenWidth(view.context) - ColumnUtils.dpToPx(context, 48)
            val dynamicWidth = cutScreenWidth * 2

            // Three leading spaces separate the date from the title; the date is drawn at 80% size
            // in gray and measured with the view's paint to reserve room for it.
            val datetimeSpan = SpannableString("   $time")
            datetimeSpan.setSpan(
                RelativeSizeSpan(0.8f), 0, datetimeSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            datetimeSpan.setSpan(ForegroundColorSpan(Color.GRAY), 0, datetimeSpan.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val timeLength = Layout.getDesiredWidth(datetimeSpan, view.paint)

            var subStr = ""
            var cutStr = false
            var latinIndex = 0
            // Grows the title one character at a time, measuring each prefix; subStr keeps the
            // last prefix that still fit the budget.
            for (i in 0 until title.length) {
                val prefix = title.substring(0, i + 1)
                val width = Layout.getDesiredWidth(prefix, view.paint)
                // Only while latinIndex is unset and the prefix is still on the first row: a
                // letter or digit starts a scan over the following run, measuring growing pieces
                // from i. When a piece no longer fits the rest of the first row plus 20 px,
                // latinIndex records the scan position, which later places a line break.
                if (latinIndex == 0 && width < cutScreenWidth && isLatinOrDigit(title[i])) {
                    var t = 1
                    for (j in i until title.length) {
                        if (!isLatinOrDigit(title[j])) {
                            break
                        }
                        if (j + t < title.length) {
                            if (!isLatinOrDigit(title[j + t])) {
                                break
                            }
                            t += 1
                            if (i + t < title.length) {
                                val s = title.substring(i, i + t)
                                if (cutScreenWidth - width < Layout.getDesiredWidth(s, view.paint) + 20) {
                                    latinIndex = j
                                    break
                                }
                            }
                        }
                    }
                }
                // Stops once the rest of the two-row budget is smaller than the date width plus 50
                // px. E.g. with a budget of 1872 and a date width of 200, it stops when a prefix
                // is wider than 1622; cutStr then marks the title as shortened.
                if (dynamicWidth - width < timeLength + 50) {
                    cutStr = true
                    break
                }
                subStr = prefix
            }

            // The break goes two characters after latinIndex and only if that point lies inside
            // the kept text; a latinIndex of 0 means no break.
            if (latinIndex != 0) {
                if (latinIndex + 2 < subStr.length) {
                    subStr =
                        subStr.substring(0, latinIndex + 2) + "\n" + subStr.substring(latinIndex + 2)
                }
            }

            // Replaces the last kept character with "...".
            if (cutStr) {
                subStr = subStr.substring(0, subStr.length - 1) + "..."
            }

            // Only the appended date carries spans; the title part stays plain.
            val builder = SpannableStringBuilder(subStr)
            builder.append(datetimeSpan)
            view.text = builder
        }

        // 字符是否为字母或数字
        private fun isLatinOrDigit(c: Char) =
            'a' <= c && 'z' >= c ||
                    'A' <= c && 'Z' >= c ||
                    '0' <= c && '9' >= c

        /**
         * Both lookups are nullable because findViewById returns null for an id missing from the
         * layout.
         */
        inner class ArticleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val titleView: TextView? = itemView.findViewById(ColumnResources.IdRes2.title)
            val iconView: ImageView? = itemView.findViewById(ColumnResources.IdRes2.icon)
        }
    }

    /**
     * Uses the fixed tag "ColumnArticlesBottomSheet", by which the sheet can be found in the
     * manager.
     */
    fun showSheet(manager: FragmentManager) {
        show(manager, "ColumnArticlesBottomSheet")
    }
}
