/*
 * Adapts the rows of a CommentListManager for a RecyclerView. The manager owns the item list and
 * reports range changes through dataObserver, which the adapter turns into RecyclerView
 * notifications. getItemViewType maps each row to a numeric type, createHolder builds a holder for
 * that number, and bindHolder binds by testing the holder's class, so all three must stay in step.
 * Binding a comment row also records its rpId in loadingState, whose size getLoadingCount returns.
 * Window attach and detach events are passed on to the holder itself.
 */
package com.bilibili.app.comm.comment2.comments.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import app.player.BaseCommentHolder;
import app.player.BlockedCommentHolder;
import app.player.BoolGatedItem;
import app.player.CommentItemViewModel;
import app.player.CommentListManager;
import app.player.CommentVisibilityPolicy;
import app.player.EmptyHolder3;
import app.player.FollowCommentHolder;
import app.player.FollowCommentWithRepliesHolder;
import app.player.LoadingHolder;
import app.player.LongSparseArray2;
import app.player.NormalCommentHolder;
import app.player.NormalCommentWithRepliesHolder;
import app.player.SectionList;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentListViewModel;

public class CommentAdapter extends RecyclerView.Adapter<BaseCommentHolder> {
    /**
     * Keys are rpIds recorded by asCommentItem each time a comment row is bound; the stored values
     * are null, so only the keys carry information.
     */
    private LongSparseArray2<Void> loadingState;
    private CommentListManager delegate;

    /**
     * Relays each change reported by the manager to the matching notify call, passing positions
     * and counts unchanged, so the manager's positions are used directly as adapter positions.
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

    public CommentAdapter(CommentListViewModel commentListViewModel,
                          CommentVisibilityPolicy commentVisibilityPolicy) {
        loadingState = new LongSparseArray2<>();
        // The manager is handed dataObserver here; that is the only route by which its list
        // changes reach the RecyclerView.
        delegate = new CommentListManager(commentListViewModel, commentVisibilityPolicy, dataObserver);
    }

    @Override
    public BaseCommentHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    /**
     * The numbers come from getItemViewType: 5 pinned on top, 4 stuck with unread replies, 3
     * stuck, 2 unread replies, 1 any other comment, 6 a loading pair; every other value, including
     * -1 for unknown items, gets an empty holder.
     */
    public BaseCommentHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == 4) {
            return FollowCommentWithRepliesHolder.createWithReplies(parent);
        } else if (viewType == 3) {
            return FollowCommentHolder.create(parent);
        } else if (viewType == 1) {
            return NormalCommentHolder.create(parent);
        } else if (viewType == 5) {
            return BlockedCommentHolder.create(parent);
        } else if (viewType == 2) {
            return NormalCommentWithRepliesHolder.createWithReplies(parent);
        } else {
            return viewType == 6 ? LoadingHolder.create(parent) : EmptyHolder3.createEmpty(parent);
        }
    }

    @Override
    public void onBindViewHolder(BaseCommentHolder viewHolder, int position) {
        bindHolder(viewHolder, position);
    }

    /**
     * The item is fetched again by position and cast to suit the holder's class; a holder matching
     * no branch, such as the empty holder, is left unbound.
     */
    public void bindHolder(BaseCommentHolder holder, int position) {
        Object item = getItem(position);
        if (holder instanceof FollowCommentWithRepliesHolder) {
            ((FollowCommentWithRepliesHolder) holder).bindViewModel(asCommentItem(item));
        } else if (holder instanceof FollowCommentHolder) {
            ((FollowCommentHolder) holder).bindViewModel(asCommentItem(item));
        } else if (holder instanceof NormalCommentWithRepliesHolder) {
            ((NormalCommentWithRepliesHolder) holder).bindViewModel(asCommentItem(item));
        } else if (holder instanceof NormalCommentHolder) {
            ((NormalCommentHolder) holder).bindViewModel(asCommentItem(item));
        } else if (holder instanceof BlockedCommentHolder) {
            ((BlockedCommentHolder) holder).bindViewModel(asCommentItem(item));
        } else if (holder instanceof LoadingHolder) {
            ((LoadingHolder) holder).bindModel((BoolGatedItem.ViewModelPair) item);
        }
    }

    /**
     * Returns null for anything that is not a comment wrapper, and the holder is then bound with
     * null; for a comment it also stores the rpId in loadingState as a side effect of binding.
     */
    private CommentItemViewModel asCommentItem(Object item) {
        if (item instanceof CommentItemViewModel) {
            CommentItemViewModel commentItemModel = (CommentItemViewModel) item;
            loadingState.put(commentItemModel.getViewModel().state.rpId, null);
            return commentItemModel;
        }
        return null;
    }

    public Object getItem(int position) {
        return delegate.getItem(position);
    }

    /**
     * Order decides ties: a comment pinned on top gets 5 even if it is also stuck with unread
     * replies, and a stuck comment with unread replies gets 4 before the separate stuck (3) and
     * unread (2) checks are reached.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof CommentItemViewModel) {
            CommentItemViewModel model = (CommentItemViewModel) item;
            if (model.isPinnedOnTop()) {
                return 5;
            }
            if (model.isStuck() && model.hasUnreadReplies()) {
                return 4;
            }
            if (model.isStuck()) {
                return 3;
            }
            if (model.hasUnreadReplies()) {
                return 2;
            }
            return 1;
        } else if (item instanceof BoolGatedItem.ViewModelPair) {
            return 6;
        } else {
            return -1;
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseCommentHolder holder) {
        releaseHolder(holder);
    }

    /**
     * Called from onViewAttachedToWindow; it forwards the attach event to the holder.
     */
    public void releaseHolder(BaseCommentHolder viewHolder) {
        viewHolder.onAttached();
    }

    @Override
    public void onViewDetachedFromWindow(BaseCommentHolder holder) {
        onHolderAttached(holder);
    }

    /**
     * Called from onViewDetachedFromWindow; it forwards the detach event to the holder.
     */
    public void onHolderAttached(BaseCommentHolder viewHolder) {
        viewHolder.onDetached();
    }

    @Override
    public int getItemCount() {
        return delegate.itemCount();
    }

    /**
     * Returns the number of entries in loadingState, which grows as comment rows are bound.
     */
    public int getLoadingCount() {
        return loadingState.size();
    }

    // loading rows (view type 6) are not treated as comments
    public boolean isCommentHolder(RecyclerView.ViewHolder holder) {
        return holder.getItemViewType() != 6;
    }

    /**
     * The manager's index for the comment id; callers treat a negative result as not found.
     */
    public int findPositionById(long id) {
        return delegate.indexOfComment(id);
    }
}
