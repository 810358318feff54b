/*
 * Feeds a list of recharge denominations to a list adapter. It picks one of two row layouts from
 * each item's unavailable flag and marks one position as selected. The constructor seeds the
 * selection from the items' isDefaultSelected flags. After that, setSelectedPosition changes it,
 * and bindView reads it to set the selected state of the available row's container. A
 * selectedPosition of -1 means no row is selected. The list is stored as passed, so the caller and
 * this adapter share the same list object.
 */
package com.bilibili.lib.bilipay.ui.recharge;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.CallbackViewHolder;
import app.player.ItemAdapter2;

import com.bilibili.lib.bilipay.R;
import com.bilibili.lib.bilipay.domain.bean.recharge.RechargeDenominationInfo;

import java.util.ArrayList;

public class DenominationAdapter extends ItemAdapter2 {
    /**
     * May be null, which getItemCount reports as zero rows.
     */
    private ArrayList<RechargeDenominationInfo> denominations;
    /**
     * Index into denominations of the selected row, or -1 when there is none. setSelectedPosition
     * stores any value without a range check.
     */
    private int selectedPosition = -1;

    public DenominationAdapter(ArrayList<RechargeDenominationInfo> denominations) {
        this.denominations = denominations;
        if (denominations != null && denominations.size() > 0) {
            // Scans every item without stopping early, so if several are flagged isDefaultSelected
            // the last one wins. For example, flags on 0 and 2 leave selectedPosition at 2. With
            // none flagged it stays -1.
            for (int i = 0; i < denominations.size(); i++) {
                RechargeDenominationInfo denomination = denominations.get(i);
                if (denomination.isDefaultSelected) {
                    selectedPosition = i;
                }
            }
        } else {
            selectedPosition = -1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks an unavailable item and 0 an available one; newItemViewHolder relies on
        // this pair. Positions beyond the list fall back to the base type.
        if (denominations != null && denominations.size() > position) {
            return denominations.get(position).unavailable ? 1 : 0;
        }
        return super.getItemViewType(position);
    }

    @Override
    public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 1, including the base fallback, gets the available layout.
        return 1 == viewType ?
                UnavailableViewHolder.create(parent, this) :
                AvailableViewHolder.create(parent, this);
    }

    @Override
    public void bindView(CallbackViewHolder holder, final int position, View itemView) {
        if (holder instanceof AvailableViewHolder){
            AvailableViewHolder availableViewHolder = (AvailableViewHolder) holder;
            // The item is read through the holder's adapter position, not the position argument.
            int realPosition = holder.getAdapterPosition();
            RechargeDenominationInfo denomination = denominations.get(realPosition);
            availableViewHolder.amountText.setText(denomination.bCoinAmount);
            availableViewHolder.suffixText.setText(denomination.bCoinSufix);
            availableViewHolder.valueDescText.setText(denomination.correspondMoney);
            // Only available rows show a selected state. It is recomputed on every bind, so a
            // selection change reaches the screen only after the affected rows are rebound.
            availableViewHolder.container.setSelected(selectedPosition == realPosition);
        }
        else if (holder instanceof UnavailableViewHolder) {
            // Unavailable rows get the same three texts but never a selected state.
            UnavailableViewHolder unavailableViewHolder = (UnavailableViewHolder) holder;
            int realPosition = holder.getAdapterPosition();
            RechargeDenominationInfo denomination = denominations.get(realPosition);
            unavailableViewHolder.amountText.setText(denomination.bCoinAmount);
            unavailableViewHolder.suffixText.setText(denomination.bCoinSufix);
            unavailableViewHolder.valueDescText.setText(denomination.correspondMoney);
        }
    }

    /**
     * Changes only the stored index; the caller has to trigger a rebind for rows to redraw.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return denominations ==null ? 0 : denominations.size();
    }

    /**
     * Holder for selectable rows; container is the view whose selected state bindView toggles.
     */
    public static class AvailableViewHolder extends CallbackViewHolder {
        public RelativeLayout container;
        private TextView amountText;
        private TextView suffixText;
        private TextView valueDescText;

        public AvailableViewHolder(View itemView, DenominationAdapter adapter) {
            super(itemView, adapter);
            container = itemView.findViewById(R.id.item_container_recharge_denomination);
            amountText = itemView.findViewById(R.id.item_bcoin_amount);
            suffixText = itemView.findViewById(R.id.item_bcoin_suffix);
            valueDescText = itemView.findViewById(R.id.item_bcoin_value_desc);
        }

        public static AvailableViewHolder create(ViewGroup parent, DenominationAdapter adapter) {
            // Inflated with attachToRoot false, so the list attaches the row itself while parent
            // still supplies the layout params.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bilipay_item_bcoin_recharge_denomination_available, parent, false);
            return new AvailableViewHolder(itemView, adapter);
        }
    }

    /**
     * Holder for rows that cannot be picked. It looks up the same view ids as the available
     * holder, but in a separate layout.
     */
    public static class UnavailableViewHolder extends CallbackViewHolder {
        public RelativeLayout container;
        private TextView amountText;
        private TextView suffixText;
        private TextView valueDescText;

        public UnavailableViewHolder(View itemView, DenominationAdapter adapter) {
            super(itemView, adapter);
            container = itemView.findViewById(R.id.item_container_recharge_denomination);
            amountText = itemView.findViewById(R.id.item_bcoin_amount);
            suffixText = itemView.findViewById(R.id.item_bcoin_suffix);
            valueDescText = itemView.findViewById(R.id.item_bcoin_value_desc);
        }

        public static UnavailableViewHolder create(ViewGroup parent, DenominationAdapter adapter) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bilipay_item_bcoin_recharge_denomination_unavailable, parent, false);
            return new UnavailableViewHolder(itemView, adapter);
        }
    }
}
