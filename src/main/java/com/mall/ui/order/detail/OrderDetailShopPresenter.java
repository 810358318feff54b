/*
 * Fills the shop header and the product list of the order detail screen. The constructor takes the
 * fragment's root view, registers with the shared presenter, and sets up the RecyclerView with a
 * vertical LinearLayoutManager and an OrderSkuAdapter built from the same fragment and presenter.
 * Once subscribed through execute(), each update carrying an OrderDetailDataBean sets the logo,
 * the shop name and the adapter data. It also keeps the shop URL and order id that a tap on the
 * shop title uses for statistics and navigation.
 */
package com.mall.ui.order.detail;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.player.MallStatisticsReporter;
import app.player.R;
import app.player.StatisticsReporter;
import com.squareup.otto.Subscribe;

import com.bilibili.lib.image.ScalableImageView;
import com.mall.base.EventBus2;
import com.mall.base.ImageLoader;
import com.mall.domain.order.detail.OrderDetailUpdateEvent;
import com.mall.domain.order.detail.bean.OrderDetailDataBean;
import com.mall.ui.ActionHandler;

import java.util.HashMap;
import java.util.Map;

public class OrderDetailShopPresenter extends ActionHandler implements View.OnClickListener {
    private OrderDetailContract.OrderDetailPresenter presenter;
    private OrderDetailFragment fragment;

    private View shopTitleView;
    private ScalableImageView shopLogoView;
    private TextView shopNameText;
    private RecyclerView recyclerView;

    //商品列表
    private OrderSkuAdapter goodsAdapter;

    //商家子站地址
    private String shopUrl;
    /**
     * Both shopUrl and this id come from the latest update. Before one arrives, they hold null and
     * 0.
     */
    private long orderId;
    private View rootView;


    public OrderDetailShopPresenter(OrderDetailFragment fragment, OrderDetailContract.OrderDetailPresenter presenter) {
        this.fragment = fragment;
        this.presenter = presenter;
        this.presenter.registerHolder(this);

        rootView = fragment.getRootView();
        bindViews(rootView);
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.order_detail_recy);

        shopLogoView = (ScalableImageView) view.findViewById(R.id.detail_list_title_icon);
        shopNameText = (TextView) view.findViewById(R.id.detail_list_title);
        shopTitleView = view.findViewById(R.id.detail_list_title_view);
        shopTitleView.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(fragment.getActivity());
        recyclerView.setLayoutManager(layoutManager);
        goodsAdapter = new OrderSkuAdapter(fragment, presenter);
        recyclerView.setAdapter(goodsAdapter);
    }


    /**
     * Only the product list is toggled. The shop title view keeps its state.
     */
    public void setVisibility(int visibility) {
        recyclerView.setVisibility(visibility);
    }

    @Subscribe
    public void notifyDataChanged(OrderDetailUpdateEvent responseEvent) {
        // The success flag is not consulted here: any event whose payload is an
        // OrderDetailDataBean is bound. A missing vo or missing basic info hides the list.
        if (responseEvent.obj != null && responseEvent.obj instanceof OrderDetailDataBean) {
            OrderDetailDataBean detailDataBean = (OrderDetailDataBean) responseEvent.obj;
            if (detailDataBean.vo == null || detailDataBean.vo.orderBasic == null) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
                shopUrl = detailDataBean.vo.orderBasic.shopUrl;
                orderId = detailDataBean.vo.orderBasic.orderId;
                ImageLoader.loadImage(detailDataBean.vo.orderBasic.shopLogo, shopLogoView);
                //商家名称
                shopNameText.setText(detailDataBean.vo.orderBasic.shopName);

                if (goodsAdapter != null) {
                    // The cart order type is handed over before the data, and refresh is called
                    // only after both the type and the new list are set.
                    goodsAdapter.isHeaderPosition(detailDataBean.vo.orderBasic.cartOrderType);
                    goodsAdapter.setData(detailDataBean.vo.orderSkuList, detailDataBean.vo.orderBasic.orderId);
                    goodsAdapter.refresh();
                }
            }
        }
    }


    @Override
    public void execute() {
        EventBus2.getInstance().register(this);
    }


    @Override
    public void cancel() {
        EventBus2.getInstance().unregister(this);
    }


    @Override
    public void onClick(View v) {
        if (shopTitleView == v) {
            Map<String, String> map = new HashMap<>();
            // The order id is sent as a string under orderid to both reporters before the shop URL
            // is opened.
            map.put("orderid", orderId + "");
            StatisticsReporter.reportEvent(R.string.mall_statistics_orderdetails_shopDetail, map);
            MallStatisticsReporter.INSTANCE.trackPageClick(R.string.mall_statistics_orderdetails_shopDetail_v3, map, R.string.mall_statistics_orderdetail_all_pv_v3);
            presenter.onOpenUrl(shopUrl);
        }
    }
}
