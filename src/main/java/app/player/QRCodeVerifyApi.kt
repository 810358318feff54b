/*
 * Declares a GET endpoint that verifies a scanned QR code string, sent as the qr query parameter.
 */
package app.player

import com.bilibili.okretro.GeneralResponse
import com.bilibili.okretro.anno.RequestInterceptor
import com.bilibili.okretro.anno.Timeout
import com.mall.base.net.CommonParamsInterceptor
import com.mall.domain.qrcode.bean.QRCodeVerifyDataBean
import retrofit2.http.BaseUrl
import retrofit2.http.GET
import retrofit2.http.Query

@BaseUrl("https://tickets.example")
interface QRCodeVerifyApi {
    /**
     * The interceptor adds common parameters. Connect, read and write each time out after 20
     * seconds.
     */
    @GET("api/ticket/ticket/verify")
    @RequestInterceptor(CommonParamsInterceptor::class)
    @Timeout(conn = 20000, read = 20000, write = 20000)
    fun verifyQRCode(@Query("qr") qrCode: String): ApiCall<GeneralResponse<QRCodeVerifyDataBean>>
}
