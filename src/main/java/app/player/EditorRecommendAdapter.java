/*
 * Shows editor recommendations as one group of rows. Each row is bound to a recommend and, on
 * click, opens its link and reports the click. The fragment feeds pages in through
 * updateRecommends, which either replaces or appends the rows and then refreshes. The hasWid flag
 * given at construction only chooses how clicks are reported.
 */
package app.player;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bangumi.data.page.editorrecommand.entity.BangumiRecommend;

import java.util.ArrayList;
import java.util.List;

public class EditorRecommendAdapter extends BaseLoadingAdapter {
    /**
     * Backing list returned by getRecommends. The fragment casts it to ArrayList when saving
     * state, so it has to stay an ArrayList.
     */
    private List<BangumiRecommend> recommends = new ArrayList<>();
    private boolean hasWid;

    public EditorRecommendAdapter(boolean hasWid) {
        this.hasWid = hasWid;
    }

    @Override
    protected void configureAdapter(GroupedAdapter.GroupBuilder builder) {
        // Declares a single group whose rows all use view type 100, the value createItemViewHolder
        // matches. Any other type gets no holder.
        builder.addGroup(recommends == null ? 0 : recommends.size(), 100);
    }

    @Override
    protected CallbackViewHolder createItemViewHolder(ViewGroup parent, int type) {
        if (type == 100) {
            return new BangumiRecommendViewHolder(parent, this);
        }
        return null;
    }

    @Override
    public void bindItem(final CallbackViewHolder holder, int position, View itemView) {
        if (holder instanceof BangumiRecommendViewHolder) {
            final BangumiRecommendViewHolder viewHolder = (BangumiRecommendViewHolder) holder;
            final BangumiRecommend recommend = getRecommend(position);
            viewHolder.bind(recommend);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the recommend up again when the row is clicked, so the list as it
                    // stands at click time is read at this position.
                    BangumiRecommend recommend = getRecommend(position);
                    if (recommend != null) {
                        recommend.isNew = false;
                        BangumiReporter.SublistPageEvents.reportFlowClick(v.getContext(), recommend);
                        BangumiReporter.SublistPageEvents.reportSpecialClick(recommend, hasWid);

                        // Hides the badge on the clicked row directly, before the link is opened.
                        viewHolder.badgeView.setVisibility(View.GONE);
                        BangumiRouter.openUri(v.getContext(), recommend.link);
                    }
                }
            });
        }
    }

    public void updateRecommends(List<BangumiRecommend> recommendList, boolean loadMore) {
        // A first page or a refresh (loadMore false) drops earlier rows, while a further page
        // appends; for example 20 rows plus a 10-row page give 30.
        if (!loadMore) recommends.clear();
        recommends.addAll(recommendList);
        refresh();
    }

    public List<BangumiRecommend> getRecommends() {
        return recommends;
    }

    public BangumiRecommend getLastRecommend() {
        // Subtracts 2 from the adapter count, so one row beyond the last recommend is stepped
        // over. With 11 rows it returns getRecommend(9); with one row or none it returns null.
        if (getItemCount() > 1) {
            return getRecommend(getItemCount() - 2);
        }
        return null;
    }

    @Nullable
    public BangumiRecommend getRecommend(int position) {
        return recommends == null ? null : recommends.get(position);
    }
}
