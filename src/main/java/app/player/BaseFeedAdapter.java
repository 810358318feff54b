package app.player;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.mall.ui.base.BaseViewHolder;
import com.mall.ui.base.TipsViewHolder;

import java.util.HashSet;
import java.util.Set;

/**
 * A paged feed list: its rows (getItemCount), and the paging state. When the last row comes on
 * screen and more pages may follow (no load running, the last one not failed), it asks for the
 * next page (loadNextPage); the subclass tells it how the load ended.
 */
public abstract class BaseFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Set<RecyclerView.ViewHolder> attachedHolders = new HashSet<>();
    private boolean hasMore = true;
    private boolean loadingMore;
    private boolean loadFailed;

    /** Loads the page after the rows shown. */
    public abstract void loadNextPage();

    /** Fills the row at position (every holder of the feeds is a BaseViewHolder). */
    public abstract void onBindViewHolder(BaseViewHolder holder, int position);

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        attachedHolders.add(holder);
        if (holder.getAdapterPosition() == getBodyCount() - 1 && hasMore && !loadingMore && !loadFailed) {
            setLoadingMore(true);
            loadNextPage();
        }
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

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /** Whether the list has more than it shows: as more pages may follow (setHasMore). */
    public void setScrolling(boolean scrolling) {
        setHasMore(scrolling);
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    /** A failed load stops the paging until the rows are shown anew. */
    public void setLoadFailed(boolean loadFailed) {
        this.loadFailed = loadFailed;
    }

    public void finishLoading() {
        loadingMore = false;
    }

    public void notifyFeedsChanged() {
        finishLoading();
        notifyDataSetChanged();
    }

    /** count rows were added after the rows shown. */
    public void notifyFeedsAppended(int count) {
        finishLoading();
        notifyItemRangeInserted(getBodyCount() - count, count);
    }

    /** Shows the rows anew, and lets the paging go on. */
    public void refreshFeeds() {
        loadFailed = false;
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
