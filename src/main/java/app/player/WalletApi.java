/*
 * Declares the wallet HTTP endpoints used through ServiceFactory.create: five POST calls under one
 * base URL. Each takes a prebuilt RequestBody and a raw Cookie header value, and returns an
 * ApiCall over a PaymentResponse of its result bean. Every method runs WalletRequestInterceptor,
 * so headers added there reach all of them.
 */
package app.player;

import com.bilibili.lib.bilipay.domain.api.PaymentResponse;
import com.bilibili.lib.biliwallet.domain.bean.wallet.ResultConsumeListBean;
import com.bilibili.lib.biliwallet.domain.bean.wallet.ResultCouponListBean;
import com.bilibili.lib.biliwallet.domain.bean.wallet.ResultRechargeListBean;
import com.bilibili.lib.biliwallet.domain.bean.wallet.ResultWalletPanelBean;
import com.bilibili.lib.biliwallet.domain.bean.walletv2.ResultMineWalletPanelBean;
import com.bilibili.okretro.anno.RequestInterceptor;

import okhttp3.RequestBody;
import retrofit2.http.BaseUrl;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * <p>钱包 sdk 所需的 api</p>
 */
@BaseUrl("https://pay.example")
public interface WalletApi {

    // 钱包首页 - 我的钱包资产
    @POST("/paywallet/wallet/getUserWallet")
    @RequestInterceptor(WalletRequestInterceptor.class)
    ApiCall<PaymentResponse<ResultWalletPanelBean>>
    requestWalletPanel(
            @Body RequestBody requestBody
            , @Header("Cookie") String cookie
    );

    // 钱包首页 - 我的钱包资产  v2 新接口
    @POST("/paywallet/wallet/getWalletPage")
    @RequestInterceptor(WalletRequestInterceptor.class)
    ApiCall<PaymentResponse<ResultMineWalletPanelBean>>
    requestWalletPanelV2(
            @Body RequestBody requestBody
            , @Header("Cookie") String cookie
    );

    /**
     * Consumption records list, called by WalletRecordRepository.queryConsumeRecords.
     */
    @POST("/paywallet/wallet/listForUserPays")
    @RequestInterceptor(WalletRequestInterceptor.class)
    ApiCall<PaymentResponse<ResultConsumeListBean>>
    requestConsumeList(
            @Body RequestBody requestBody
            , @Header("Cookie") String cookie
    );

    /**
     * Recharge records list, called by WalletRecordRepository.queryRechargeRecords.
     */
    @POST("/paywallet/wallet/listForUserRecharges")
    @RequestInterceptor(WalletRequestInterceptor.class)
    ApiCall<PaymentResponse<ResultRechargeListBean>>
    requestRechargeList(
            @Body RequestBody requestBody
            , @Header("Cookie") String cookie
    );

    /**
     * Coupon list; unlike the other four its path sits under /paywallet/coupon. It is called by
     * WalletRecordRepository.queryCouponRecords.
     */
    @POST("/paywallet/coupon/listForUserCoupons")
    @RequestInterceptor(WalletRequestInterceptor.class)
    ApiCall<PaymentResponse<ResultCouponListBean>>
    requestCouponList(
            @Body RequestBody requestBody
            , @Header("Cookie") String cookie
    );
}
