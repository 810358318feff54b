/*
 * Shows each installment option from a list of PayEachTermParam as a portrait row with a title and
 * a description. The row at selectedPosition is drawn as selected. Each bound row stores its
 * adapter position as the view tag. A tap reads the tag to update selectedPosition and forces a
 * rebind, which moves the highlight. It then calls the optional listener and sends a click report
 * with the tapped term. Callers read the chosen term through getSelectedTerm, which is filled in
 * while the selected row is being bound.
 */
package com.bilibili.lib.bilipay.ui.cashier;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.bilipay.BilipayResources;
import com.bilibili.lib.bilipay.domain.bean.cashier.PayEachTermParam;
import com.bilibili.lib.bilipay.utils.ReportUtils;
import com.bilibili.magicasakura.widgets.TintTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortTermAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface PortTermClickListener {
        void onTermClick(View v, int position);
    }

    private Context context;
    private List<PayEachTermParam> terms;

    /**
     * Defaults to 0, so the first row is highlighted until the user taps another.
     */
    private int selectedPosition = 0;
    /**
     * Cached from the selected row during onBindViewHolder, and stays at 0 until that row has been
     * bound.
     */
    private int selectedTerm;
    private PortTermClickListener termClickListener = null;

    public PortTermAdapter(Context context, List<PayEachTermParam> terms) {
        this.context = context;
        this.terms = terms;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(BilipayResources.layout.bilipay_pay_term_item_view_port, parent , false);
        return new PortTermViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PortTermViewHolder) {
            if(terms == null){
                return;
            }
            // Position is stored on the row so onClick can look up the tapped item without holding
            // a separate index.
            holder.itemView.setTag(position);
            PayEachTermParam param = terms.get(position);
            ((PortTermViewHolder) holder).titleView.setText(param.termTitle);
            ((PortTermViewHolder) holder).descView.setText(param.termDesc);
            // Both branches set all three views, because a recycled holder would otherwise keep
            // the highlight of the row it showed before.
            if (selectedPosition == position) {
                selectedTerm = param.term;
                ((PortTermViewHolder) holder).container.setSelected(true);
                ((PortTermViewHolder) holder).titleView.setSelected(true);
                ((PortTermViewHolder) holder).descView.setSelected(true);
            } else {
                ((PortTermViewHolder) holder).container.setSelected(false);
                ((PortTermViewHolder) holder).titleView.setSelected(false);
                ((PortTermViewHolder) holder).descView.setSelected(false);
            }
        }
    }

    /**
     * Returns the term cached when the selected row was last bound. After a tap, it changes only
     * once the rebind requested by notifyDataSetChanged has run.
     */
    public int getSelectedTerm(){
        return selectedTerm;
    }

    @Override
    public int getItemCount() {
        return terms != null ? terms.size() : 0;
    }


    public class PortTermViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout container;
        private TintTextView titleView;
        private TintTextView descView;

        public PortTermViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(BilipayResources.id.stage_item_container);
            titleView = (TintTextView) itemView.findViewById(BilipayResources.id.stage_title);
            descView = (TintTextView) itemView.findViewById(BilipayResources.id.stage_desc);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tag holds the adapter position set at bind time.
            selectedPosition = (int) v.getTag();
            PayEachTermParam term = terms.get(selectedPosition);
            // Rebinds all rows so the highlight moves to the new selectedPosition.
            notifyDataSetChanged();
            if(termClickListener != null){
                termClickListener.onTermClick(v, (int) v.getTag());
            }
            Map<String, Object> termSelect = new HashMap<>(16);
            // The term comes straight from the tapped item, so the report does not depend on
            // selectedTerm, which is updated only by a later bind.
            termSelect.put("term", term.term);
            ReportUtils.reportClick("app_channel_term_select", JSON.toJSONString(termSelect));
        }
    }
}
