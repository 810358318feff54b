/*
 * Runs the same paged-list flow for collected shows, loaded through CollectShowRepository.
 * loadGoods and refresh replace the list, loadMore appends one page and cancelCollect removes a
 * show, each reporting through the inherited loading and state LiveData. Besides the page counter,
 * every successful load stores the response's currentUnix in the public cursor. Requests take no
 * network argument, and cancellation sends the show id with a fixed type of 1.
 */
package com.mall.ui.collect

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import app.player.CollectShowRepository
import common.R
import app.player.UiUtils
import com.mall.base.BaseModel
import com.mall.base.net.MallDataCallback
import com.mall.domain.collect.bean.CollectShowBean
import com.mall.domain.collect.bean.CollectShowDataBean

class CollectShowViewModel(application: Application) : BaseCollectViewModel(application) {
    val goods = MutableLiveData<List<CollectShowBean>?>()
    private val repository = CollectShowRepository()
    /**
     * Starts at 0 and is overwritten from currentUnix on each successful load.
     */
    var cursor : Long?= 0
    /**
     * Sent unchanged with every cancel request.
     */
    private val type = 1
    /**
     * Last page loaded: refresh resets it to 1 and a failed loadMore rolls it back.
     */
    private var page = 1

    /**
     * 加载商品
     */
    fun loadGoods(loadType: Int) {
        loading.value = true
        state.value = "LOAD"
        repository.loadShowCollect(object :
            MallDataCallback<CollectShowDataBean?> {
            override fun onSuccess(data: CollectShowDataBean?) {
                loading.value = false
                // The !! throws unless data, vo and currentUnix are all present, which lets the
                // following lines use data without a safe call.
                cursor = data?.vo?.currentUnix!!
                goods.value = data.vo?.list
                hasNextPage = data.vo?.next!!
                state.value =
                    if (goods.value == null || goods.value!!.isEmpty()) "EMPTY" else "FINISH"
            }

            override fun onFailure(e: Throwable?) {
                loading.value = false
                loadingMore = false
                state.value = "ERROR"
            }
        }, loadType, pageSize)
    }

    fun loadMore() {
        // Advanced before the request and undone in onFailure, so a failed page 2 leaves page at 1
        // for the retry.
        page++
        loading.value = true
        state.value = "LOAD"
        repository.loadShowCollect(object :
            MallDataCallback<CollectShowDataBean?> {
            override fun onSuccess(data: CollectShowDataBean?) {
                loading.value = false
                val list = data?.vo?.list
                // A missing list is handled as a failure, which also rolls page back.
                if (list == null) {
                    onFailure(null)
                    return
                }
                // The cursor is updated only after a list has arrived.
                cursor = data?.vo?.currentUnix!!
                val temp = goods.value as ArrayList<CollectShowBean>
                temp.addAll(list) //将获取的数据添加进去
                goods.value = temp
                hasNextPage = data.vo?.next!!
                state.value = "FINISH"
            }

            override fun onFailure(e: Throwable?) {
                loading.value = false
                page--
                loadingMore = true
                state.value = "ERROR"
            }
        }, page, pageSize)
    }

    fun cancelCollect(bean: CollectShowBean) {
        repository.cancelShowCollect(object : MallDataCallback<BaseModel> {
            override fun onSuccess(data: BaseModel?) {
                loading.value = false
                state.value = "FINISH"
                val temp = goods.value as ArrayList<CollectShowBean>
                temp.remove(bean)
                // An emptied list triggers a refresh from page 1; otherwise the same changed list
                // is reassigned to notify observers.
                if (temp.size == 0) refresh() else goods.value = temp
                showToast(UiUtils.getString(R.string.mall_collect_cancel_success))
            }

            override fun onFailure(e: Throwable?) {
                loading.value = false
                state.value = "FINISH"
                showToast(UiUtils.getString(R.string.mall_collect_cancel_fail))
            }
        }, bean.id, type)
    }

    fun refresh() {
        loading.value = true
        state.value = "LOAD"
        repository.loadShowCollect(object :
            MallDataCallback<CollectShowDataBean> {
            override fun onSuccess(data: CollectShowDataBean?) {
                loading.value = false
                cursor = data?.vo?.currentUnix!!
                goods.value = data.vo?.list
                hasNextPage = data.vo?.next!!
                // Reset so that the next loadMore asks for page 2.
                page = 1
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
        }, 1, pageSize)
    }
}
