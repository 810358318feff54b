/*
 * Pop-up page that loads and shows the shipment tracking of one order. onCreate reads the order id
 * from the launching intent's URI. onViewCreated looks up the views, builds the API service and an
 * ExpressDetailView, then starts the request. The callback either fills the view or, on failure,
 * shows a toast and finishes the activity. The destroyed flag, set in onDestroy, stops a response
 * that arrives after teardown from touching the views, and onDestroy also cancels a call that has
 * already been executed.
 */
package com.mall.ui.order.express;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.player.ApiCall;
import app.player.FormatUtils;
import app.player.ForegroundMonitor2;
import app.player.PageTrackUtils;
import app.player.ResourceIds10;
import app.player.ServiceFactory;
import app.player.StatisticsReporter;
import app.player.TrackablePage;
import app.player.UiUtils;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.opd.app.bizcommon.context.PageRouter;
import com.mall.base.context.MallContext;
import com.mall.base.net.MallApiCallback;
import com.mall.domain.order.detail.bean.OrderDetailExpressBean;
import com.mall.domain.order.remote.OrderApiService;

/**
 * 物流页面
 */
public class ExpressDetailPopFragment extends PageRouter implements View.OnClickListener, TrackablePage {
    private View rootView;

    /**
     * Created in onViewCreated, so loadExpressDetail can only run after that point.
     */
    private OrderApiService apiService;

    /**
     * Kept so that onDestroy can cancel a request that is still in flight.
     */
    private ApiCall<GeneralResponse<OrderDetailExpressBean>> expressCall;

    private View loadingView;
    private ExpressDetailView expressDetailView;
    private LinearLayout titleView;
    private View closeView;
    private View detailView;

    /**
     * Stays 0 unless onCreate finds a data URI on the intent, in which case it holds whatever
     * FormatUtils.parseLong returns for the orderId query parameter.
     */
    private long orderId;

    /**
     * 0 while the view is live and 1 after onDestroy; both callbacks read it and drop responses
     * that arrive late.
     */
    private int destroyed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isPageDestroyed() && getActivity()
                .getIntent() != null && getActivity()
                .getIntent()
                .getData() != null) {
            // For example, a data URI ending in ?orderId=123 gives orderId 123.
            orderId = FormatUtils
                    .parseLong(getActivity().getIntent().getData().getQueryParameter("orderId"));

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater
                .inflate(ResourceIds10.layout.mall_express_detail_pop_layout, null, false);

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        ForegroundMonitor2.getInstance().setPageVisible(this, !hidden);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reset to 0 here so that a recreated view accepts responses again.
        destroyed = 0;
        apiService = ServiceFactory.create(OrderApiService.class, MallContext.getInstance()
                .createRouter()
                .getSentinel());
        loadingView = rootView.findViewById(ResourceIds10.id.loading_view);

        titleView = (LinearLayout) rootView.findViewById(ResourceIds10.id.express_title);
        applyTitleMargin();

        closeView = rootView.findViewById(ResourceIds10.id.express_close);
        closeView.setOnClickListener(this);

        detailView = rootView.findViewById(ResourceIds10.id.express_detial_view);
        // The type value 0 is only stored by ExpressDetailView.
        expressDetailView = new ExpressDetailView(detailView, 0, getActivity());

        loadExpressDetail();
    }

    private void loadExpressDetail() {
        // The loading view stays visible until one of the two callbacks hides it.
        loadingView.setVisibility(View.VISIBLE);
        expressCall = apiService.expressDetail(orderId);
        expressCall.enqueue(new MallApiCallback<OrderDetailExpressBean>() {
            @Override
            public void onSuccess(OrderDetailExpressBean responseData) {
                if (destroyed == 0) {
                    loadingView.setVisibility(View.GONE);
                    expressDetailView.setVisibility(View.VISIBLE);
                    closeView.setVisibility(View.VISIBLE);
                    expressDetailView.bindExpress(responseData);
                    // The tag marks the outcome on the loading view: page_rendered here and
                    // page_error in onError.
                    loadingView.setTag("page_rendered");
                    adjustDetailHeight();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (destroyed == 0) {
                    loadingView.setVisibility(View.GONE);
                    loadingView.setTag("page_error");
                    adjustDetailHeight();
                    // On error there is nothing to show, so the page closes after the toast,
                    // provided it is not already destroyed.
                    UiUtils.showToast(getString(ResourceIds10.string.mall_order_express_error));
                    if (!isPageDestroyed()) {
                        getActivity().finish();
                    }
                }
            }

        });
    }

    private void adjustDetailHeight() {
        if (!isPageDestroyed()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) detailView
                    .getLayoutParams();
            // Caps the detail view height at the mall_express_detail_height dimension. For
            // example, with a cap of 600 px, a height of 900 becomes 600 and a height of 400 stays
            // 400. MATCH_PARENT (-1) and WRAP_CONTENT (-2) are below any positive cap, so they
            // pass through unchanged.
            int maxHeight = (int) getActivity().getResources()
                    .getDimension(ResourceIds10.dimen.mall_express_detail_height);
            layoutParams.height =
                    layoutParams.height <= maxHeight ? layoutParams.height : maxHeight;
            detailView.setLayoutParams(layoutParams);
        }
    }

    private void applyTitleMargin() {
        if (!isPageDestroyed()) {
            LinearLayout.LayoutParams lp =
                    (LinearLayout.LayoutParams) titleView.getLayoutParams();
            // Sets the title's top margin from a dimension resource; the cast requires the title's
            // parent to be a LinearLayout.
            lp.topMargin = (int) (getActivity().getResources()
                    .getDimension(ResourceIds10.dimen.mall_express_pop_view_margin_top));
            titleView.setLayoutParams(lp);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        destroyed = 1;
        // Only a call that has already been executed is cancelled; a call that was never enqueued
        // has nothing to stop.
        if (expressCall != null && expressCall.isExecuted()) {
            expressCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            if (!isPageDestroyed()) {
                getActivity().finish();
            }
        }
    }

    @Override
    public String getPageName() {
        return UiUtils
                .getString(ResourceIds10.string.mall_statistics_order_express_page_name);
    }

    @Override
    public Bundle getPageParams() {
        return null;
    }

    @Override
    public boolean isTrackable() {
        return PageTrackUtils.isTrackable(this);
    }

}
