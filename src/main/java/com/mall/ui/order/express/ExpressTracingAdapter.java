/*
 * Adapter for the tracking step list. Each body row is an ExpressTraceHolder inflated through the
 * activity's layout inflater, and the row count comes from the list last passed to setItems.
 * Headers and footers are handled by HeaderFooterAdapter.
 */
package com.mall.ui.order.express;

import android.app.Activity;
import android.view.ViewGroup;

import app.player.ResourceIds10;

import com.mall.domain.order.detail.bean.OrderExpressDetail;
import com.mall.ui.base.BaseViewHolder;
import com.mall.ui.base.HeaderFooterAdapter;
import com.mall.ui.order.detail.ExpressTraceHolder;

import java.util.ArrayList;
import java.util.List;

public class ExpressTracingAdapter extends HeaderFooterAdapter {

    private List<OrderExpressDetail> items = new ArrayList<>();
    private Activity activity;

    public ExpressTracingAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setItems(List<OrderExpressDetail> items) {
        // The list is kept by reference, so the caller must call notifyDataSetChanged after
        // replacing it; a null list gives zero rows.
        this.items = items;
    }

    @Override
    public BaseViewHolder createBodyViewHolder(ViewGroup parent, int viewType) {
        // Returns null when no activity was supplied.
        return activity != null ? new ExpressTraceHolder(activity, activity.getLayoutInflater()
                .inflate(ResourceIds10.layout.mall_delivery_tracing_list_item, null, false)) : null;
    }

    @Override
    public void bindBodyViewHolder(BaseViewHolder viewHolder, int body) {
        // The holder receives the row position together with the total row count, so it can tell
        // where the step sits in the list.
        if (viewHolder instanceof ExpressTraceHolder) {
            ((ExpressTraceHolder) viewHolder).bind(items.get(body), body, getBodyCount());
        }
    }

    @Override
    public int getBodyCount() {
        return items == null ? 0 : items.size();
    }

}
