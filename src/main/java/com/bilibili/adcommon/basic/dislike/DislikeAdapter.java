/*
 * Shows dislike reasons as RecyclerView rows, each with a title and a right-hand icon that appears
 * only when the reason has a URL. A tap on a row calls the adapter-wide click listener first, if
 * one is set, and then the reason's own listener, if that is set.
 */
package com.bilibili.adcommon.basic.dislike;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.AdResources;

import java.util.List;

public class DislikeAdapter extends RecyclerView.Adapter {
    /**
     * May be null. In that case getItemCount reports zero and bindViewHolder returns without
     * touching the holder.
     */
    private List<DislikeReason2> items;
    private OnItemClickListener itemClickListener;
    private Context context;

    public DislikeAdapter(Context context, List<DislikeReason2> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public DislikeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((DislikeViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public DislikeViewHolder createHolder(ViewGroup parent, int viewType) {
        // The row is inflated with a null root, so the layout params of the XML root element are
        // not applied to the row.
        View convertView = View.inflate(context, AdResources.layout.bili_ad_item_dialog_bottomsheet_v2,
                null);
        return new DislikeViewHolder(convertView);
    }

    public void bindViewHolder(DislikeViewHolder holder, int position) {
        if (items == null) return;
        final DislikeReason2 item = items.get(position);
        if (item != null) {
            // A null or empty title is set as an empty string, so a recycled row never keeps the
            // previous row's text.
            String title = TextUtils.isEmpty(item.title) ? "" : item.title;
            holder.titleView.setText(title);
            // Both branches set the visibility because holders are reused, and a row without a URL
            // could otherwise keep a visible icon from an earlier item.
            if (!TextUtils.isEmpty(item.url)) {
                holder.rightIconView.setVisibility(View.VISIBLE);
            } else {
                holder.rightIconView.setVisibility(View.GONE);
            }
            // The click handler is replaced on every bind and captures this position's item. A
            // recycled row therefore reports the reason it currently shows.
            holder.itemView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, item);
                }
                if (item.listener != null) {
                    item.listener.onSelected(item);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, DislikeReason2 dislikeReason);
    }

    /**
     * The field is read on each tap, so setting the listener after the adapter is attached still
     * takes effect.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class DislikeViewHolder extends RecyclerView.ViewHolder {


        TextView titleView;
        ImageView rightIconView;

        public DislikeViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(AdResources.id.text);
            rightIconView = (ImageView) itemView.findViewById(AdResources.id.right_icon);
        }
    }
}
