package com.bilibili.lib.pay.recharge;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.CallbackViewHolder;
import app.player.ItemAdapter2;
import app.player.R;

import com.bilibili.lib.pay.recharge.api.RechargeDenomination;

import java.util.List;

/**
 * The recharge screen's grid of amounts: each cell shows its B-coins and price (or the custom
 * cell's label, bp <= 0), greyed while it doesn't cover the amount due, marked while selected.
 */
class DenominationAdapter extends ItemAdapter2 {
    private final List<RechargeDenomination.RechargeValue> values;

    DenominationAdapter(List<RechargeDenomination.RechargeValue> values) {
        this.values = values;
    }

    /** Redraws every cell's enabled and selected state. */
    void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
        return new DenominationViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bili_app_item_recharge_denomination, parent, false), this);
    }

    @Override
    public void bindView(CallbackViewHolder holder, int position, View view) {
        DenominationViewHolder vh = (DenominationViewHolder) holder;
        RechargeDenomination.RechargeValue value = values.get(position);
        if (value.bp > 0) {
            vh.bcoinView.setText(view.getContext().getString(R.string.pay_recharge_bcoin_value, value.bp));
            vh.moneyView.setText(view.getContext().getString(R.string.pay_recharge_money_value, value.money));
        } else {
            vh.bcoinView.setText(R.string.pay_recharge_user_define_text);
            vh.moneyView.setText(null);
        }
        vh.itemLayout.setEnabled(value.isEnable);
        vh.itemLayout.setSelected(value.isSelect);
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    static class DenominationViewHolder extends CallbackViewHolder {
        final View itemLayout;
        final TextView bcoinView;
        final TextView moneyView;

        DenominationViewHolder(View itemView, ItemAdapter2 adapter) {
            super(itemView, adapter);
            itemLayout = itemView.findViewById(R.id.item_layout);
            bcoinView = itemView.findViewById(R.id.bcoin);
            moneyView = itemView.findViewById(R.id.money);
        }
    }
}
