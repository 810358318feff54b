/*
 * Drives the pre-sale order page through three server calls: a preview load, an order create, and
 * polling for the create result. The params JSON object is set by requestPreSale and then edited
 * in place by the setters and by syncParamsFromBean, so it must be set before any of them run.
 * preSaleData always holds the latest server bean; create and poll responses replace it. Each
 * request is stored in calls under its own tag and cancelled by that tag before it is sent again.
 * Results go out through preSaleLiveData and createLiveData, and toastMessage carries the
 * LOAD/FINISH/ERROR signals.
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
import com.mall.domain.create.presale.DeviceParams
import com.mall.domain.create.presale.PreSaleCreateDataBean
import com.mall.domain.create.presale.PreSaleDataBean
import com.mall.domain.create.presale.PreSaleRepository
import com.mall.domain.create.submit.CartParamsInfo
import com.mall.ui.BaseSubmitViewModel
import java.math.BigDecimal
import java.util.HashMap

/**
 * 预售下单页ViewModel
 */
class PreSaleViewModel(application: Application) : BaseSubmitViewModel(application) {

    /**
     * 接口请求参数快捷获取
     */
    var params: JSONObject? = null
        /**
         * Only setParams assigns this, and it keeps the caller's object rather than a copy, so
         * later putParam calls also change the caller's JSON.
         */
        private set

    /**
     * 预售下单页数据拉取
     */
    private val repository = PreSaleRepository()

    // region LiveData
    val preSaleLiveData = MutableLiveData<PreSaleDataBean>()
    /**
     * Both requestCreate and pollCreateResult publish here, including null and unmerged responses.
     */
    val createLiveData = MutableLiveData<PreSaleCreateDataBean>()
    // endregion

    /**
     * 购物车准备参数集合
     */
    private var cartParams: CartParamsInfo? = null

    /**
     * 预售下单页数据结构
     */
    var preSaleData: PreSaleDataBean? = null

    /**
     * 每个商品限购的数量
     */
    private var spuLimitNum: Int = 0

    private var shopNotice: Int = 1

    fun requestPreSale(requestParams: JSONObject?, needLoading: Boolean) {
        // A null requestParams skips everything, with no loading signal and no request.
        requestParams?.let { it ->
            setParams(it)
            toastMessage.setValue("LOAD")
            enabled = needLoading
            // Any earlier preview call under this tag is cancelled, and the new call is stored
            // under the same key once it has been issued.
            cancelCall("REQUEST_PRE")
            val call = repository.loadPreSaleInfo(object : SafeCallback<PreSaleDataBean?>(this) {

                override fun onSuccess2(data: PreSaleDataBean?) {
                    toastMessage.setValue("FINISH")
                    // This runs before preSaleData is reassigned, so selectCoupon compares the
                    // previous bean's coupon with the new one.
                    selectCoupon(data)
                    if (data?.itemsInfo != null) {
                        spuLimitNum = data.itemsInfo.spuLimitNum
                    }
                    // Before the bean is published, a notice flag of 1 from the server is
                    // rewritten to 2.
                    if (data != null && data.shopIsNotice == 1) {
                        data.shopIsNotice = 2
                    }
                    preSaleData = data
                    preSaleLiveData.setValue(data)
                }

                override fun onError(e: Throwable?) {
                    toastMessage.setValue("ERROR")
                    if (e != null && e.message != null) {
                        UiUtils.showToast(e.message)
                    }
                    // Writes the last loaded bean's coupon back into params, so the next request
                    // does not carry a coupon id set through setCouponCodeId that this failed
                    // request used.
                    if (preSaleData != null) {
                        putParam("couponCodeId", preSaleData!!.couponCodeId)
                    }
                }
            }, params)
            calls["REQUEST_PRE"] = call
        }
    }

    fun requestCreate() {
         // With no bean loaded there is nothing to submit, so only FINISH is sent to end the
         // loading state.
         if (preSaleData == null) {
            toastMessage.setValue("FINISH")
        } else {
            val p = preSaleData!!
            // The bean itself is the request body, so device and cart fields are written onto it
            // before sending.
            fillCartParams(p)
            cancelCall("REQUEST_CREATE")
            val call = repository.createOrder(object : SafeCallback<PreSaleCreateDataBean?>(this) {
                override fun onSuccess2(data: PreSaleCreateDataBean?) {
                    // The server bean is merged only when presaleInfo exists and codeType is
                    // neither 1 nor -115; otherwise the response is published as it is and
                    // preSaleData stays unchanged.
                    if (data != null && data.codeType != 1 && data.presaleInfo != null && data.codeType != -115) {
                        if (data.codeType == -705 || data.codeType == -706 || data.codeType == -114 ||
                                data.codeType == -116 || data.codeType == -904 || data.codeType == -902) {
                            // For these codes params are rebuilt from the server bean, so the next
                            // preview request sends the server's values.
                            syncParamsFromBean(data.presaleInfo)
                        }
                        if (data.presaleInfo.itemsInfo != null) {
                            spuLimitNum = data.presaleInfo.itemsInfo.spuLimitNum
                        }
                        selectCoupon(data.presaleInfo)
                        // Copies the response code onto the new bean so that readers of
                        // preSaleData see why the create did not complete.
                        data.presaleInfo.codeMsg = data.codeMsg
                        data.presaleInfo.codeType = data.codeType
                        preSaleData = data.presaleInfo
                    }
                    toastMessage.setValue("FINISH")
                    createLiveData.setValue(data)
                }

                // Reported with errorCode -999 and type 0, the same values pollCreateResult
                // reports on failure.
                override fun onError(e: Throwable) {
                    val map = HashMap<String, String>()
                    map["errorCode"] = "-999"
                    map["type"] = "0"
                    MallStatisticsReporter.trackPageClick(
                            R.string.mall_statistics_mall_ordersubmit_v3,
                            map,
                            R.string.mall_statistics_presale_page
                    )
                    toastMessage.setValue("ERROR")
                    showToast(UiUtils.getString(R.string.mall_asyn_server_error))
                }
            }, p)
            calls["REQUEST_CREATE"] = call
        }
    }

    // region 轮询创建订单
    fun pollCreateResult(orderId: Long) {
        // elapsedRealtime is monotonic, so changing the wall clock cannot stretch or cut the
        // 30-second window.
        val tick = SystemClock.elapsedRealtime()
        // 轮询超过30秒则停止
        if (timestamp != 0L && tick - timestamp >= 30000L) {
            dialogMessage.setValue(UiUtils.getString(R.string.mall_asyn_loading_finish))
            val map = HashMap<String, String>()
            map["errorCode"] = "2000"
            map["type"] = "0"
            MallStatisticsReporter.trackPageClick(
                    R.string.mall_statistics_mall_ordersubmit_v3,
                    map,
                    R.string.mall_statistics_presale_page
            )
            return
        }
        cancelCall("REQUEST_CREATE_POLLING")
        val call = repository.pollCreateOrder(object : SafeCallback<PreSaleCreateDataBean?>(this) {
            override fun onSuccess2(data: PreSaleCreateDataBean?) {
                toastMessage.setValue("FINISH")
                // Unlike requestCreate, this path merges without the -115 check and never resyncs
                // params.
                if (data != null && data.codeType != 1 && data.presaleInfo != null) {
                    if (data.presaleInfo!!.itemsInfo != null) {
                        spuLimitNum = data.presaleInfo!!.itemsInfo.spuLimitNum
                    }
                    selectCoupon(data.presaleInfo)
                    data.presaleInfo!!.codeMsg = data.codeMsg
                    data.presaleInfo!!.codeType = data.codeType
                    preSaleData = data.presaleInfo
                }
                createLiveData.setValue(data)
            }

            override fun onError(e: Throwable?) {
                val map = HashMap<String, String> ()
                map["errorCode"] = "-999"
                map["type"] = "0"
                MallStatisticsReporter.trackPageClick(
                        R.string.mall_statistics_mall_ordersubmit_v3,
                        map,
                        R.string.mall_statistics_presale_page
                )
                toastMessage.setValue("FINISH")
                showToast(UiUtils.getString(R.string.mall_asyn_server_error))
            }
        }, orderId)
        calls["REQUEST_CREATE_POLLING"] = call
    }
    // endregion

    // region 工具方法
    private fun setParams(params: JSONObject?) {
        this.params = params
        // Device fields are added to every params object passed in, so each preview request
        // carries them.
        putParam("deviceInfo", MallContext.getDeviceModel())
        putParam("deviceType", "3")
        putParam("sdkVersion", BiliPay.getSdkVersion())
    }

    /**
     * Device params are rebuilt on every create. Cart fields are copied only when cartParams is
     * set, and orderId and activityInfo only when positive or non-null, so the bean's own values
     * survive otherwise.
     */
    private fun fillCartParams(data: PreSaleDataBean) {
        data.deviceParam = buildDeviceParams()
        if (cartParams != null) {
            cartParams!!.let {
                data.from = it.from
                data.cartOrderType = it.sourceType
                data.source = it.source
                if (it.orderId > 0) {
                    data.orderId = it.orderId
                }
                if (it.activityInfo != null) {
                    data.activityInfo = it.activityInfo
                }
            }
        }
    }

    /**
     * 从PreSaleDataBean中，取出有效信息，编辑原始请求参数
     * @param data PreSaleDataBean
     */
    fun syncParamsFromBean(data: PreSaleDataBean?) {
        if (params == null && data == null) {
            return
        }
        data!!
        putParam("secKill", data.secKill)
        // Building the BigDecimal from the string form keeps the printed decimal digits, for
        // example 0.1, and not a binary approximation.
        putParam("cartTotalMoneyAll", BigDecimal(data.cartTotalMoneyAll.toString()))
        putParam("cartOrderType", data.cartOrderType)
        putParam("couponCodeId", data.couponCodeId)
        putParam("notifyphone", data.notifyphone)
        putParam("shopIsNotice", data.shopIsNotice)
        putParam("extraData", data.extraData)
        // The itemsInfo entry is cast to a JSONObject, its fields are overwritten in place from
        // the bean, and it is then put back.
        val itemsJsonString = params?.get("itemsInfo") as JSONObject?
        if (itemsJsonString != null && data.itemsInfo != null) {
            itemsJsonString["price"] = data.itemsInfo.price
            itemsJsonString["secKill"] = data.itemsInfo.secKill
            itemsJsonString["cartId"] = data.itemsInfo.cartId
            itemsJsonString["frontPrice"] = data.itemsInfo.frontPrice
            itemsJsonString["itemsId"] = data.itemsInfo.itemsId
            itemsJsonString["preDepositPrice"] = data.itemsInfo.preDepositPrice
            itemsJsonString["shopId"] = data.itemsInfo.shopId
            itemsJsonString["skuNum"] = data.itemsInfo.skuNum
            itemsJsonString["skuId"] = data.itemsInfo.skuId
            putParam("itemsInfo", itemsJsonString)
        }
    }

    /**
     * Null ids and terms become 0, and the base class's extraInfo gets the real channel, or an
     * empty string when there is none.
     */
    fun setPayChannel(payChannelId: Int?, payChannel: String?, realChannel: String?, choosedTerm: Int?) {
        preSaleData?.apply {
            this.payChannelId = payChannelId ?: 0
            this.payChannel = payChannel
            this.realChannel = realChannel
            this.choosedTerm = choosedTerm ?: 0
        }
        extraInfo = realChannel ?: ""
    }

    /**
     * Keeps the bean and the request params in step for the phone number.
     */
    fun setNotifyPhone(notifyPhone: String) {
        preSaleData?.notifyphone = notifyPhone
        putParam("notifyphone", notifyPhone)
    }

    /**
     * Only params change here, which lets a failed preview restore the bean's coupon id.
     */
    fun setCouponCodeId(data: String) {
        putParam("couponCodeId", data)
    }

    /**
     * The value is stored as a string in params but as an Int in the bean and in shopNotice.
     */
    fun setShopNotice(value: Int) {
        shopNotice = value
        putParam("shopIsNotice", value.toString())
        preSaleData?.shopIsNotice = value
    }

    /**
     * 更新订单接口参数中的skuNum
     */
    fun updateSkuNum(skuNum: Int) {
        // Does nothing when params or its itemsInfo is missing. The total is frontPrice times
        // skuNum, so frontPrice "12.50" and skuNum 3 give 37.50.
        params?.apply {
            if (this["itemsInfo"] != null) {
                val itemsJsonString = this["itemsInfo"] as JSONObject
                itemsJsonString["skuNum"] = skuNum
                this["cartTotalMoneyAll"] = BigDecimal(itemsJsonString["frontPrice"].toString()).multiply(BigDecimal(skuNum))
                this["itemsInfo"] = itemsJsonString
            }
        }
    }

    // endregion

    // region 私有工具方法
    /**
     * 构造请求参数中的deviceParam字段
     * @return DeviceParams
     */
    private fun buildDeviceParams(): DeviceParams {
        // Uses the same device model and deviceType "3" that setParams writes.
        val deviceParams = DeviceParams()
        deviceParams.deviceInfo = MallContext.getDeviceModel()
        deviceParams.deviceType = "3"
        if (cartParams != null) {
            cartParams!!.let {
                deviceParams.recId = it.recId
                deviceParams.from = it.from
                deviceParams.source = it.source
                deviceParams.activityId = it.activityId
            }
        }
        return deviceParams
    }

    /**
     * Marks every coupon whose id equals the bean's couponCodeId, without clearing flags already
     * set.
     */
    private fun selectCoupon(data: PreSaleDataBean?) {
        if (data != null) {
            if (data.couponCodeList != null && data.couponCodeList.size > 0) {
                for (i in data.couponCodeList.indices) {
                    if (data.couponCodeId == data.couponCodeList[i].couponCodeId) {
                        data.couponCodeList[i].isSelect = true
                    }
                }
            }
            // preSaleData is still the previous bean here, so loading becomes true only when the
            // previous coupon id was non-empty and the new one is empty. For example, "A" followed
            // by "" gives true.
            loading = !TextUtils.isEmpty(preSaleData?.couponCodeId) && "-1" != data.couponCodeId && TextUtils.isEmpty(data.couponCodeId)
        }
    }

    private fun putParam(k: String, v: Any?) {
        // The !! throws if params has not been set, so the setters that reach this need
        // requestPreSale to have run first.
        params!![k] = v
    }
    // endregion
}
