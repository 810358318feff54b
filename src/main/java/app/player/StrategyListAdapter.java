/*
 * Backs a RecyclerView that shows an optional grid of recommended strategy links above a list of
 * strategy articles, laid out as groups in configureAdapter. Callers supply data through
 * setStrategyPages, appendPages, clearPages and setRecommendations, and each calls refresh to
 * rebuild the rows. The grid row holds its own nested StrategyListViews adapter with three
 * columns, and lists longer than six fold behind a toggle whose state is the outer expanded field.
 * When an article row is attached to the window, an exposure event goes to ReportHelper, using the
 * RecyclerView remembered between attach and detach. Article title colour depends on a shared
 * string set in StringListSingleton, which highlightKeyword adds to.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bilibili.biligame.api.BiligameStrategyPage;
import com.bilibili.biligame.helper.StringListSingleton;
import com.bilibili.biligame.report.ReportHelper;

import java.util.ArrayList;
import java.util.List;

public class StrategyListAdapter extends BaseLoadingAdapter {
    /**
     * Keeps the caller's list itself rather than a copy, so appendPages and clearPages also change
     * that list; the empty start value lets configureAdapter check sizes before any data arrives.
     */
    private List<com.bilibili.biligame.api.BiligameStrategyPage> strategyPages = new ArrayList<>();
    /**
     * Shown only when hasRecommend is also true; setRecommendations alone does not make the grid
     * appear.
     */
    private List<com.bilibili.biligame.api.bean.gamedetail.StrategyRecommend> recommendations = new ArrayList<>();
    /**
     * Set on attach and cleared on detach; onItemAttached reads it for a Context.
     */
    private RecyclerView recyclerView;
    private boolean hasRecommend;
    /**
     * Grid toggle state kept on the outer adapter so it outlives rebinding and holder recycling;
     * false means collapsed to six items.
     */
    private boolean expanded;

    class StrategyViewHolder extends CallbackViewHolder implements ItemAdapter2.ItemListener {

        private RecyclerView gridView;
        private RelativeLayout moreLayout;
        private ImageView arrowView;

        private StrategyViewHolder(ViewGroup parent, ItemAdapter2 listener) {
            super(LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.biligame_item_strategy_recommend, parent, false), listener);
            this.gridView = itemView.findViewById(AppResources.id.biligame_strategy_recommend);
            this.moreLayout = itemView.findViewById(AppResources.id.biligame_strategy_more);
            this.arrowView = itemView.findViewById(AppResources.id.biligame_strategy_arrow);
        }

        /**
         * Every call builds a new three-column layout manager and nested adapter. A null list
         * leaves the row untouched. Example with nine items and expanded false: showRecommendItems
         * gets true and shows six with a down arrow; a tap passes false, shows all nine with an up
         * arrow and sets expanded true; a later rebind passes !true, so all nine stay shown.
         */
        public void setRecommendList(final List<com.bilibili.biligame.api.bean.gamedetail.StrategyRecommend> recommendItems) {
            if (recommendItems != null) {
                final Context context = itemView.getContext();
                gridView.setLayoutManager(new GridLayoutManager(context, 3));

                final StrategyListViews adapter = new StrategyListViews();
                adapter.setListener(StrategyListAdapter.this.listener);
                gridView.setAdapter(adapter);
                if (recommendItems.size() > 6) {
                    showRecommendItems(adapter, recommendItems, !expanded);

                    moreLayout.setVisibility(View.VISIBLE);
                    moreLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The current value is passed before flipping, so each tap shows the
                            // opposite of the present state and the field then records the new
                            // one.
                            showRecommendItems(adapter, recommendItems, expanded);
                            expanded = !expanded;
                        }
                    });
                } else {
                    adapter.setRecommendItems(recommendItems);
                    moreLayout.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Forwards holder creation from the nested grid to the outer adapter's listener, when one
         * is set.
         */
        @Override
        public void onViewHolderCreated(CallbackViewHolder viewHolder) {
            if (StrategyListAdapter.this.listener != null) {
                StrategyListAdapter.this.listener.onViewHolderCreated(viewHolder);
            }
        }

        // When the flag is true only the first six items are shown.
        private void showRecommendItems(StrategyListViews adapter, List<com.bilibili.biligame.api.bean.gamedetail.StrategyRecommend> recommendItems, boolean expanded) {
            if (expanded) {
                // subList returns a view backed by the full list, not a copy.
                adapter.setRecommendItems(recommendItems.subList(0, 6));
                arrowView.setBackgroundResource(AppResources.drawable.biligame_arrow_down_gray);
            } else {
                adapter.setRecommendItems(recommendItems);
                arrowView.setBackgroundResource(AppResources.drawable.biligame_arrow_up_gray);
            }
        }
    }

    /**
     * A null list is ignored and keeps the previous pages and hasRecommend; otherwise both are
     * replaced and the rows rebuilt.
     */
    public void setStrategyPages(List<com.bilibili.biligame.api.BiligameStrategyPage> strategyPages, boolean hasRecommend) {
        if (strategyPages == null) {
            return;
        }

        this.hasRecommend = hasRecommend;
        this.strategyPages = strategyPages;
        refresh();
    }

    /**
     * New pages are added after the current ones, then duplicates are removed before the rows are
     * rebuilt.
     */
    public void appendPages(List<com.bilibili.biligame.api.BiligameStrategyPage> strategyPages) {
        if (strategyPages == null) {
            return;
        }

        this.strategyPages.addAll(strategyPages);
        ListUtils.removeDuplicates(this.strategyPages);
        refresh();
    }

    /**
     * Also sets hasRecommend false, which hides the grid until setStrategyPages is called again
     * with true.
     */
    public void clearPages() {
        if (strategyPages == null) {
            return;
        }

        hasRecommend = false;
        this.strategyPages.clear();
        refresh();
    }

    /**
     * Replaces the list without changing hasRecommend; a null list is ignored.
     */
    public void setRecommendations(List<com.bilibili.biligame.api.bean.gamedetail.StrategyRecommend> recommendations) {
        if (recommendations == null) {
            return;
        }

        this.recommendations = recommendations;
        refresh();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /**
     * Sends one exposure per article row as it comes into the window: its index within the article
     * group, game id, title and av id, plus two empty fields. Rows that are not
     * StrategyItemHolder, or whose tag is not a BiligameStrategyPage, are not reported.
     */
    public void onItemAttached(@NonNull CallbackViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if ((holder instanceof StrategyItemHolder)
                && holder.itemView.getTag() instanceof BiligameStrategyPage) {
            final BiligameStrategyPage item = (BiligameStrategyPage) holder.itemView.getTag();
            // recyclerView is non-null only between onAttachedToRecyclerView and
            // onDetachedFromRecyclerView, so this expects the adapter to be attached.
            ReportHelper helper = ReportHelper.getInstance(recyclerView.getContext());
            helper.addExposure("game-strategy",
                    String.valueOf(getPositionInGroup(holder.getAdapterPosition())),
                    String.valueOf(item.gameBaseId),
                    item.articleTitle,
                    item.avId,
                    "", "");
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        onItemAttached((CallbackViewHolder) holder);
    }

    /**
     * Groups are added in this order, so the grid sits above the articles, and it is always a
     * single row however many recommendations there are.
     */
    @Override
    protected void configureAdapter(GroupBuilder ib) {
        // View type 100 is the recommendation grid, 101 a strategy article.
        if (hasRecommend && recommendations.size() > 0) {
            ib.addGroup(1, 100);
        }
        if (strategyPages.size() > 0) {
            ib.addGroup(strategyPages.size(), 101);
        }
    }

    @Override
    protected CallbackViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 100 or 101 gets null.
        if (viewType == 101) {
            return new StrategyItemHolder(parent, this).setMenuVisible(false);
        } else if (viewType == 100) {
            return new StrategyViewHolder(parent, this);
        }
        return null;
    }

    /**
     * strategyPages is indexed by position within the article group, not by adapter position, so
     * the grid row ahead of the articles does not shift the lookup. The flag passed to
     * setTitleColor is whether the article id is already in the shared string set.
     */
    @Override
    protected void bindItem(CallbackViewHolder holder, int positionInAdapter, View item) {
        if (holder instanceof StrategyItemHolder) {
            ((StrategyItemHolder) holder).setTitleColor(isKeywordMatch(strategyPages.get(getPositionInGroup(positionInAdapter)).articleId))
                    .bindStrategy(strategyPages.get(getPositionInGroup(positionInAdapter)));
        }
        // The grid row always receives the full recommendations list; folding to six happens
        // inside setRecommendList.
        if (holder instanceof StrategyViewHolder) {
            ((StrategyViewHolder) holder).setRecommendList(recommendations);
        }
    }

    public class StrategyListViews extends ItemAdapter2 {

        private List<com.bilibili.biligame.api.bean.gamedetail.StrategyRecommend> recommendItems;

        /**
         * Null is ignored; otherwise the list, which may be a six-item subList view, is stored and
         * the whole grid redrawn.
         */
        public void setRecommendItems(List<com.bilibili.biligame.api.bean.gamedetail.StrategyRecommend> recommendItems) {
            if (recommendItems == null) {
                return;
            }
            this.recommendItems = recommendItems;
            notifyDataSetChanged();
        }

        @Override
        public CallbackViewHolder newItemViewHolder(ViewGroup parent, int viewType) {
            return new StrategyRecommendHolder(parent, this);
        }

        @Override
        public void bindView(CallbackViewHolder holder, int position, View v) {
            if (holder instanceof StrategyRecommendHolder) {
                ((StrategyRecommendHolder) holder).bindRecommendItem(recommendItems.get(position));
            }
        }

        @Override
        public int getItemCount() {
            // A grid that has not been given a list yet shows no cells.
            return recommendItems == null ? 0 : recommendItems.size();
        }

        class StrategyRecommendHolder extends CallbackViewHolder {
            public TextView titleView;

            public StrategyRecommendHolder(ViewGroup parent, ItemAdapter2 listener) {
                super(LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.biligame_item_recommend_grid, parent, false), listener);
                this.titleView = itemView.findViewById(AppResources.id.biligame_strategy_recommend);
            }

            /**
             * Title colour follows isHighlighted, and the item is stored as the view's tag so it
             * can be read back from the view.
             */
            void bindRecommendItem(com.bilibili.biligame.api.bean.gamedetail.StrategyRecommend recommendItem) {
                titleView.setText(recommendItem.title);

                if (recommendItem.isHighlighted()) {
                    titleView.setTextColor(titleView.getContext().getResources().getColor(AppResources.color.biligame_search_keyword_match_text));
                } else {
                    titleView.setTextColor(titleView.getContext().getResources().getColor(AppResources.color.biligame_black_33));
                }
                itemView.setTag(recommendItem);
            }
        }
    }

    /**
     * Records the title in the shared set and greys this view's text at once; bindItem consults
     * the same set, so later bindings are affected too.
     */
    public void highlightKeyword(String title, TextView titleView) {
        StringListSingleton.getInstance().addItem(title);

        titleView.setTextColor(ContextCompat.getColor(
                titleView.getContext(), AppResources.color.biligame_black_99));
    }

    /**
     * True when the given string is already in the shared set filled by highlightKeyword.
     */
    private boolean isKeywordMatch(String title) {
        return StringListSingleton.getInstance().containsItem(title);
    }
}
