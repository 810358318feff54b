/*
 * Sends the shop home request and reads the shop id back out of a home bean. loadShopHome passes
 * the shopId, memberId and channelId kept by ShopRepository, plus the pageType given at
 * construction, and relays success or error to the caller's SafeCallback. getShopId does not use
 * the response of that call directly. It walks the bean returned by getShopHome instead.
 */
package com.mall.domain.shop.home;

import android.support.annotation.NonNull;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;
import com.mall.base.SafeCallback;
import com.mall.base.net.MallApiCallback;
import com.mall.domain.shop.ShopRepository;

public class ShopHomeRequestImpl extends ShopRepository implements ShopHomeRequest {
    /**
     * Starts as an empty string, but the constructor always overwrites it, so it holds whatever
     * the caller passed, null included.
     */
    private String pageType = "";

    public ShopHomeRequestImpl(long shopId, long memberId, String pageType, int channelId) {
        super(shopId, memberId, channelId);
        this.pageType = pageType;
    }

    @Override
    public ApiCall loadShopHome(SafeCallback<ShopHomeBean> safeCallback) {
        ApiCall<GeneralResponse<ShopHomeBean>> call = shopHomeApi.loadShopHome(shopId, memberId, channelId, pageType);
        call.enqueue(new MallApiCallback<ShopHomeBean>() {
            @Override
            public void onSuccess(@NonNull ShopHomeBean data) {
                // The bean goes to the caller only; this method does not store it, so getShopId
                // sees it only through getShopHome.
                safeCallback.onSuccess(data);
            }

            @Override
            public void onError(Throwable t) {
                safeCallback.onError(t);
            }
        });
        // The enqueued call is returned so the caller keeps a handle on the request in flight.
        return call;
    }

    @Override
    public long getShopId() {
        // Each link of vo.titleObj.shopInfo is checked for null, and any gap gives 0; for example,
        // a bean whose vo is null returns 0, not an exception.
        ShopHomeBean bean = getShopHome();
        if (bean != null && bean.vo != null && bean.vo.titleObj != null && bean.vo.titleObj.shopInfo != null) {
            return bean.vo.titleObj.shopInfo.id;
        }
        return 0;
    }

}
