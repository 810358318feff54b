/*
 * Drives a paged list of collected goods: loadGoods and refresh replace the list, loadMore appends
 * the next page, and cancelCollect removes one entry. Every request goes through
 * CollectGoodRepository with a MallDataCallback whose handlers write results into the goods,
 * loading and state LiveData that the screen observes. The page counter is shared between calls:
 * loadMore increments it before requesting and decrements it on failure, while refresh resets it
 * to 1. Appending and removing cast the current list to ArrayList, change it in place, then
 * reassign it to goods.
 */
package com.mall.ui.collect

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import app.player.CollectGoodRepository
import common.R
import app.player.UiUtils
import com.mall.base.BaseModel
import com.mall.base.net.MallDataCallback
import com.mall.domain.collect.bean.CollectGoodBean
import com.mall.domain.collect.bean.CollectGoodDataBean

class CollectGoodViewModel(application: Application) : BaseCollectViewModel(application) {
    val goods = MutableLiveData<List<CollectGoodBean>?>()
    private val repository = CollectGoodRepository()
    /**
     * Number of the last page loaded; loadMore requests page + 1.
     */
    var page = 1

    /**
     * 加载商品
     * @param network 网络类型
     */
    fun loadGoods(loadType: Int, network: String) {
        loading.value = true
        state.value = "LOAD"
        // loadType goes in the argument slot that loadMore fills with page and refresh fills with
        // 1.
        repository.loadCollectGoods(object :
            MallDataCallback<CollectGoodDataBean> {
            override fun onSuccess(data: CollectGoodDataBean?) {
                loading.value = false
                goods.value = data?.vo?.list
                // A null or empty list maps to EMPTY; anything else maps to FINISH.
                state.value =
                    if (goods.value == null || goods.value!!.isEmpty()) "EMPTY" else "FINISH"
                hasNextPage = data?.vo?.hasNextPage!!
            }

            override fun onFailure(e: Throwable?) {
                loading.value = false
                loadingMore = false
                state.value = "ERROR"
            }
        }, loadType, pageSize, network)
    }

    fun loadMore(network: String) {
        // Incremented before the request so the call asks for the new page; onFailure undoes it,
        // e.g. a failed page 3 returns page to 2.
        page++
        loading.value = true
        state.value = "LOAD"
        repository.loadCollectGoods(object :
            MallDataCallback<CollectGoodDataBean> {
            override fun onSuccess(data: CollectGoodDataBean?) {
                loading.value = false
                val list = data?.vo?.list
                // A missing list is routed to onFailure, which also rolls page back.
                if (list == null) {
                    onFailure(null)
                    return
                }
                // Assumes goods already holds an ArrayList from an earlier load; the same instance
                // is extended and reassigned.
                val temp = goods.value as ArrayList<CollectGoodBean>
                temp.addAll(list)
                goods.value = temp
                state.value = "FINISH"
                hasNextPage = data?.vo?.hasNextPage!!
                loadingMore = false
            }

            override fun onFailure(e: Throwable?) {
                loading.value = false
                loadingMore = true
                state.value = "ERROR"
                page--
            }
        }, page, pageSize, network)
    }

    fun cancelCollect(bean: CollectGoodBean, network: String) {
        state.value = "LOAD"
        repository.cancelCollectGood(object : MallDataCallback<BaseModel> {
            override fun onSuccess(data: BaseModel?) {
                loading.value = false
                state.value = "FINISH"
                val temp = goods.value as ArrayList<CollectGoodBean>
                temp.remove(bean)
                // Removing the last entry reloads from page 1 instead of publishing an empty list.
                if (temp.size == 0) refresh(network) else goods.value = temp
                showToast(UiUtils.getString(R.string.mall_collect_cancel_success))
            }

            override fun onFailure(e: Throwable?) {
                loading.value = false
                state.value = "FINISH"
                showToast(UiUtils.getString(R.string.mall_collect_cancel_fail))
            }
        }, bean.itemsId!!, bean.shopId!!)
    }

    fun refresh(network: String) {
        loading.value = true
        state.value = "LOAD"
        repository.loadCollectGoods(object :
            MallDataCallback<CollectGoodDataBean> {
            override fun onSuccess(data: CollectGoodDataBean?) {
                loading.value = false
                goods.value = data?.vo?.list
                // Resetting page here makes the next loadMore ask for page 2.
                page = 1
                hasNextPage = data?.vo?.hasNextPage!!
                state.value = if (goods.value == null || goods.value!!.isEmpty()
                )
                    "EMPTY"
                else "FINISH"
            }

            override fun onFailure(e: Throwable?) {
                loading.value = false
                loadingMore = false
                state.value = "ERROR"
            }
        }, 1, pageSize, network)
    }
}
