package com.bilibili.bangumi.ui.page.index

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.player.BangumiHelper
import app.player.BangumiRouter
import app.player.PageKeys
import app.player.R
import com.bilibili.bangumi.data.page.category.CategoryRepository
import com.bilibili.bangumi.data.page.index.BangumiCategoryResult
import com.bilibili.lib.ui.BaseToolbarActivity
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * The category index (activity://bangumi/category-index/, bilibili://pgc/index and
 * bilibili://pgc/common/index): the first page of the seasons of one season type, under the
 * "season_type" extra (1, the bangumi, without it). A season opens its page.
 */
class BangumiCategoryIndexActivity : BaseToolbarActivity() {

    /** The season types that have their own index. */
    enum class Type(val value: Int) {
        MOVIE(2),
        DOC(3),
        TV(5)
    }

    private val adapter = IndexAdapter()
    private var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bangumi_activity_category_index)
        initToolbar()
        showBackButton()
        setTitle(R.string.bangumi_category_index_title)
        val list = findViewById<RecyclerView>(R.id.recycler)
        list.layoutManager = GridLayoutManager(this, 3)
        list.adapter = adapter
        val seasonType = intent.getIntExtra("season_type", 1)
        val params = hashMapOf("season_type" to seasonType.toString(), "page" to "1", "pagesize" to PAGE_SIZE.toString())
        subscription = CategoryRepository().fetchIndexResult(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result -> adapter.setItems(result?.list.orEmpty()) }, { adapter.setItems(emptyList()) })
    }

    override fun onDestroy() {
        subscription?.unsubscribe()
        super.onDestroy()
    }

    private class IndexAdapter : RecyclerView.Adapter<ItemHolder>() {
        private val items = ArrayList<BangumiCategoryResult.ResultBean>()

        fun setItems(list: List<BangumiCategoryResult.ResultBean>) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            return ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.bangumi_item_category_index, parent, false))
        }

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            holder.bind(items[position])
        }
    }

    private class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val cover = itemView.findViewById<ImageView>(R.id.cover)
        private val title = itemView.findViewById<TextView>(R.id.title)
        private val update = itemView.findViewById<TextView>(R.id.update)

        fun bind(item: BangumiCategoryResult.ResultBean) {
            BangumiHelper.loadPoster(itemView.context, cover, item.cover)
            title.text = item.title
            update.text = item.indexShow
            itemView.setOnClickListener {
                BangumiRouter.startDetailActivity(it.context, item.seasonId.toString(), 3, PageKeys.bangumiIndex)
            }
        }
    }

    companion object {
        private const val PAGE_SIZE = 21

        /** A type's name ("movie", "doc", "tv") to its season type; any other name is the bangumi index, 1. */
        fun parseSeasonType(type: String?): Int {
            return Type.values().firstOrNull { it.name.equals(type, ignoreCase = true) }?.value ?: 1
        }
    }
}
