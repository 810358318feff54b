/*
 * Wraps the collected-goods API. Each instance builds its service once, serializes a request bean
 * into a JSON body, enqueues the call and relays the result to a MallDataCallback supplied by the
 * caller, through a small adapter class. Loading takes a page number, a page size and a network
 * string; cancelling takes a good id and a SKU id. Both methods return at once and deliver their
 * results asynchronously through onSuccess or onFailure.
 */
package app.player

import com.alibaba.fastjson.JSON
import com.mall.base.BaseModel
import com.mall.base.context.MallContext
import com.mall.base.net.MallApiCallback
import com.mall.base.net.MallDataCallback
import com.mall.domain.collect.bean.CollectGoodCancelBean
import com.mall.domain.collect.bean.CollectGoodDataBean
import com.mall.domain.collect.bean.CollectGoodLoadBean
import com.mall.domain.collect.remote.CollectGoodApiService
import okhttp3.MediaType
import okhttp3.RequestBody

class CollectGoodRepository {

    /**
     * Every request goes through a safe call. If this is null, no request is sent and no callback
     * ever fires.
     */
    private var apiService: CollectGoodApiService? = null

    init {
        if (apiService == null) {
            apiService = ServiceFactory.create(
                CollectGoodApiService::class.java,
                MallContext.getInstance().createRouter().sentinel
            )
        }
    }

    fun loadCollectGoods(
        callBack: MallDataCallback<CollectGoodDataBean>,
        currentPage: Int,
        recordPerPage: Int,
        network: String
    ): ApiCall<*>? {
        // CollectGoodLoadBean takes the page size first and the page number second, the reverse of
        // this method's parameter order.
        val call = apiService?.loadGoodCollect(
            toRequestBody(
                CollectGoodLoadBean(
                    recordPerPage,
                    currentPage, network
                )
            )
        )
        call?.enqueue(CollectGoodCallback(callBack))
        return call
    }

    fun cancelCollectGood(
        callback: MallDataCallback<BaseModel>,
        goodId: Long,
        skuId: Long
    ): ApiCall<*>? {
        val call = apiService?.cancelGoodCollect(toRequestBody(CollectGoodCancelBean(goodId, skuId)))
        call?.enqueue(CancelCollectCallback(callback))
        return null
    }

    /**
     * fastjson turns the bean's properties into a JSON string, which is sent with the
     * application/json media type.
     */
    private fun toRequestBody(value: Any): RequestBody {
        val json = JSON.toJSONString(value)
        return RequestBody.create(MediaType.parse("application/json"), json)
    }

    /**
     * Adapts the API callback to the caller's callback: errors go to onFailure, and successful
     * models go to onSuccess unchanged.
     */
    class CancelCollectCallback(callBack: MallDataCallback<BaseModel>) : MallApiCallback<BaseModel>() {
        private var callBack: MallDataCallback<BaseModel>? = null

        init {
            this.callBack = callBack
        }

        override fun onError(t: Throwable?) {
            callBack?.onFailure(t)
        }

        override fun onSuccess(data: BaseModel) {
            callBack?.onSuccess(data)
        }

    }

    /**
     * Same relay as CancelCollectCallback, typed for the paged collection data.
     */
    class CollectGoodCallback(callBack: MallDataCallback<CollectGoodDataBean>) :
        MallApiCallback<CollectGoodDataBean>() {
        private var callBack: MallDataCallback<CollectGoodDataBean>? = null

        init {
            this.callBack = callBack
        }

        override fun onError(t: Throwable?) {
            callBack?.onFailure(t)
        }

        override fun onSuccess(data: CollectGoodDataBean) {
            callBack?.onSuccess(data)
        }

    }
}
