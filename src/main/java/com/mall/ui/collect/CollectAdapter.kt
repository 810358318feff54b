/*
 * Feeds a list of saved goods or saved shows into a header/footer list adapter. It picks one row
 * layout for the whole list from the class of the view model passed to setViewModel. setItems
 * replaces the held rows and asks the fragment to show its empty state when none remain.
 * bindEmptyState, canLoadMore and canRefresh read paging flags from that same view model.
 * setViewModel must be called before rows are created or bound, because the holder factory casts
 * the view model to the matching subtype.
 */
package com.mall.ui.collect

import android.view.LayoutInflater
import android.view.ViewGroup
import com.mall.ui.base.BaseViewHolder
import app.player.EmptyViewHolder
import com.mall.ui.base.HeaderFooterAdapter
import app.player.ResourceIds10
import app.player.UiUtils
import com.bilibili.lib.bilipay.utils.NetworkUtils
import com.mall.base.context.MallContext
import com.mall.domain.collect.bean.CollectGoodBean
import com.mall.domain.collect.bean.CollectShowBean

class CollectAdapter(fragment: MallCollectFragment):HeaderFooterAdapter(){
    private val showViewType:Int = 0x001
    private val goodViewType:Int = 0x002
    private var viewModel:BaseCollectViewModel? = null

    private var fragment: MallCollectFragment? = null
    private val inflater:LayoutInflater = LayoutInflater.from(MallContext.getInstance().application.applicationContext)
    /**
     * Always the same ArrayList instance; setItems copies into it rather than replacing it.
     */
    private var items:List<Any>? = ArrayList()

    init {
        this.fragment = fragment
    }

    fun setViewModel(viewModel: BaseCollectViewModel?){
        this.viewModel = viewModel
    }

    /**
     * viewType comes from getItemType, so with a CollectGoodViewModel every row is 0x002 and gets
     * a goods card holder that shares that view model; any other type yields no holder.
     */
    override fun createBodyViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder? {
        if(viewType == goodViewType){
            return CollectGoodHolder(inflater.inflate(ResourceIds10.layout.mall_collect_goods_card_layout, parent, false),
                    fragment!!, viewModel as CollectGoodViewModel)
        }
        if(viewType == showViewType){
            return CollectShowViewHolder(inflater.inflate(ResourceIds10.layout.mall_collect_show_card_layout, parent, false),
                    fragment!!, viewModel as CollectShowViewModel)
        }
        return null
    }

    /**
     * Each row's item is cast to the bean that matches its holder, so every item must be of the
     * kind the view model implies.
     */
    override fun bindBodyViewHolder(holder: BaseViewHolder?, position: Int) {
        if(holder is CollectGoodHolder){
            holder.bind(items?.get(position) as CollectGoodBean, position)
        }
        if(holder is CollectShowViewHolder){
            holder.bindItem(items?.get(position) as CollectShowBean, position)
        }
    }

    override fun getBodyCount(): Int {
        return if(items != null) items!!.size else 0
    }

    /**
     * Position is ignored: the whole list uses one type, decided by the view model class.
     */
    override fun getItemType(position: Int): Int {
        return if (viewModel is CollectGoodViewModel) {
            goodViewType
        } else if (viewModel is CollectShowViewModel) {
            showViewType
        } else super.getItemType(position)
    }

    fun isEmptyEnabled(): Boolean {
        return true
    }

    fun canLoadMore(): Boolean {
        return viewModel?.hasNextPage!!
    }

    fun canRefresh(): Boolean {
        return viewModel?.loadingMore!!
    }

    /**
     * Goods reloading needs the active network type as a string; show reloading takes no argument.
     */
    fun onRetry() {
        if(viewModel is CollectGoodViewModel){
            val network = NetworkUtils.getActiveNetworkType(MallContext.getInstance().application).toString()
            (viewModel as CollectGoodViewModel).loadMore(network)
        } else if (viewModel is CollectShowViewModel) {
            (viewModel as CollectShowViewModel).loadMore()
        }
    }

    fun bindEmptyState(holder: BaseViewHolder, position: Int) {
        if (!isEmptyEnabled()) {
            return
        }
        if (holder is EmptyViewHolder) {
            holder.showEmptyText(UiUtils.getString(ResourceIds10.string.tips_no_data), false)
            holder.updateLoadState(canLoadMore(), canRefresh())
        }
    }

    /**
     * A null argument keeps the current rows; otherwise they are cleared and refilled. If the held
     * list ends up empty, for example after passing an empty list, notifyEmpty runs before the
     * full refresh.
     */
    fun setItems(items:List<Any>?){
        if(items != null) {
            (this.items as java.util.ArrayList<Any>).clear()
            (this.items as ArrayList<Any>).addAll(items)
        }
        if(this.items != null){
            if(this.items?.size == 0) {
                notifyEmpty()
            }
        } else{
            notifyEmpty()
        }
        notifyDataSetChanged()
    }

    fun notifyEmpty(){
        fragment?.showEmptyState()
    }
}
