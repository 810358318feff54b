/*
 * Supplies the mine page's icon data from the network, a stored JSON copy, or built-in defaults.
 * The constructor fills mineData at once through refreshCache and creates the API service.
 * loadMineData fetches fresh data, fills in any missing order or function list, stores the result
 * under MINE_ICON_DATA_KEY and passes mineData to the callback. On a failed fetch or rejected
 * response it falls back to refreshCache, so callers always receive some data.
 */
package com.mall.domain.mine;

import android.support.annotation.NonNull;

import app.player.ApiCall;
import app.player.FormatUtils;
import app.player.MineApiService;
import app.player.PreferenceStore;
import common.ResourceIds;

import com.alibaba.fastjson.JSON;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;
import com.mall.base.SafeCallback;
import com.mall.base.context.MallUrlBuilder;
import com.mall.base.net.MallApiCallback;
import com.mall.ui.ticket.TicketUrlHelper;

import java.util.ArrayList;

/**
 * 我的页面数据 loader
 */
public class MineDataLoader {

    private MineApiService api;

    /**
     * The four order arrays are parallel and must keep the same length and order: index 0 is all
     * orders, then unpaid, unreceived and unrated, matching buildOrderListUrl(0) to (3).
     */
    private static final int[] orderIconResIds = new int[]{
            ResourceIds.Drawable.mall_mine_all_orders,
            ResourceIds.Drawable.mall_mine_unpay,
            ResourceIds.Drawable.mall_mine_unreceipt,
            ResourceIds.Drawable.mall_mine_unrate,
    };

    private static final String[] orderTitles = new String[]{
            FormatUtils.getStringById(ResourceIds.StringRes.mall_mine_order_tab_all),
            FormatUtils.getStringById(ResourceIds.StringRes.mall_order_list_unpay),
            FormatUtils.getStringById(ResourceIds.StringRes.mall_order_list_unreceipt),
            FormatUtils.getStringById(ResourceIds.StringRes.mall_order_list_unrate),
    };

    private static final String[] orderUrls = new String[]{
            MallUrlBuilder.buildOrderListUrl(0),
            MallUrlBuilder.buildOrderListUrl(1),
            MallUrlBuilder.buildOrderListUrl(2),
            MallUrlBuilder.buildOrderListUrl(3)
    };

    private static final int[] funcIconResIds = new int[]{
            ResourceIds.Drawable.mall_mine_eticket,

    };

    private static final String[] funcTitles = new String[]{
            FormatUtils.getStringById(ResourceIds.StringRes.mall_mine_fun_icon_tikect),
    };


    private static final String[] funcUrls = new String[]{
            TicketUrlHelper.getETicketUrl(),
    };

    /**
     * Replaced wholesale by a successful load or a parsed stored copy, so anyone holding an older
     * reference keeps the old object.
     */
    private MineDataBean mineData;
    private boolean useCache;

    /**
     * Returns the queued call so the caller keeps a handle on the request. A response is accepted
     * only when bean is non-null, codeType is 1 and vo is present; otherwise data is rebuilt from
     * cache or defaults and still passed to onSuccess.
     */
    public ApiCall<GeneralResponse<MineDataBean>> loadMineData(final SafeCallback<MineDataBean> callback) {
        ApiCall<GeneralResponse<MineDataBean>> call = api.loadMineData();
        call.enqueue(new MallApiCallback<MineDataBean>() {
            @Override
            public void onSuccess(@NonNull MineDataBean bean) {
                if (bean != null && bean.codeType == 1 && bean.vo != null) {

                    mineData = bean;
                    // The server may omit either list; defaults are filled in before storing, so
                    // the copy saved here carries both.
                    if (mineData.vo.orderList == null){
                        mineData.vo.orderList = buildOrderList();
                    }
                    if (mineData.vo.funcList == null){
                        mineData.vo.funcList = buildFuncList();
                    }
                    PreferenceStore.getInstance().putString("MINE_ICON_DATA_KEY", JSON.toJSONString(mineData));

                } else {
                    refreshCache();
                }

                callback.onSuccess(mineData);
            }

            @Override
            public void onError(Throwable t) {
                // Refresh before reporting the error so getMineData returns the stored copy or
                // defaults afterwards.
                refreshCache();
                callback.onError(t);
            }
        });
        return call;
    }

    public MineDataLoader(boolean useCache) {
        this.useCache = useCache;
        refreshCache();
        if (api == null) {
            api = ServiceFactory.createService(MineApiService.class);
        }
    }

    /**
     * Example: with useCache true and nothing stored, the existing object keeps its other lists
     * and gets both default lists; with a stored copy, the parsed object replaces mineData
     * entirely. With useCache false the stored copy is erased and only orderList and funcList are
     * reset.
     */
    public void refreshCache() {
        if (mineData == null) {
            mineData = new MineDataBean();
            mineData.vo = new MineDataVoBean();
        }

        if (useCache) {
            String cacheData = PreferenceStore.getInstance().getString("MINE_ICON_DATA_KEY", (String) null);
            if (cacheData != null) {
                mineData = JSON.parseObject(cacheData, MineDataBean.class);
            } else {
                mineData.vo.orderList = buildOrderList();
                mineData.vo.funcList = buildFuncList();
            }
        } else {
            PreferenceStore.getInstance().putString("MINE_ICON_DATA_KEY", (String) null);
            mineData.vo.orderList = buildOrderList();
            mineData.vo.funcList = buildFuncList();
        }


    }

    /**
     * Example: four icons give count 4 and four entries; "&from=mall_mine" is appended to each url
     * unconditionally, unlike buildFuncList, which first checks for "?".
     */
    private MineIconListBean buildOrderList() {
        MineIconListBean orderBean = new MineIconListBean();
        orderBean.count = orderIconResIds.length;
        orderBean.lists = new ArrayList<>();
        for (int i = 0; i < orderIconResIds.length; i++) {
            MineIconBean temp = new MineIconBean();
            temp.drawableResId = orderIconResIds[i];
            temp.jumpUrl = orderUrls[i] + "&from=mall_mine";
            temp.name = orderTitles[i];
            orderBean.lists.add(temp);
        }
        return orderBean;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    private MineIconListBean buildFuncList() {

        MineIconListBean funcBean = new MineIconListBean();
        funcBean.count = funcIconResIds.length;
        funcBean.lists = new ArrayList<>();

        for (int i = 0; i < funcIconResIds.length; i++) {
            MineIconBean temp = new MineIconBean();
            temp.drawableResId = funcIconResIds[i];
            temp.name = funcTitles[i];
            // Example: "x?a=1" becomes "x?a=1&from=mall_mine", while "x" becomes
            // "x?from=mall_mine".
            if (funcUrls[i].contains("?")) {
                temp.jumpUrl = funcUrls[i] + "&from=mall_mine";
            } else {
                temp.jumpUrl = funcUrls[i] + "?from=mall_mine";
            }
            funcBean.lists.add(temp);
        }
        return funcBean;
    }

    public MineDataBean getMineData() {
        if (mineData == null) {
            refreshCache();
        }
        return mineData;
    }
}
