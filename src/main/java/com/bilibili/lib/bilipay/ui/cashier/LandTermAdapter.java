/*
 * Shows each installment option from a list of PayEachTermParam as a landscape row with a title
 * and a description. Each bound row stores its adapter position as the view tag. A tap reads that
 * tag back and records the selected position and term. It then forces a full rebind, notifies the
 * optional listener with the view and position, and sends a click report carrying the chosen term
 * as JSON.
 */
package com.bilibili.lib.bilipay.ui.cashier;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.bilipay.BilipayResources;
import com.bilibili.lib.bilipay.domain.bean.cashier.PayEachTermParam;
import com.bilibili.lib.bilipay.utils.ReportUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LandTermAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface LandTermClickListener {
        void onTermClick(View v, int position);
    }

    private Context context;
    private List<PayEachTermParam> terms;

    /**
     * Starts at 0, so the first row counts as selected until a row is tapped.
     */
    private int selectedPosition = 0;
    /**
     * Assigned only in onClick, from the tapped row's term.
     */
    private int selectedTerm;
    private LandTermClickListener termClickListener = null;

    public LandTermAdapter(Context context, List<PayEachTermParam> terms) {
        this.context = context;
        this.terms = terms;
    }

    public void setTermClickListener(LandTermClickListener termClickListener) {
        this.termClickListener = termClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(BilipayResources.layout.bilipay_pay_term_item_view_land, parent , false);
        return new LandTermViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LandTermViewHolder) {
            // getItemCount returns 0 for a null list, so this guard matters only if binding still
            // happens.
            if(terms == null){
                return;
            }
            // Bind time refreshes the tag, so a recycled view always reports the position it
            // currently shows when clicked.
            holder.itemView.setTag(position);
            PayEachTermParam param = terms.get(position);
            ((LandTermViewHolder) holder).titleView.setText(param.termTitle);
            ((LandTermViewHolder) holder).descView.setText(param.termDesc);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return terms != null ? terms.size() : 0;
    }


    public class LandTermViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout container;
        private TextView titleView;
        private TextView descView;

        public LandTermViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(BilipayResources.id.stage_item_container);
            titleView = (TextView) itemView.findViewById(BilipayResources.id.stage_title);
            descView = (TextView) itemView.findViewById(BilipayResources.id.stage_desc);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag is the Integer set in onBindViewHolder, unboxed by this cast.
            selectedPosition = (int) v.getTag();
            PayEachTermParam term = terms.get(selectedPosition);
            selectedTerm = term.term;
            // Rebinds every visible row after a selection change.
            notifyDataSetChanged();
            if(termClickListener != null){
                termClickListener.onTermClick(v, (int) v.getTag());
            }
            // The payload has the single key "term", so term 6 is reported as {"term":6}.
            Map<String, Object> termSelect = new HashMap<>(16);
            termSelect.put("term", selectedTerm);
            ReportUtils.reportClick("app_channel_term_select", JSON.toJSONString(termSelect));
        }
    }
}
