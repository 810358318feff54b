package com.mall.domain.address

import app.player.ApiCall
import com.bilibili.okretro.GeneralResponse
import com.bilibili.okretro.anno.RequestInterceptor
import com.bilibili.okretro.anno.Timeout
import com.mall.base.BaseModel
import com.mall.base.net.CommonParamsInterceptor
import com.mall.domain.address.bean.AddressListVo
import com.mall.domain.create.submit.address.AddressEditResultBean
import okhttp3.RequestBody
import retrofit2.http.BaseUrl
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 地址簿相关 API
 */
@BaseUrl(value = "https://shop.example")
interface AddressApiService {

    /**
     * 查询已登录用户收货地址
     */
    @RequestInterceptor(CommonParamsInterceptor::class)
    @Timeout(conn = 20000, read = 20000, write = 20000)
    @GET("/mall-c/cart/na/dist/list")
    fun queryAddrList(
        @Query(value = "mid") mid: Long
    ): ApiCall<GeneralResponse<AddressListVo>>

    /**
     * 添加新的收获地址
     */
    @RequestInterceptor(CommonParamsInterceptor::class)
    @Timeout(conn = 20000, read = 20000, write = 20000)
    @POST("/mall-c/cart/na/dist/add")
    fun addAddress(@Body body: RequestBody): ApiCall<GeneralResponse<AddressEditResultBean>>

    /**
     * 编辑收获地址
     */
    @RequestInterceptor(CommonParamsInterceptor::class)
    @Timeout(conn = 20000, read = 20000, write = 20000)
    @POST("/mall-c/cart/na/dist/update")
    fun updateAddress(@Body body: RequestBody): ApiCall<GeneralResponse<AddressEditResultBean>>

    /**
     * 删除收获地址
     */
    @RequestInterceptor(CommonParamsInterceptor::class)
    @Timeout(conn = 20000, read = 20000, write = 20000)
    @POST("/mall-c/cart/na/dist/delete")
    fun deleteAddress(@Query("distId") distId: Long): ApiCall<GeneralResponse<AddressEditResultBean>>

    /**
     * 更新发货收获地址
     */
    @RequestInterceptor(CommonParamsInterceptor::class)
    @Timeout(conn = 20000, read = 20000, write = 20000)
    @POST("/mall-c//orderUpdate/receiveMsg/modify")
    fun updateOrderAddress(
        @Query("orderId") orderId: Long,
        @Query("mid") mid: Long,
        @Body body: RequestBody
    ): ApiCall<GeneralResponse<BaseModel>>

}
