/*
 * Lists download quality options in a RecyclerView, using a holder that adds a VIP badge for VIP
 * options. setItems swaps the list, and selectQuality marks one item and refreshes. Bound views
 * carry their QualityItem as a tag, and one shared click listener forwards the tagged item to
 * OnQualityClickListener.
 */
package com.bilibili.bangumi.ui.page.detail.download;

import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ResourceIds2;

import java.util.ArrayList;
import java.util.List;

public class QualityAdapter extends RecyclerView.Adapter {
    private List<QualityItem> items = new ArrayList<>();
    private QualityItem selected;
    private OnQualityClickListener listener;

    public QualityAdapter(OnQualityClickListener listener) {
        this.listener = listener;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks are ignored when no listener was given or the clicked view's tag is not a
            // QualityItem.
            if (listener == null) return;
            if (view.getTag() instanceof QualityItem) {
                listener.onQualityClick((QualityItem) view.getTag());
            }
        }
    };

    public void selectQuality(int resolution) {
        int size = items.size();
        // The selection falls back to the last item when no id matches; an empty list throws here.
        // For example, with ids [16, 32, 64], resolution 32 selects the second item and resolution
        // 80 selects the 64 item.
        selected = items.get(size - 1);
        for (int i = 0; i < size; i++) {
            QualityItem item = items.get(i);
            if (item.qualityId == resolution) {
                selected = item;
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 marks VIP items and type 1 marks normal ones; onCreateViewHolder handles exactly
        // these two values.
        return items.get(position).vip ? 2 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        QualityViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = QualityViewHolder.create(parent);
                break;
            case 2:
                holder = VipQualityViewHolder.createVip(parent);
                break;
        }
        if (holder != null) {
            holder.itemView.setOnClickListener(clickListener);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // VipQualityViewHolder extends QualityViewHolder, so this one branch binds both kinds.
        if (holder instanceof QualityViewHolder) {
            QualityViewHolder qualityViewHolder = (QualityViewHolder) holder;
            QualityItem item = items.get(position);
            qualityViewHolder.titleView.setText(item.label);
            // QualityItem.equals compares only qualityId, so the highlight survives a new list
            // that carries the same ids.
            qualityViewHolder.titleView.setSelected(item.equals(selected));
            qualityViewHolder.titleView.setTag(item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * This does not notify the RecyclerView. Call notifyDataSetChanged or selectQuality afterwards
     * to refresh.
     */
    public void setItems(List<QualityItem> items) {
        this.items = items;
    }

    private static class VipQualityViewHolder extends QualityViewHolder {
        public VipQualityViewHolder(View itemView) {
            super(itemView);
            DisplayMetrics dm = itemView.getResources().getDisplayMetrics();
            // 3dp is converted to pixels for the screen density, for example 6px at density 2.0.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, dm);
            titleView.setCompoundDrawablePadding(padding);
            // The badge is drawn after the text, with the padding above between them.
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, ResourceIds2.Drawable2.ic_badge_vip, 0);
        }

        static VipQualityViewHolder createVip(ViewGroup parent) {
            return new VipQualityViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIds2.LayoutIds.bili_app_layout_video_download_sheet_quality_item, parent, false));
        }
    }

    public static class QualityViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public QualityViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(ResourceIds2.Id.quality);
        }

        static QualityViewHolder create(ViewGroup parent) {
            return new QualityViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(ResourceIds2.LayoutIds.bili_app_layout_video_download_sheet_quality_item, parent, false));
        }
    }

    public interface OnQualityClickListener {
        void onQualityClick(QualityItem item);
    }
}
