/*
 * Fetches a shop's data over the network and holds the shop home page that a caller stores on it.
 * The constructor builds the three API clients and reads the signed-in member id from the account
 * service. Every request then sends the stored shopId and memberId. Each load method enqueues its
 * call, passes success or error to the SafeCallback, and returns the ApiCall so the caller keeps a
 * handle to it. loadShopHome does not store its own result; the caller must pass it to setShopHome
 * before getShopHome returns it.
 */
package com.mall.domain.shop;

import android.support.annotation.NonNull;

import app.player.AccountServiceImpl;
import app.player.ApiCall;
import app.player.ServiceFactory;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.okretro.GeneralResponse;
import com.mall.base.SafeCallback;
import com.mall.base.context.MallContext;
import com.mall.base.net.MallApiCallback;
import com.mall.domain.shop.category.ShopCategoryBean;
import com.mall.domain.shop.category.ShopCategorySearchBean;
import com.mall.domain.shop.head.ShopHeadDataBean;
import com.mall.domain.shop.home.ShopHomeBean;
import com.mall.domain.shop.remote.ShopApiService;
import com.mall.domain.shop.remote.ShopDataSource;
import com.mall.domain.shop.remote.ShopMallApi;
import com.mall.domain.shop.remote.ShopSearchApi;

import java.util.HashMap;
import java.util.Set;

public class ShopRepository implements ShopDataSource {
    /**
     * Set only through setShopHome, and is null until that is called.
     */
    private ShopHomeBean homeBean;
    private ShopHeadDataBean headData;
    protected ShopMallApi shopHomeApi;
    private ShopSearchApi searchApi;
    protected ShopApiService apiService;
    protected long channelId;
    protected long shopId;
    /**
     * Stays 0 when no account service or snapshot exists, so requests then go out with member id
     * 0.
     */
    protected long memberId;
    private int type;

    private AccountServiceImpl accountService;


    public ShopRepository(long shopId, long channelId, int type) {
        this.channelId = channelId;
        this.shopId = shopId;
        this.type = type;
        if (apiService == null) {
            apiService = ServiceFactory.create(ShopApiService.class,
                    MallContext.getInstance().getApplication());
        }
        if (shopHomeApi == null) {
            shopHomeApi = ServiceFactory.create(ShopMallApi.class,
                    MallContext.getInstance().getApplication());
        }
        if (searchApi == null) {
            searchApi = ServiceFactory.create(ShopSearchApi.class,
                    MallContext.getInstance().getApplication());
        }
        // The router service is cast straight to AccountServiceImpl, so any other implementation
        // registered under account would throw ClassCastException here.
        accountService = (AccountServiceImpl) MallContext.getInstance().createRouter().getService("account");
        if (accountService != null && accountService.getSnapshot() != null) {
            memberId = accountService.getSnapshot().mid;
        }
    }

    @Override
    public ApiCall loadShopHome(final SafeCallback<ShopHomeBean> callback) {
        ApiCall<GeneralResponse<ShopHomeBean>> call = shopHomeApi.loadShopHome(shopId, memberId, channelId,"");
        call.enqueue(new MallApiCallback<ShopHomeBean>() {
            @Override
            public void onSuccess(@NonNull ShopHomeBean response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
        return call;
    }

    @Override
    public ApiCall loadGoods(final SafeCallback<ShopCategoryBean> callback,
                             String queryId,
                             HashMap<String, Set<String>> selectedSearchTagInfo,
                             String keywords,
                             int pageIndex,
                             int pageSize,
                             int sort, int ui) {
        // The selected tags are sent as one JSON string. For example, a map of brand to {a}
        // becomes {"brand":["a"]}.
        String filter = JSONObject.toJSONString(selectedSearchTagInfo);
        // Page index, page size and member id go out as strings here, while sort and ui stay ints.
        ApiCall<GeneralResponse<ShopCategoryBean>> call = shopHomeApi.loadGoods(shopId, queryId, filter, keywords, String.valueOf(pageIndex), String.valueOf(pageSize), String.valueOf(memberId), sort, ui);
        call.enqueue(new MallApiCallback<ShopCategoryBean>() {
            @Override
            public void onSuccess(@NonNull ShopCategoryBean response) {
                // Unlike loadShopHome, this reports through onSuccess2.
                callback.onSuccess2(response);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
        return call;
    }

    @Override
    public ApiCall searchGoods(SafeCallback<ShopCategorySearchBean> callback, String title,
                               int pageIndex, int pageSize, HashMap<String, Set<String>> filter,
                               int sort, int ps, String queryId, String from, String filterWord) {
        // Passes false as the second argument, and sends the filter map as JSON the same way
        // loadGoods does. shopId is added so the search stays within this shop.
        ApiCall<GeneralResponse<ShopCategorySearchBean>> call = searchApi.loadSearchGoods(title, false, pageIndex, pageSize, memberId,
                JSONObject.toJSONString(filter), sort, ps, queryId, shopId, from, filterWord);
        call.enqueue(new MallApiCallback<ShopCategorySearchBean>() {
            @Override
            public void onSuccess(@NonNull ShopCategorySearchBean response) {
                callback.onSuccess2(response);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
        return call;
    }

    @Override
    public void setShopHome(ShopHomeBean shopHomeBean) {
        this.homeBean = shopHomeBean;
        // If the new bean or its vo is null, homeBean is still replaced but headData keeps its
        // previous value, so the two can then describe different pages.
        if (shopHomeBean != null && shopHomeBean.vo != null) {
            headData = homeBean.vo.titleObj;
        }
    }

    @Override
    public ShopHomeBean getShopHome() {
        return homeBean;
    }

    @Override
    public int getPageType() {
        return type;
    }
}
