/*
 * Drives an order-confirmation screen: it loads order details, submits the order, polls the order
 * result, and exposes progress and results through LiveData. The raw JSONObject requestParams and
 * the typed createOrderBean are both mutated by the setters and by each server response, and each
 * later request reads them. initRequestParams must run before any load, because the load success
 * path writes into requestParams with a non-null assertion. Each request is keyed by name:
 * cancelCall gets that key before the request is made, and the new call is then stored under it in
 * calls.
 */
package com.mall.ui.create2

import android.app.Application
import android.arch.lifecycle.MutableLiveData
import android.os.SystemClock
import android.text.TextUtils
import app.player.MallStatisticsReporter
import app.player.R
import app.player.UiUtils
import com.alibaba.fastjson.JSONObject
import com.bilibili.lib.bilipay.BiliPay
import com.mall.base.SafeCallback
import com.mall.base.context.MallContext
import com.mall.domain.create.submit.CreateOrderItemBean
import com.mall.domain.create.submit.CreateOrderResultBean
import com.mall.domain.create.submit.CreateOrdersListItemBean
import com.mall.domain.create.submit.OrderActivityBean
import com.mall.domain.create.submit.OrderCreateBean
import com.mall.domain.create.submit.OrderInfoBean
import com.mall.domain.create.submit.OrderQueryItem
import com.mall.domain.create.submit.OrderSubmitService
import com.mall.ui.BaseSubmitViewModel

class OrderSubmitViewModel(application: Application) : BaseSubmitViewModel(application) {

    /**
     * One service instance handles all three request types and is also given each loaded order
     * through setOrderInfo.
     */
    private val repository = OrderSubmitService()

    /**
     * The same instance is reused for every submit: buildOrderCreateBean and the setters overwrite
     * its fields rather than making a new bean.
     */
    val createOrderBean = OrderCreateBean()

    var requestParams: JSONObject? = null
        private set

    /**
     * The LiveData is only posted on a successful load, while orderInfo below is also patched in
     * place by updateOrderInfo, so the two can hold different snapshots.
     */
    val orderInfoLiveData = MutableLiveData<OrderInfoBean?>()
    private var orderInfo: OrderInfoBean? = null

    val createResultLiveData = MutableLiveData<CreateOrderResultBean?>()

    val pageStateLiveData = MutableLiveData<String>()

    val order: OrderInfoBean?
        get() = orderInfo

    fun setOrderInfo(orderInfo: OrderInfoBean?) {
        this.orderInfo = orderInfo
    }

    // ---------------------network-------------------------

    var orderId: Long = -1

    /**
     * type is stamped onto the returned bean as requestType; refreshParamsFromResult and
     * setCouponCodeId pass 0.
     */
    fun loadOrderInfo(param: JSONObject, type: Int) {
        // The "LOAD"/"FINISH"/"ERROR" strings on toastMessage and the page states pair up: each
        // request start clears the page state, and each callback sets a final one.
        toastMessage.setValue("LOAD")
        pageStateLiveData.setValue("")
        cancelCall("loadData")
        val call = repository.queryOrderInfo(object : SafeCallback<OrderInfoBean>(this) {
            override fun onSuccess2(data: OrderInfoBean) {
                toastMessage.setValue("FINISH")
                pageStateLiveData.setValue("page_rendered")
                // orderInfo must be assigned before updateCouponSelection, which marks selection
                // on orderInfo's coupon list rather than on data's, so here both refer to the same
                // object.
                orderInfo = data
                requestParams!!["cartTotalMoneyAll"] = data.cartTotalMoneyAll
                data.requestType = type
                repository.setOrderInfo(data)
                updateCouponSelection(data)


                enabled = false
                orderInfoLiveData.setValue(data)
            }


            override fun onError(t: Throwable?) {
                toastMessage.setValue("ERROR")
                pageStateLiveData.setValue("page_error")
                t?.message?.let { showToast(it) }

                // On failure, coupon selection is re-synced from the previously loaded order, so
                // the chosen coupon falls back to the last server-confirmed value.
                updateCouponSelection(orderInfo)
            }
        }, param)
        calls["loadData"] = call
    }

    private var lastStatus = -1
    var shopNotice = 0
    fun submitOrder() {
        // The bean is built before the loading state is posted, so its contents reflect orderInfo
        // and requestParams as they are at submit time.
        val param = buildOrderCreateBean()
        toastMessage.setValue("LOAD")
        pageStateLiveData.setValue("")
        cancelCall("createOrder")
        val call = repository.createOrder(object : SafeCallback<CreateOrderResultBean>(this) {
            override fun onSuccess2(data: CreateOrderResultBean?) {
                toastMessage.setValue("FINISH")
                pageStateLiveData.setValue("page_rendered")
                // Only these listed codeType values patch local state; any other code, including
                // null data, goes straight to createResultLiveData unchanged.
                when (data?.codeType) {
                    -705, -706, -114, -116, -117 -> {
                        updateOrderInfo(data!!)
                    }
                    -700, -701, -702, -703 -> {
                        // For this group, the server's recalculated totals, coupon and activity
                        // are written back into requestParams, so the next load or refresh sends
                        // the amounts the server returned.
                        requestParams?.apply {
                            put("cartTotalMoneyAll", data!!.cartTotalMoney)
                            put("couponCodeId", data.couponCodeId)
                            put("benifitTotalMoneyAll", data.benifitTotalMoneyAll)
                            put("payTotalMoneyAll", data.payTotalMoneyAll)
                            put("activityInfo", data.activityInfo)
                        }

                        // Example: createOrderBean.couponCodeId is "C1" and the response's
                        // couponCodeId is "", so loading becomes true; with a response coupon of
                        // "C2", loading is false.
                        loading = (!TextUtils.isEmpty(createOrderBean.couponCodeId)
                                && "-1" != data!!.couponCodeId
                                && TextUtils.isEmpty(data.couponCodeId))
                        updateOrderInfo(data!!)
                        updateCouponSelection(orderInfo)
                    }
                }
                // The result is posted after orderInfo is patched, so observers reading order see
                // the updated values.
                createResultLiveData.setValue(data)
            }

            override fun onError(t: Throwable?) {
                // Failures are reported with errorCode "-999" and type "0", the same values the
                // polling error path uses.
                val mapStatus = HashMap<String, String>()
                mapStatus["errorCode"] = "-999"
                mapStatus["type"] = "0"
                MallStatisticsReporter.trackPageClick(R.string.mall_statistics_mall_ordersubmit_v3, mapStatus,
                        R.string.mall_statistics_mall_order_submit_v2)
                UiUtils.showToast(UiUtils.getString(R.string.mall_asyn_server_error))
                toastMessage.setValue("FINISH")
                pageStateLiveData.setValue("page_error")
            }
        }, param)
        calls["createOrder"] = call
    }

    /**
     * status is passed straight to queryOrderResult; the 30-second cutoff is measured from the
     * inherited timestamp, and a timestamp of 0 disables the cutoff.
     */
    fun pollCreateOrder(status: Long) {
        // give up polling 30 seconds after the start time
        if (timestamp != 0L && SystemClock.elapsedRealtime() - timestamp >= 30 * 1000) {
            dialogMessage.setValue(UiUtils.getString(R.string.mall_asyn_loading_finish))

            val mapStatus = HashMap<String, String>()
            // Timeout is reported with errorCode "2000", which separates it from request failures
            // ("-999").
            mapStatus["errorCode"] = "2000"
            mapStatus["type"] = "0"
            MallStatisticsReporter.trackPageClick(R.string.mall_statistics_mall_ordersubmit_v3, mapStatus,
                    R.string.mall_statistics_mall_order_submit_v2)
        } else {
            // This call only rebuilds the shared createOrderBean from the current orderInfo; the
            // polling request itself carries only status.
            buildOrderCreateBean()
            cancelCall("createOrderPolling")
            val call = repository.queryOrderResult(object : SafeCallback<CreateOrderResultBean>(this) {
                override fun onSuccess2(data: CreateOrderResultBean?) {
                    toastMessage.setValue("FINISH")
                    pageStateLiveData.setValue("page_rendered")
                    // The success handling is the same as in submitOrder, so a polled result
                    // patches state by the same codeType groups.
                    when (data?.codeType) {
                        -705, -706, -114, -116, -117 -> {
                            updateOrderInfo(data!!)
                        }
                        -700, -701, -702, -703 -> {
                            requestParams?.apply {
                                put("cartTotalMoneyAll", data!!.cartTotalMoney)
                                put("couponCodeId", data.couponCodeId)
                                put("benifitTotalMoneyAll", data.benifitTotalMoneyAll)
                                put("payTotalMoneyAll", data.payTotalMoneyAll)
                                put("activityInfo", data.activityInfo)
                            }

                            loading = (!TextUtils.isEmpty(createOrderBean.couponCodeId)
                                    && "-1" != data!!.couponCodeId
                                    && TextUtils.isEmpty(data.couponCodeId))
                            updateOrderInfo(data!!)
                            updateCouponSelection(orderInfo)
                        }
                    }
                    createResultLiveData.setValue(data)
                }


                // Unlike the submit error path, this one leaves pageStateLiveData unchanged and
                // only clears the loading toast state and shows an error toast.
                override fun onError(t: Throwable?) {

                    val mapStatus = HashMap<String, String>()
                    mapStatus["errorCode"] = "-999"
                    mapStatus["type"] = "0"
                    MallStatisticsReporter.trackPageClick(R.string.mall_statistics_mall_ordersubmit_v3, mapStatus,
                            R.string.mall_statistics_mall_order_submit_v2)

                    toastMessage.setValue("FINISH")
                    showToast(UiUtils.getString(R.string.mall_asyn_server_error))
                }
            }, status)
            calls["createOrderPolling"] = call
        }
    }

    /**
     * The result is stored in createOrderBean.couponCodeId and in the isSelect flags on
     * orderInfo's coupon list; a null data does nothing.
     */
    fun updateCouponSelection(data: OrderInfoBean?) {
        data?.let {
            // loading must be computed before couponCodeId is overwritten on the next line,
            // because it compares the previous chosen coupon with the new one.
            loading = (!TextUtils.isEmpty(createOrderBean.couponCodeId)
                    && "-1" != data.couponCodeId
                    && TextUtils.isEmpty(data.couponCodeId))
            createOrderBean.couponCodeId = data.couponCodeId
            if (orderInfo?.couponCodeList != null
                    && (orderInfo?.couponCodeList?.size ?: 0) > 0) {
                orderInfo?.couponCodeList?.let {
                    for (i in 0 until it.size) {
                        // Example: coupon ids ["A", "B"] with data.couponCodeId "B" mark A
                        // unselected and B selected; if no id matches, every entry is unselected.
                        orderInfo?.couponCodeList?.get(i)?.isSelect = data.couponCodeId == orderInfo?.couponCodeList?.get(i)?.couponCodeId
                    }
                }

            }
        }

    }

    /**
     * Copies order data into createOrderBean: optional request parameters first, then totals and
     * per-shop item lists from orderInfo, then device fields.
     */
    private fun buildOrderCreateBean(): OrderCreateBean {
        val info = orderInfo
        // If there is no order or its orderList is empty, the parameter and order copying is
        // skipped, but the device fields below are still set.
        if (info != null && info.orderList != null && info.orderList.size > 0) {
            val params = requestParams

            if (params != null) {
                var objSourceType: Any?
                objSourceType = params.get("sourceType")
                if (objSourceType != null) {
                    // sourceType is cast directly to Int, so it must be stored in requestParams as
                    // an Int, not as a string or long.
                    createOrderBean.setSourceType(objSourceType as Int)
                }
                objSourceType = params.get("from")
                if (objSourceType != null) {
                    createOrderBean.setFromString(objSourceType.toString())
                }
                objSourceType = params.get("source")
                if (objSourceType != null) {
                    createOrderBean.setSourceString(objSourceType.toString())
                }
                objSourceType = params.get("activityId")
                if (objSourceType != null) {
                    createOrderBean.setAcitivityIdString(objSourceType.toString())
                }
                // 活动信息
                objSourceType = params.get("activityInfo")
                if (objSourceType != null) {
                    // The activity bean is built from the nested activityInfo JSONObject in
                    // requestParams, which submitOrder's response handling may have replaced.
                    val bean = OrderActivityBean()
                    bean.activityId = (params.get("activityInfo") as JSONObject).get("activityId").toString().toLong()
                    bean.type = (params.get("activityInfo") as JSONObject).get("activityId").toString().toInt()
                    createOrderBean.setActivityInfo(bean)
                }
                objSourceType = params.get("recId")
                if (objSourceType != null) {
                    createOrderBean.recId = objSourceType.toString()
                }
            }


            val shopList = info.orderList
            // A fresh orders list on every build keeps repeated submits or polls from adding the
            // same shops twice.
            createOrderBean.orders = ArrayList()
            createOrderBean.benifitTotalMoneyAll = info.benifitTotalMoneyAll
            createOrderBean.expressTotalMoneyAll = info.expressTotalMoneyAll
            createOrderBean.itemsTotalMoneyAll = info.itemsTotalMoneyAll
            createOrderBean.payTotalMoneyAll = info.payTotalMoneyAll
            createOrderBean.orderId = info.orderId
            createOrderBean.cartOrderType = info.cartOrderType
            createOrderBean.couponCodeId = info.couponCodeId
            createOrderBean.secKill = info.secKill
            createOrderBean.extraData = info.extraData
            for (i in shopList.indices) {
                val payShop = CreateOrdersListItemBean()
                payShop.shopId = shopList[i].shopId
                // The shopNotice value at build time is applied to every shop in the order.
                payShop.shopIsNotice = shopNotice
                val list = shopList[i].itemsList
                // A shop whose itemsList is null or empty is still added, just without items.
                if (list != null && list.size > 0) {
                    val itemList = ArrayList<CreateOrderItemBean>()
                    for (j in list.indices) {
                        val item = CreateOrderItemBean()
                        item.cartId = list[j].cartId
                        item.itemsId = list[j].itemsId
                        item.skuId = list[j].skuId
                        item.skuNum = list[j].skuNum
                        item.price = list[j].price
                        item.orderId = list[j].orderId
                        itemList.add(item)
                    }
                    payShop.items = itemList
                }
                createOrderBean.orders.add(payShop)
            }
        }
        createOrderBean.deviceInfo = MallContext.getDeviceModel()
        createOrderBean.deviceType = "3"
        createOrderBean.activityInfo = orderInfo!!.activityInfo
        return createOrderBean
    }


    // ---------------------initRequestParams-------------------------
    fun initRequestParams(requestParams: JSONObject?) {
        if (requestParams != null) {
            requestParams["deviceInfo"] = MallContext.getDeviceModel()
            requestParams["deviceType"] = "3"
            // orderId defaults to -1, so it is only sent once it has been set to a positive value.
            if (orderId > 0) {
                requestParams["orderId"] = orderId
            }
            requestParams["sdkVersion"] = BiliPay.getSdkVersion()
            // The parameter map is kept by reference, so later setters and response handlers
            // change the caller's object as well.
            this.requestParams = requestParams
        }
    }


    /**
     * Rewrites requestParams' totals, item list and seckill/extra data from a query bean; nothing
     * changes unless both requestParams and queryBean are non-null.
     */
    fun putQueryParams(queryBean: OrderInfoBean?) {
        if (requestParams != null && queryBean != null) {
            val requestParams = requestParams!!
            requestParams["cartTotalMoneyAll"] = queryBean?.cartTotalMoneyAll
            requestParams["payTotalMoneyAll"] = queryBean?.payTotalMoneyAll

            queryBean?.let {
                // When validList is null or empty, any "items" value already in requestParams is
                // kept.
                if (it.validList != null && it.validList.size > 0) {
                    val itemList = arrayOfNulls<OrderQueryItem>(it.validList.size)
                    for (i in itemList.indices) {
                        val itemBean = it.validList[i]
                        val queryItem = OrderQueryItem()
                        itemList[i] = queryItem
                        queryItem.cartId = itemBean.cartId
                        queryItem.itemsId = itemBean.itemsId
                        queryItem.price = itemBean.price
                        queryItem.skuId = itemBean.skuId
                        queryItem.skuNum = itemBean.skuNum
                        queryItem.shopId = itemBean.shopId
                        // On the query item, secKill is taken from each valid item's spikeStatus.
                        queryItem.secKill = itemBean.spikeStatus
                        queryItem.orderId = itemBean.orderId
                    }
                    requestParams["items"] = itemList
                }
                // secKill and extrdata are written even when there are no valid items.
                requestParams["secKill"] = it.secKill
                requestParams["extrdata"] = it.extraData

            }

        }
    }

    /**
     * Overwrites money, coupon, item-list, activity and extra-data fields of the current orderInfo
     * in place; if no order has been loaded, the result is ignored. orderInfoLiveData is not
     * re-posted here.
     */
    fun updateOrderInfo(createBean: CreateOrderResultBean) {
        if (orderInfo != null) {
            orderInfo!!.benifitTotalMoneyAll = createBean.benifitTotalMoneyAll
            orderInfo!!.couponCodeId = createBean.couponCodeId
            orderInfo!!.couponDesc = createBean.couponDesc
            orderInfo!!.couponListIsShow = createBean.couponListIsShow
            orderInfo!!.itemsTotalMoneyAll = createBean.itemsTotalMoneyAll
            orderInfo!!.payTotalMoneyAll = createBean.payTotalMoneyAll
            orderInfo!!.expressTotalMoneyAll = createBean.expressTotalMoneyAll
            orderInfo!!.couponCodeList = createBean.couponCodeList
            orderInfo!!.cartTotalMoneyAll = createBean.cartTotalMoney
            orderInfo!!.discountTotalMoneyAll = createBean.discountTotalMoneyAll
            orderInfo!!.validList = createBean.validList
            orderInfo!!.invalidList = createBean.invalidList
            orderInfo!!.moneyShowList = createBean.moneyShowList
            orderInfo!!.secKill = createBean.secKill
            orderInfo!!.activityInfo = createBean.activityInfo
            orderInfo!!.extraData = createBean.extraData
        }
    }

    /**
     * Rebuilds requestParams from the last posted create result and reloads the order with type 0;
     * it does nothing if there is no result or no parameters yet.
     */
    fun refreshParamsFromResult() {
        if (createResultLiveData.value != null && requestParams != null) {
            val requestParams = requestParams
            requestParams!!["cartTotalMoneyAll"] = createResultLiveData.value!!.cartTotalMoney
            // Items and extrdata are only replaced when the result has valid items;
            // cartTotalMoneyAll is always updated.
            if (createResultLiveData.value!!.validList != null && createResultLiveData.value!!.validList.size > 0) {
                val itemList = arrayOfNulls<OrderQueryItem>(createResultLiveData.value!!.validList.size)
                for (i in createResultLiveData.value!!.validList.indices) {
                    val queryItem = OrderQueryItem()
                    itemList[i] = queryItem
                    queryItem.itemsId = createResultLiveData.value!!.validList[i].itemsId
                    queryItem.skuId = createResultLiveData.value!!.validList[i].skuId
                    queryItem.skuNum = createResultLiveData.value!!.validList[i].skuNum
                    queryItem.cartId = createResultLiveData.value!!.validList[i].cartId
                    queryItem.price = createResultLiveData.value!!.validList[i].price
                    queryItem.shopId = createResultLiveData.value!!.validList[i].shopId
                    // No secKill value is set per item here, unlike in putQueryParams.
                    queryItem.orderId = createResultLiveData.value!!.validList[i].orderId
                }
                requestParams["items"] = itemList
                requestParams["extrdata"] = createResultLiveData.value!!.extraData

            }
            loadOrderInfo(requestParams!!, 0)
        }
    }



    /**
     * The address goes into both requests: as "distId" for loading and on the create bean for
     * submitting.
     */
    fun setAddressId(addressId: Long) {
        requestParams?.put("distId", addressId)
        createOrderBean.setAddressId(addressId)
    }

    fun setBuyerId(buyerId: Long) {
        requestParams?.put("buyerId", buyerId)
        createOrderBean.setBuyerId(buyerId)
    }

    /**
     * Choosing a coupon immediately reloads the order, so totals and coupon selection come back
     * from the server.
     */
    fun setCouponCodeId(couponCodeId: String) {
        createOrderBean.couponCodeId = couponCodeId
        requestParams?.put("couponCodeId", couponCodeId)
        loadOrderInfo(requestParams!!, 0)
    }

    /**
     * Null ids and terms become 0, and a null realChannel stores an empty extraInfo.
     */
    fun setPayChannelInfo(payChannelId: Int?, payChannel: String?, realChannel: String?, choosedTerm: Int?) {
        createOrderBean.payChannelId = payChannelId ?: 0
        createOrderBean.payChannel = payChannel
        createOrderBean.realChannel = realChannel
        createOrderBean.choosedTerm = choosedTerm ?: 0
        extraInfo = realChannel ?: ""
    }


}
