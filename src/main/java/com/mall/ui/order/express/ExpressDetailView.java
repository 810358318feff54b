/*
 * Binds an express tracking response into a layout. The layout shows the company name, the
 * tracking number and a RecyclerView of tracking steps, and an empty view replaces the steps when
 * there are none. The constructor finds the views and builds the list through setupRecyclerView.
 * bindExpress later pushes a response into the header fields and the adapter.
 */
package com.mall.ui.order.express;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.player.FormatUtils;
import app.player.ResourceIds10;

import com.mall.domain.order.detail.bean.OrderDetailExpressBean;
import com.mall.domain.order.detail.bean.OrderExpressDetail;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 物流详情
 */
public class ExpressDetailView implements View.OnClickListener {

    private View rootView;

    private View detailView;
    private TextView companyView;
    private TextView trackingNumView;
    private View emptyView;
    private RecyclerView recyclerView;

    private List<OrderExpressDetail> details = new ArrayList<>();

    private ExpressTracingAdapter adapter;

    private int type;

    private View tracingArea;

    /**
     * The weak reference does not keep the activity from being collected, so every use checks it
     * first.
     */
    private WeakReference<Activity> activityRef;

    public ExpressDetailView(View v, int type, Activity activity) {
        this.rootView = v;
        activityRef = new WeakReference<>(activity);
        this.type = type;

        detailView = rootView.findViewById(ResourceIds10.id.express_detial_view);
        companyView = (TextView) rootView.findViewById(ResourceIds10.id.tv_delivery_src);
        trackingNumView = (TextView) rootView.findViewById(ResourceIds10.id.tv_delivery_tracingnum);
        emptyView = rootView.findViewById(ResourceIds10.id.express_empty_view);
        setupRecyclerView(detailView);
    }

    private void setupRecyclerView(View rootView) {
        // If the activity has already been collected, the list, its area and the adapter all stay
        // null, and bindExpress then skips the adapter update.
        if (activityRef.get() != null) {
            recyclerView = (RecyclerView) rootView.findViewById(ResourceIds10.id.delivery_tracing_view);
            tracingArea = rootView.findViewById(ResourceIds10.id.delivery_tracing_area_view);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(activityRef.get());
            recyclerView.setLayoutManager(mLayoutManager);
            adapter = new ExpressTracingAdapter(activityRef.get());
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {

    }

    public void setVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    public void bindExpress(OrderDetailExpressBean expressBean) {
        // A null response or a null vo leaves every field unchanged.
        if (expressBean == null || expressBean.vo == null) {
            return;
        }
        // A null or empty company name gives an empty label.
        companyView.setText(FormatUtils.nullToEmpty(
                TextUtils.isEmpty(expressBean.vo.com) ? "" : expressBean.vo.com));
        trackingNumView.setText(FormatUtils.nullToEmpty(expressBean.vo.sno));
        // The response's list replaces the current one and is passed to the adapter as the same
        // reference, not as a copy.
        details = expressBean.vo.detail;
        // A null or empty detail list (size 0) shows the empty view in place of the tracing area.
        if (details == null || details.size() < 1) {
            tracingArea.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            tracingArea.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.setItems(details);
            adapter.notifyDataSetChanged();
        }
    }

}
