package app.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.mall.ui.base.BaseViewHolder;
import com.mall.ui.base.TipsViewHolder;

import java.util.HashSet;
import java.util.Set;

/**
 * A paged feed list: its rows (getItemCount), their view types as templates, and the rows on
 * screen, for their showing reports.
 */
public abstract class BaseFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Set<RecyclerView.ViewHolder> attachedHolders = new HashSet<>();

    /** Loads the page after the rows shown (a footer row's call; see setHasMore). */
    public void loadNextPage() {
        loadMore();
    }

    /** Fills the row at position (every holder of the feeds is a BaseViewHolder). */
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    /*
     * A feed that names only its items (BlindBoxFeedAdapter): their holders, their count, their
     * binding and the next page's load. A feed that makes its own rows overrides the callers.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return getContentItemCount();
    }

    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        throw new UnsupportedOperationException("no item holders");
    }

    public int getContentItemCount() {
        return 0;
    }

    public void bindItemViewHolder(BaseViewHolder holder, int position) {
    }

    public void loadMore() {
    }

    /** No header or footer rows come with the items. */
    public boolean isHeaderType(int viewType) {
        return false;
    }

    public boolean isFooterType(int viewType) {
        return false;
    }

    public void updateFooter() {
    }

    public void notifyItemsAppended(int count) {
        notifyFeedsAppended(count);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        attachedHolders.add(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        attachedHolders.remove(holder);
    }

    /** The rows of the feeds. */
    public int getBodyCount() {
        return getItemCount();
    }

    public int getFeedCount() {
        return getBodyCount();
    }

    /** A row's template (its view type), or -1 past the rows. */
    public int getTemplateId(int position) {
        return position >= 0 && position < getBodyCount() ? getItemViewType(position) : -1;
    }

    /** The rows' position of an adapter position (no header rows come before them). */
    public int toDataPosition(int adapterPosition) {
        return adapterPosition;
    }

    public boolean isHeaderPosition(int position) {
        return position < 0;
    }

    public boolean isFooterPosition(int position) {
        return position >= getBodyCount();
    }

    /*
     * The paging state (more to come, loading, failed) is a footer row's, and this list has none:
     * its rows are its feeds alone (HomeFeedAdapter's getItemCount), and its pages load from the
     * pages' scroll listeners. The calls are kept as the pages make them.
     */
    public void setHasMore(boolean hasMore) {
    }

    public void setScrolling(boolean scrolling) {
    }

    public void setLoadingMore(boolean loadingMore) {
    }

    public void setLoadFailed(boolean loadFailed) {
    }

    public void finishLoading() {
    }

    public void notifyFeedsChanged() {
        notifyDataSetChanged();
    }

    /** count rows were added after the rows shown. */
    public void notifyFeedsAppended(int count) {
        notifyItemRangeInserted(getBodyCount() - count, count);
    }

    /** Shows the rows anew. */
    public void refreshFeeds() {
        notifyDataSetChanged();
    }

    /** The rows from start to end are on screen: their tips rows report their showing. */
    public void onItemsVisible(int start, int end) {
        for (RecyclerView.ViewHolder holder : attachedHolders) {
            int position = holder.getAdapterPosition();
            if (position >= start && position <= end && holder instanceof TipsViewHolder) {
                ((TipsViewHolder) holder).onShow();
            }
        }
    }
}
