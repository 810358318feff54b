/*
 * Binds rank list entries to cards that show a cover, a title and up to three top audio titles.
 * The host registers an OnRankClickListener to receive play-all and card clicks, each carrying the
 * entry's menu id. setData replaces the list and redraws every row.
 */
package com.bilibili.music.app.ui.ranklist;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import common.R;

import com.bilibili.music.app.base.statistic.DataStatistics;
import com.bilibili.music.app.base.utils.ImageLoader;
import com.bilibili.music.app.base.utils.ImageUrlUtils;
import com.bilibili.music.app.domain.ranklist.RankListBean;
import com.bilibili.music.app.ui.view.OverlayTintDraweeView;

import java.util.List;

public class RankListAdapter extends RecyclerView.Adapter {

    /**
     * Null until setData is called; getItemCount treats null as an empty list.
     */
    private List<RankListBean> items;

    private OnRankClickListener clickListener;

    public void setOnRankClickListener(OnRankClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Keeps the given list reference and redraws all rows.
     */
    public void setData(List<RankListBean> data) {
        this.items = data;
        notifyDataSetChanged();
    }

    @Override
    public RankListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RankListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.music_rank_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RankListViewHolder rankHolder = (RankListViewHolder) holder;
        final RankListBean bean = items.get(position);
        ImageLoader.INSTANCE.load(ImageUrlUtils.toMiddleImageUrl(
                rankHolder.itemView.getContext(), bean.getCoverUrl()), rankHolder.poster);
        rankHolder.titleText.setText(bean.getTitle());
        // Caps the rows at three; for example, two audios fill rows "1." and "2." and the second
        // loop blanks and hides row three.
        int length = Math.min(3, bean.getAudios().size());
        for (int x = 0; x < length; x++) {
            rankHolder.rankTexts[x].setVisibility(View.VISIBLE);
            rankHolder.rankTexts[x].setText(String.valueOf(x + 1) + ". " + bean.getAudios().get(x).title);
        }
        // Clears leftover rows from a recycled holder. INVISIBLE rather than GONE keeps each card
        // the same height.
        for (int x = length; x < 3; x++) {
            rankHolder.rankTexts[x].setText("");
            rankHolder.rankTexts[x].setVisibility(View.INVISIBLE);
        }
        // Listeners are set again on each bind so they capture this position's bean; with no
        // listener set, clicks do nothing.
        rankHolder.playAllButton.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onPlayAll(bean.getMenuId());
            }
        });
        rankHolder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                // The click is reported to statistics only when a listener is set.
                DataStatistics.getInstance().reportCategoryMenuClick(bean.getTitle());
                clickListener.onMenuClick(bean.getMenuId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    interface OnRankClickListener {
        void onPlayAll(long menuId);
        void onMenuClick(long menuId);
    }

    static class RankListViewHolder extends RecyclerView.ViewHolder {
        OverlayTintDraweeView poster;
        TextView titleText;
        TextView[] rankTexts;
        ImageView playAllButton;

        public RankListViewHolder(View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.dv_rank_poster);
            playAllButton = itemView.findViewById(R.id.iv_rank_play_all);
            // Array order matches the rank numbers, so index x shows rank x + 1.
            rankTexts = new TextView[]{
                    itemView.findViewById(R.id.tv_rank_1),
                    itemView.findViewById(R.id.tv_rank_2),
                    itemView.findViewById(R.id.tv_rank_3)
            };
            titleText = itemView.findViewById(R.id.tv_rank_name);
        }
    }
}
