/*
 * Feeds a header/footer list with one card per screening bean, choosing a card style by position
 * so that the first and last cards get the outer edge images.
 */
package com.mall.ui.ticket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mall.ui.base.BaseViewHolder;
import app.player.R;
import com.mall.ui.base.HeaderFooterAdapter;

import com.mall.base.MessageView;
import com.mall.domain.ticket.TicketScreenBean;

import java.util.List;

public class MallTicketUnexpireAdapter extends HeaderFooterAdapter {

    /**
     * Null until setScreenBeans is called; getBodyCount treats null as zero rows.
     */
    private List<TicketScreenBean> screenBeans = null;
    private LayoutInflater inflater;
    private MessageView listener;

    public MallTicketUnexpireAdapter(Context context, MessageView listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public BaseViewHolder createBodyViewHolder(ViewGroup parent, int viewType) {
        return new MallTicketUnexpireHolder(
                this.inflater.inflate(R.layout.mall_ticket_unexpire_item, parent, false), this.listener);
    }

    @Override
    public int getBodyCount() {
        return screenBeans != null ? screenBeans.size() : 0;
    }

    @Override
    public void bindBodyViewHolder(BaseViewHolder baseViewHolder, int holderPosition) {
        if (baseViewHolder instanceof MallTicketUnexpireHolder) {
            MallTicketUnexpireHolder holder = (MallTicketUnexpireHolder) baseViewHolder;
            // Position 0 is tested first, so a single card gets ST_FIRST; with 3 cards the styles
            // are FIRST, MIDDLE, LAST.
            if (holderPosition == 0) {
                holder.setStyle(MallTicketUnexpireHolder.StyleType.ST_FIRST);
            } else if (holderPosition == screenBeans.size() - 1) {
                holder.setStyle(MallTicketUnexpireHolder.StyleType.ST_LAST);
            } else {
                holder.setStyle(MallTicketUnexpireHolder.StyleType.ST_MIDDLE);
            }

            holder.bindTicket(screenBeans.get(holderPosition));
        }
    }

    /**
     * Stores the given list itself, not a copy, so later changes to it show up on the next bind.
     */
    public void setScreenBeans(List<TicketScreenBean> screenBeans) {
        this.screenBeans = screenBeans;
    }
}
