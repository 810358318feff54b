/*
 * Lists installment terms as selectable items, each with a title and a description, one selected
 * at a time. Selection is the row position kept in selectedPosition. Binding the selected row
 * copies its term number into term, which getTerm exposes. A click updates the position, rebinds
 * every row and notifies the listener.
 */
package app.player;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.lib.bilipay.domain.bean.cashier.PayEachTermParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayTermAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private OnTermClickListener listener;

    /**
     * Starts at 0, so the first term is selected until a click changes it.
     */
    private int selectedPosition;

    private List<PayEachTermParam> terms;

    /**
     * Updated only while the selected row is bound, so it stays 0 before the first bind and
     * afterward holds the term of the row last bound as selected.
     */
    private int term;

    public PayTermAdapter(Context context, List<PayEachTermParam> list) {
        this.selectedPosition = 0;
        this.listener = null;
        this.context = context;
        this.terms = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new TermViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(ResourceIds10.LayoutRes2.mall_pay_term_item_view_port, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if ((holder instanceof TermViewHolder) && this.terms != null) {
            // The tag carries the position for TermViewHolder.onClick.
            holder.itemView.setTag(Integer.valueOf(i));
            PayEachTermParam payEachTermParam = terms.get(i);
            ((TermViewHolder) holder).titleView.setText(payEachTermParam.termTitle);
            ((TermViewHolder) holder).descView.setText(payEachTermParam.termDesc);
            // Both branches set the selected state on the container and on both text views, so a
            // recycled row never keeps a stale highlight.
            if (selectedPosition == i) {
                term = payEachTermParam.term;
                ((TermViewHolder) holder).container.setSelected(true);
                ((TermViewHolder) holder).titleView.setSelected(true);
                ((TermViewHolder) holder).descView.setSelected(true);
                return;
            }
            ((TermViewHolder) holder).container.setSelected(false);
            ((TermViewHolder) holder).titleView.setSelected(false);
            ((TermViewHolder) holder).descView.setSelected(false);
        }
    }

    /**
     * Returns the term number read during the last bind of the selected row; it is not recomputed
     * from selectedPosition.
     */
    public int getTerm() {
        return this.term;
    }

    @Override
    public int getItemCount() {
        return this.terms != null ? this.terms.size() : 0;
    }

    public class TermViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout container;
        private TextView descView;
        private TextView titleView;

        public TermViewHolder(View view) {
            super(view);
            this.container = (LinearLayout) view.findViewById(ResourceIds10.IdRes2.stage_item_container);
            this.titleView = (TextView) view.findViewById(ResourceIds10.IdRes2.stage_title);
            this.descView = (TextView) view.findViewById(ResourceIds10.IdRes2.stage_desc);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position comes from the tag set in onBindViewHolder; the rebind that follows
            // marks the new row and updates term.
            selectedPosition = ((Integer) view.getTag()).intValue();
            PayEachTermParam payEachTermParam = terms.get(selectedPosition);
            PayTermAdapter.this.notifyDataSetChanged();
            if (listener != null) {
                listener.onItemClick(view, ((Integer) view.getTag()).intValue());
            }
            Map hashMap = new HashMap(16);
            hashMap.put("term", Integer.valueOf(payEachTermParam.term));
        }
    }

    public interface OnTermClickListener {
        void onItemClick(View view, int i);
    }
}
