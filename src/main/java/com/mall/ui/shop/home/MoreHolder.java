/*
 * Shows a button that leads to the shop's full goods list and reports a statistics event when
 * tapped. The adapter builds it with the shop presenter and the host fragment. On a tap it either
 * posts a tab-switch event or opens the shop detail route, depending on the host activity.
 */
package com.mall.ui.shop.home;

import android.support.v4.app.Fragment;
import android.view.View;

import com.mall.ui.base.BaseViewHolder;
import app.player.ResourceIds10;
import app.player.StatisticsReporter;

import com.bilibili.lib.router.Router;
import com.bilibili.opd.app.bizcommon.context.BizContextFragmentMarker;
import com.mall.base.EventBus2;
import com.mall.domain.shop.home.HolderMoreBean;
import com.mall.ui.shop.HandleTabEvent;

public class MoreHolder extends BaseViewHolder {
    private View areaView;
    private ShopHomePresenterImpl presenter;
    private Fragment fragment;
    private long shopId;

    public MoreHolder(View itemView, ShopHomePresenterImpl presenter, Fragment fragment) {
        super(itemView);
        this.presenter = presenter;
        this.fragment = fragment;
        areaView = itemView.findViewById(ResourceIds10.IdRes2.btn_area);
        // The shop id is read once here, so the presenter's repository must already hold it when
        // the holder is built.
        shopId = presenter.getShopId();
    }

    public void bind(HolderMoreBean bean) {
        if (bean == null) {
            return;
        }

        // Only type 1 shows the button; any other type hides it without keeping its space.
        areaView.setVisibility(bean.type == 1 ? View.VISIBLE : View.GONE);

        areaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsReporter.reportEvent(ResourceIds10.StringRes.mall_statistics_shop_detail_shop_index_allproduct, null);
                // inside the shop detail page switch tabs, otherwise open the page on its goods tab
                if (BizContextFragmentMarker.class.isInstance(fragment.getActivity())) {
                    EventBus2.getInstance().post(new HandleTabEvent(2));
                } else {
                    Router.getGlobal().withContext(itemView.getContext()).open("action://mall/shop/detail/" + shopId + "?status=" + 2);
                }
            }
        });
    }
}
