/*
 * Backs a horizontal list of download qualities in which each item carries a label, a numeric
 * quality and a vip flag, and vip items get a badge drawn to the right of their text. setQualities
 * keeps the given list for display order and a copy sorted from highest to lowest quality for
 * matching. selectQuality walks that sorted copy to pick an item, then redraws the rows so the
 * chosen one shows as selected. Clicks are forwarded to a QualityClickListener when the clicked
 * view's tag is a QualityItem.
 */
package app.player;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.danmaku.bili.AppResources;

public class QualityAdapter extends RecyclerView.Adapter {
    private List<QualityItem> qualities = new ArrayList<>();
    /**
     * Null until setQualities runs, and selectQuality reads it, so the list must be set before any
     * selection is made.
     */
    private List<QualityItem> sortedQualities;

    /**
     * Compared through QualityItem.equals, so any item with the same quality value counts as the
     * selected one.
     */
    private QualityItem selectedQualityItem;
    private QualityClickListener clickListener;
    private View.OnClickListener itemClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null && v.getTag() instanceof QualityItem) {
                clickListener.onQualityClick((QualityItem) v.getTag());
            }
        }
    };

    QualityAdapter(QualityClickListener listener) {
        clickListener = listener;
    }

    /**
     * Returns the first sorted item whose quality is at or below the wanted value. For example,
     * with [80, 64, 32, 16] a wanted value of 70 picks 64, and a wanted value of 120 picks 80.
     */
    int selectQuality(int wantedQuality) {
        int F = sortedQualities.size();
        for (int f = 0; f < F; ++f) {
            QualityItem q = sortedQualities.get(f);
            if (q.quality <= wantedQuality) {
                selectedQualityItem = q;
                break;
            }
        }
        // If nothing is at or below the wanted value, an earlier selection is kept when there is
        // one; otherwise the lowest quality is used, so a wanted value of 10 gives 16.
        if (selectedQualityItem == null) {
            selectedQualityItem = sortedQualities.get(F - 1);
        }
        notifyDataSetChanged();
        return selectedQualityItem.quality;
    }

    @Nullable
    synchronized String labelForQuality(int quality) {
        int n = qualities.size();
        for (int i = 0; i < n; ++i) {
            QualityItem q = qualities.get(i);
            if (q.quality == quality) {
                return q.label;
            }
        }
        return null;
    }

    synchronized int selectedIndex() {
        // indexOf uses the quality-based equals, so this gives the display position of the item
        // with the selected quality, or -1 when nothing is selected.
        return selectedQualityItem != null ? qualities.indexOf(selectedQualityItem) : -1;
    }

    @Override
    public int getItemViewType(int position) {
        QualityItem quality = qualities.get(position);
        return quality.vip
                ? 2
                : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        QualityHolder holder = null;
        switch (viewType) {
            case 1:
                holder = QualityHolder.create(parent);
                break;
            case 2:
                holder = VipQualityHolder.create3(parent);
                break;
        }
        if (holder != null) {
            // The listener is attached once when the holder is created, not on every bind.
            holder.itemView.setOnClickListener(itemClickHandler);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof QualityHolder) {
            QualityHolder qualityHolder = (QualityHolder) holder;
            QualityItem quality = qualities.get(position);
            qualityHolder.qualityText.setText(quality.label);
            // The selected state drives the row's selected styling; it matches by quality value.
            qualityHolder.qualityText.setSelected(quality.equals(selectedQualityItem));
            // The tag is how a click finds the QualityItem this row is showing.
            qualityHolder.qualityText.setTag(quality);
        }
    }

    @Override
    public int getItemCount() {
        return qualities.size();
    }

    public synchronized void setQualities(List<QualityItem> qualities) {
        // Stores the caller's list as given for display and position lookups, and sorts only the
        // copy.
        this.qualities = qualities;
        sortedQualities = new ArrayList<>(this.qualities);
        // Sorts in descending order of quality. Equal qualities compare as 0, and Collections.sort
        // is stable, so those items keep their given order.
        Collections.sort(sortedQualities, (lhs, rhs) -> {
            int sign = 0;
            if (lhs.quality > rhs.quality)
                sign = -1;
            else if (lhs.quality < rhs.quality)
                sign = 1;
            return sign;
        });

    }

    interface QualityClickListener {
        void onQualityClick(QualityItem quality);
    }

    private static class QualityHolder extends RecyclerView.ViewHolder {
        TextView qualityText;

        QualityHolder(View itemView) {
            super(itemView);
            qualityText = (TextView) itemView.findViewById(AppResources.AppId.quality);
        }

        static QualityHolder create(ViewGroup parent) {
            return new QualityHolder(LayoutInflater.from(parent.getContext()).inflate(
                    AppResources.LayoutRes2.bili_app_layout_video_download_sheet_ugc_quality_item,
                    parent,
                    false
            ));
        }
    }

    private static class VipQualityHolder extends QualityHolder {

        VipQualityHolder(View itemView) {
            super(itemView);

            DisplayMetrics metrics = itemView.getResources().getDisplayMetrics();
            // Converts 3dp to pixels for the gap between the text and the vip badge; at a density
            // of 3 this is 9px.
            qualityText.setCompoundDrawablePadding(
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            3,
                            metrics
                    )
            );
            qualityText.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppResources.AppDrawable.ic_badge_vip, 0);
        }

        static VipQualityHolder create3(ViewGroup parent) {
            return new VipQualityHolder(
                    LayoutInflater.from(
                            parent.getContext()).inflate(
                            AppResources.LayoutRes2.bili_app_layout_video_download_sheet_ugc_quality_item,
                            parent,
                            false
                    )
            );
        }
    }

    static class QualityItem {
        String label;
        int quality;
        boolean vip;

        public QualityItem(String label, int quality, boolean vip) {
            this.label = label;
            this.quality = quality;
            this.vip = vip;
        }

        @Override
        public boolean equals(Object o) {
            // Two items are equal when their quality values match, whatever their labels or vip
            // flags.
            return o instanceof QualityItem && (this == o || ((QualityItem) o).quality == quality);
        }

    }
}
