/*
 * Shows a list of seasons as one group of rows with view type 100 inside a list that also supports
 * loading, error and no-more states. setData replaces or appends the rows and records the sort
 * type, and bind uses that sort type to choose each row's subtitle. bind also stores the season in
 * the row view's tag, and the click listener reads it back to open the detail screen. setData does
 * not refresh the list, so callers must refresh afterwards; clearItems does refresh.
 */
package com.bilibili.bangumi.ui.page.sponsor;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.BaseLoadingAdapter;
import app.player.BangumiHelper;
import app.player.BangumiRouter;
import app.player.CallbackViewHolder;
import app.player.CountFormatter2;
import app.player.GroupedAdapter;
import app.player.ItemAdapter2;
import app.player.PageKeys;
import app.player.ResourceIds2;
import app.player.TimeFormatter2;

import com.bilibili.bangumi.data.page.category.BangumiCategoryIndex;

import java.util.ArrayList;
import java.util.List;

public class BangumiIndexAdapter extends BaseLoadingAdapter {
    /**
     * Backing list for the rows; bindItem reads it by the holder's item position, so its order is
     * the on-screen order.
     */
    List<BangumiCategoryIndex.Bangumi> items = new ArrayList();
    /**
     * Subtitle mode used by bind: 1 shows the favorites count, 2 shows time since update, and any
     * other value shows time since publishing.
     */
    private int sortType = 1;

    /**
     * Appends only when addToLast is true and the sort type is unchanged. For example, page 2 with
     * sortType 1 after page 1 with sortType 1 appends, but the same call with sortType 2 clears
     * first. Null or empty data adds nothing, so the list is left cleared or unchanged.
     */
    public void setData(int sortType, List<BangumiCategoryIndex.Bangumi> data, boolean addToLast) {
        if (!addToLast || this.sortType != sortType) {
            this.items.clear();
        }
        if (data != null && !data.isEmpty()) {
            this.items.addAll(data);
        }
        this.sortType = sortType;
    }

    public void clearItems() {
        this.items.clear();
        refresh();
    }

    @Override // app.player.BaseLoadingAdapter
    protected void configureAdapter(GroupedAdapter.GroupBuilder groupBuilder) {
        // A single group sized to the item count; the fragment's span lookup and spacing both key
        // on view type 100.
        groupBuilder.addGroup(this.items.size(), 100);
    }

    @Override // app.player.BaseLoadingAdapter
    protected void bindItem(CallbackViewHolder holder, int position, View animView) {
        // Only season holders are bound; other view types pass through untouched.
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bind(this.sortType, this.items.get(holder.getItemPosition()));
        }
    }

    @Override // app.player.BaseLoadingAdapter
    protected CallbackViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return ItemViewHolder.create(parent, this);
    }

    @Override // app.player.BaseLoadingAdapter
    public void onViewHolderCreated(CallbackViewHolder holder) {
        // The listener is attached once per holder and reads the tag at click time, so it follows
        // whatever season the holder was last bound to.
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    // The tag is set in bind; a view with no season tag ignores the click.
                    if (v.getTag() instanceof BangumiCategoryIndex.Bangumi) {
                        BangumiCategoryIndex.Bangumi item = (BangumiCategoryIndex.Bangumi) v.getTag();
                        BangumiRouter.startDetailActivity(v.getContext(), item.seasonId, 17, PageKeys.INSTANCE.getMemberIndex());
                    }
                }
            });
        }
    }

    public static class ItemViewHolder extends CallbackViewHolder {
        private TextView subtitleView;
        private TextView titleView;
        private ImageView coverView;
        private TextView statusView;

        public ItemViewHolder(View itemView, ItemAdapter2 adapter) {
            super(itemView, adapter);
            this.subtitleView = (TextView) itemView.findViewById(ResourceIds2.Id.text);
            this.titleView = (TextView) itemView.findViewById(ResourceIds2.Id.title);
            this.statusView = (TextView) itemView.findViewById(ResourceIds2.Id.update);
            this.coverView = (ImageView) itemView.findViewById(ResourceIds2.Id.cover);
        }

        public static ItemViewHolder create(ViewGroup parent, ItemAdapter2 adapter) {
            View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds2.LayoutIds.bangumi_item_category_index, parent, false);
            return new ItemViewHolder(view, adapter);
        }

        /**
         * A null season leaves the holder's previous views and tag as they were.
         */
        private void bind(int sortType, final BangumiCategoryIndex.Bangumi bangumi) {
            if (bangumi != null) {
                BangumiHelper.loadPoster(this.itemView.getContext(), this.coverView, bangumi.cover);
                String text = "";
                if (sortType == 1) {
                    // A favorites count with no value is shown as "0" before the suffix.
                    text = CountFormatter2.formatCountOr(bangumi.favorites, "0") + this.itemView.getResources().getString(ResourceIds2.Strings.bangumi_index_text_suffix_hit);
                } else if (sortType == 2) {
                    // Times are multiplied by 1000L to turn seconds into milliseconds for the
                    // formatter.
                    text = TimeFormatter2.formatTimeFromNow(bangumi.updateTime * 1000L) + this.itemView.getResources().getString(ResourceIds2.Strings.bangumi_index_text_suffix_recent);
                } else if (bangumi.pubTime > 0) {
                    text = TimeFormatter2.formatTimeFromNow(bangumi.pubTime * 1000L) + this.itemView.getResources().getString(ResourceIds2.Strings.bangumi_index_text_suffix_day);
                }
                this.subtitleView.setText(text);
                this.titleView.setText(bangumi.title);
                // Visibility is reset on every bind because a recycled holder may have been made
                // invisible by the coming-soon case below.
                this.subtitleView.setVisibility(View.VISIBLE);
                // Default status, which the branches below may replace.
                String status = String.format(this.itemView.getResources().getString(ResourceIds2.Strings.bangumi_index_status_format_1), bangumi.newestIndex);
                if (bangumi.newestIndex.equalsIgnoreCase("-1")) {
                    // A pubTime already in the past gives "unavailable", and a future one gives
                    // "coming soon". For example, pubTime 100 is compared as 100000 ms against the
                    // current time.
                    if (System.currentTimeMillis() > bangumi.pubTime * 1000L) {
                        status = this.itemView.getResources().getString(ResourceIds2.Strings.bangumi_index_status_unavailable);
                    } else {
                        status = this.itemView.getResources().getString(ResourceIds2.Strings.bangumi_index_status_comingsoon);
                        // When sorting by update time, the subtitle of a season that has not
                        // started is blanked and hidden, while its space in the layout is kept.
                        if (sortType == 2) {
                            this.subtitleView.setText("");
                            this.subtitleView.setVisibility(View.INVISIBLE);
                        }
                    }
                } else if (bangumi.isFinish == 2) {
                    status = String.format(this.itemView.getResources().getString(ResourceIds2.Strings.bangumi_index_status_format_2), bangumi.totalCount);
                } else if (TextUtils.isDigitsOnly(bangumi.newestIndex.trim())) {
                    status = String.format(this.itemView.getResources().getString(ResourceIds2.Strings.bangumi_index_status_format_3), bangumi.newestIndex);
                }
                this.statusView.setText(status);
                // The click listener reads this tag.
                this.itemView.setTag(bangumi);
            }
        }
    }
}
