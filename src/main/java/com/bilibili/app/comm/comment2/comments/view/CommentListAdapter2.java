/*
 * Shows a list of comment items in a RecyclerView, taking each item and the item count from a
 * HotListPresenter built around the feed view model. The presenter reports list changes through
 * dataObserver, which turns them into RecyclerView notify calls. getItemViewType picks a type for
 * each item, createHolder maps that type to a holder class, and bindHolder dispatches on the
 * holder's class to bind the item. Attach and detach events go straight to the holder.
 */
package com.bilibili.app.comm.comment2.comments.view;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import app.player.BaseCommentHolder;
import app.player.BlockedCommentHolder;
import app.player.BoolGatedItem;
import app.player.CommentItemViewModel;
import app.player.CommentVisibilityPolicy;
import app.player.EmptyHolder3;
import app.player.HotListPresenter;
import app.player.LoadingHolder;
import app.player.LongSparseArray2;
import app.player.PrimaryReplyViewHolder;
import app.player.SectionList;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentFeedViewModel;

public class CommentListAdapter2 extends RecyclerView.Adapter {

    /**
     * Owns the items. Every position, count and id lookup in this adapter goes through it, so
     * adapter positions are presenter positions.
     */
    private HotListPresenter dataSource;

    /**
     * Keyed by the rpId of each comment that resolveItem hands to a holder. The value type is Void
     * and null is stored, so only the keys carry information.
     */
    private LongSparseArray2<Void> clickSubject = new LongSparseArray2<>();

    /**
     * Forwards each presenter change one-to-one to the matching notify call, so the ranges the
     * presenter reports must already be in adapter positions.
     */
    private SectionList.Listener dataObserver = new SectionList.Listener() {
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is declared to return BaseCommentHolder.
        bindHolder((BaseCommentHolder)holder, position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        attachHolder((BaseCommentHolder)holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        detachHolder((BaseCommentHolder)holder);
    }

    public CommentListAdapter2(CommentFeedViewModel datasource, CommentVisibilityPolicy userListener) {
        // Field initializers run before this body, so dataObserver is already set when it is
        // passed to the presenter.
        this.dataSource = new HotListPresenter(datasource, dataObserver, userListener);
    }

    @NonNull
    public BaseCommentHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 2 gives a reply holder, 1 a blocked holder and 3 the loading footer. Any other
        // value, including the default type from getItemViewType, gets an empty holder.
        if (viewType == 2) {
            return PrimaryReplyViewHolder.create(parent);
        } else if (viewType == 1) {
            return BlockedCommentHolder.create(parent);
        } else if (viewType == 3) {
            return LoadingHolder.create(parent);
        } else {
            return EmptyHolder3.createEmpty(parent);
        }
    }

    public void bindHolder(@NonNull  BaseCommentHolder holder, int position) {
        // An EmptyHolder3 matches no branch and is left unbound. The footer item is cast to
        // BoolGatedItem.ViewModelPair, so the last non-comment item must be of that type.
        Object o = getItem(position);
        if (holder instanceof PrimaryReplyViewHolder) {
            ((PrimaryReplyViewHolder)holder).bindViewModel(resolveItem(o));
        } else if (holder instanceof BlockedCommentHolder) {
            ((BlockedCommentHolder)holder).bindViewModel(resolveItem(o));
        } else if (holder instanceof LoadingHolder) {
            ((LoadingHolder)holder).bindModel(
                    (BoolGatedItem.ViewModelPair)o);
        }
    }

    /**
     * Returns the item as a comment view model, or null for any other object. As a side effect it
     * records the comment's rpId in clickSubject.
     */
    private CommentItemViewModel resolveItem(Object o) {
        CommentItemViewModel result = null;
        if (o instanceof CommentItemViewModel) {
            CommentItemViewModel model = (CommentItemViewModel) o;
            long rpid = model.getViewModel().state.rpId;
            result = model;
            clickSubject.put(rpid, null);
        }
        return result;
    }

    public int findPositionById(long id) {
        return dataSource.findPositionById(id);
    }

    public boolean isNotFooter(RecyclerView.ViewHolder holder) {
        // True for every holder except the type 3 loading footer.
        return holder.getItemViewType() != 3;
    }

    private Object getItem(int position) {
        return this.dataSource.getItem(position);
    }

    @Override
    public int getItemCount() {
        return this.dataSource.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Example: with 10 items, a pinned comment at position 4 gives 1 and an unpinned one gives
        // 2. A non-comment item at position 9 gives 3, while a non-comment at position 5 falls
        // back to the default type.
        Object item = getItem(position);
        if (item instanceof CommentItemViewModel) {
            CommentItemViewModel model =
                    (CommentItemViewModel) item;
            viewType = model.isPinnedOnTop() ?
                    1 :
                    2;
        } else if (position == getItemCount() - 1) {
            viewType = 3;
        } else {
            viewType = super.getItemViewType(position);
        }
        return viewType;
    }

    public void attachHolder(@NonNull BaseCommentHolder holder) {
        holder.onAttached();
    }


    public void detachHolder(@NonNull BaseCommentHolder holder) {
        holder.onDetached();
    }
}
