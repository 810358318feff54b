/*
 * Runs a paid-video purchase in three steps: a confirm dialog, order creation on the server, and
 * payment through BiliPay. Once payment reports success, it checks the order state. The helper is
 * both the dialog's confirm listener and the payment callback. It keeps the video detail from pay
 * and the order id from creation for the later steps. Each network callback and the payment result
 * first check that the fragment can still show UI. Outcomes go back to the fragment as
 * onUgcPaySuccess or an error dialog.
 */
package tv.danmaku.bili.ui.video.helper

import android.text.TextUtils
import app.player.ApiCall
import app.player.LoadingDialog4
import android.support.v4.util.ArrayMap
import app.player.ToastHelper
import app.player.UgcPayConfirmDialog
import com.alibaba.fastjson.JSONObject
import com.bilibili.lib.bilipay.BiliPay
import com.bilibili.lib.bilipay.domain.cashier.channel.PaymentChannel
import com.bilibili.magicasakura.widgets.TintProgressDialog
import com.bilibili.okretro.ApiCallback
import com.bilibili.okretro.GeneralResponse
import com.bilibili.okretro.ServiceFactory
import kotlin.jvm.JvmSuppressWildcards
import retrofit2.http.BaseUrl
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import tv.danmaku.bili.R
import tv.danmaku.bili.ui.video.VideoDetailFragment
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.utils.AccountUtils

class UgcPayHelper constructor(private val fragment: VideoDetailFragment?) : UgcPayConfirmDialog.PayConfirmListener, BiliPay.BiliPayCallback {
    /**
     * Set by pay and read by createOrder; it stays null until pay passes its checks.
     */
    private var videoDetail: BiliVideoDetail? = null
    /**
     * The order id from the create response, used by checkOrder and shown in the failure text.
     */
    private var ugcOrderId: String? = null

    fun pay(detail: BiliVideoDetail?) {
        if (fragment == null || detail == null) return
        // When the user is not logged in, this stops before anything is stored or shown.
        if (!LoginNavigator.checkLogin(fragment.getContext()!!)) return
        videoDetail = detail
        val dialog = UgcPayConfirmDialog(fragment.getContext()!!)
        dialog.setListener(this)
        dialog.bindDetail(detail)
        dialog.show()
    }

    override fun onConfirm() {
        createOrder()
    }

    private fun createOrder() {
        if (fragment == null || videoDetail == null) return
        val loading = TintProgressDialog.show(fragment.getContext(), null, fragment.getString(R.string.ugc_pay_creating_order), true, false)
        val accessKey = AccountUtils.getAccessKey(fragment.getContext())
        // Form fields for the create request: the video's avid as oid, archive as the order type
        // and bp as the currency.
        val params = ArrayMap<String, Any?>()
        params.put("access_key", accessKey)
        params.put("oid", videoDetail!!.mAvid)
        params.put("otype", "archive")
        params.put("currency", "bp")
        val callback = object : ApiCallback<JSONObject>() {
            override fun onSuccess(json: JSONObject?) {
                if (!isUnavailable()) {
                    loading.dismiss()
                    if (json != null) {
                        // Stored before payment starts, so checkOrder can query this order after
                        // BiliPay reports success.
                        ugcOrderId = json.getString("order_id")
                        val payData = json.getString("pay_data")
                        BiliPay.payment(fragment, payData, accessKey, this@UgcPayHelper)
                    } else {
                        // A null body is handled the same way as a request failure.
                        onError(null)
                    }
                }
            }

            override fun onError(e: Throwable?) {
                if (!isUnavailable()) {
                    loading.dismiss()
                    val title = fragment.getString(R.string.ugc_pay_create_order_failed)
                    fragment.showErrorDialog(title, "")
                }
            }
        }
        ServiceFactory.createService(UgcPayHelper.UgcPayApiService::class.java).createUgcPayOrder(params).enqueue(callback)

    }

    private fun checkOrder() {
        // Without an order id or a usable fragment there is nothing to check, and no loading
        // dialog is shown.
        if (fragment == null || TextUtils.isEmpty(ugcOrderId) || isUnavailable()) {
            return
        }
        val loading = LoadingDialog4.show(fragment.getContext(), fragment.getString(R.string.ugc_pay_ensure_order_result))
        val accessKey = AccountUtils.getAccessKey(fragment.getContext())
        val params = ArrayMap<String, Any?>()
        params.put("access_key", accessKey)
        params.put("order_id", ugcOrderId)
        val callback = object : ApiCallback<JSONObject>() {
            override fun onSuccess(json: JSONObject?) {
                if (!isUnavailable()) {
                    loading.dismiss()
                    val state = json?.getString("state")
                    // Only the states paid and finished count as success; any other state,
                    // including a null body, shows the failure dialog with the user id and order
                    // id.
                    val paid = "paid" == state || "finished" == state
                    if (paid) {
                        fragment.onUgcPaySuccess()
                    } else {
                        val title = fragment.getString(R.string.ugc_pay_order_failed)
                        val errorInfo = fragment.getString(R.string.ugc_pay_error_info, AccountUtils.getUserIdString(fragment.getContext()),
                                ugcOrderId)
                        fragment.showErrorDialog(title, errorInfo)
                    }
                }
            }

            // A network error shows the same failure dialog as an unpaid state.
            override fun onError(t: Throwable) {
                if (!isUnavailable()) {
                    loading.dismiss()
                    val title = fragment.getString(R.string.ugc_pay_order_failed)
                    val errorInfo = fragment.getString(R.string.ugc_pay_error_info, AccountUtils.getUserIdString(fragment.getContext()),
                            ugcOrderId)
                    fragment.showErrorDialog(title, errorInfo)
                }
            }

        }
        ServiceFactory.createService(UgcPayHelper.UgcPayApiService::class.java).checkUgcPayOrder(params).enqueue(callback)
    }

    override fun onPayResult(channelId: Int, payStatus: Int, msg: String?, channelCode: Int, channelResult: String?) {
        if (!isUnavailable()) {
            // Statuses are compared by enum ordinal. Success leads to the server-side order check,
            // a user cancel only shows a toast, and any other status shows the channel message in
            // an error dialog.
            if (payStatus == PaymentChannel.PayStatus.SUC.ordinal) {
                checkOrder()
            } else if (payStatus == PaymentChannel.PayStatus.FAIL_USER_CANCEL.ordinal) {
                ToastHelper.showShort(fragment!!.getContext(), R.string.ugc_pay_user_canceled)
            } else {
                if (fragment != null) {
                    val title = fragment.getString(R.string.ugc_pay_order_failed)
                    fragment.showErrorDialog(title, msg ?: "")
                }
            }
        }
    }

    // True when the fragment or its host can no longer show UI
    private fun isUnavailable(): Boolean {
        // The order of checks matters: each null check guards the dereference after it, so the
        // fragment is checked before its activity and the activity before isFinishing.
        return fragment == null || fragment.getActivity() == null || fragment.getActivity()!!.isFinishing
                || fragment.getFragmentManager()!!.isDestroyed()
    }

    /**
     * Create posts the parameters as a form body, and check sends them as query parameters; both
     * return a GeneralResponse that wraps a JSONObject.
     */
    @BaseUrl("https://api.example")
    interface UgcPayApiService {
        @FormUrlEncoded
        @POST("/x/ugcpay/v2/trade/create")
        @JvmSuppressWildcards
        fun createUgcPayOrder(@FieldMap params: Map<String, Any?>): ApiCall<GeneralResponse<JSONObject>>

        @GET("/x/ugcpay/v1/trade")
        @JvmSuppressWildcards
        fun checkUgcPayOrder(@QueryMap params: Map<String, Any?>): ApiCall<GeneralResponse<JSONObject>>
    }

}
