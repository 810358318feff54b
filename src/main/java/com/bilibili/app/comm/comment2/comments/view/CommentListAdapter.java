/*
 * Shows a comment list in a RecyclerView backed by a ReplyListPresenter. The presenter supplies
 * the rows and the item count, and it reports its changes to the adapter through a SectionList
 * listener. getItemViewType classifies each row from its data and position, createViewHolderByType
 * builds the matching holder, and bindItem binds it by checking the holder's class. Attach and
 * detach events are passed on to the holder's own onAttached and onDetached.
 */
package com.bilibili.app.comm.comment2.comments.view;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import app.player.BaseCommentHolder;
import app.player.BlockedCommentHolder;
import app.player.BoolGatedItem;
import app.player.CommentVisibilityPolicy;
import app.player.CommentItemViewModel;
import app.player.EmptyHolder3;
import app.player.LoadingHolder;
import app.player.PrimaryReplyViewHolder;
import app.player.ReplyListPresenter;
import app.player.SectionList;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentDialogueViewModel;

public class CommentListAdapter extends RecyclerView.Adapter {

    private ReplyListPresenter dataProvider;
    /**
     * Forwards each SectionList change callback to the matching RecyclerView notify method,
     * passing both arguments through unchanged, so the second argument is used as the item count
     * of the range.
     */
    private SectionList.Listener dataObserver = new SectionList.Listener() {
        @Override
        public void onItemRangeInserted(int i, int rpId) {
            notifyItemRangeInserted(i, rpId);
        }

        @Override
        public void onItemRangeRemoved(int i, int rpId) {
            notifyItemRangeRemoved(i, rpId);
        }

        @Override
        public void onItemRangeChanged(int i, int rpId) {
            notifyItemRangeChanged(i, rpId);
        }

        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public CommentListAdapter(CommentDialogueViewModel viewModel, CommentVisibilityPolicy actionListener) {
        // The presenter holds the rows and reports their changes back through dataObserver, so the
        // adapter keeps no list of its own and every count or item lookup goes to it.
        dataProvider = new ReplyListPresenter(viewModel, dataObserver, actionListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        BaseCommentHolder holder = (BaseCommentHolder) h;
        bindItem(holder, position);
    }

    public void bindItem(@NonNull BaseCommentHolder holder, int position) {
        Object data = getItem(position);
        // The bind call is chosen by holder class, and the row is cast to the model that holder
        // takes; a holder of any other class, such as EmptyHolder3, gets no binding at all.
        if (holder instanceof PrimaryReplyViewHolder) {
            ((PrimaryReplyViewHolder) holder).bindViewModel((CommentItemViewModel) data);
        } else if (holder instanceof BlockedCommentHolder) {
            ((BlockedCommentHolder) holder).bindViewModel((CommentItemViewModel) data);
        }  else if (holder instanceof LoadingHolder) {
            ((LoadingHolder) holder).bindModel((BoolGatedItem.ViewModelPair) data);
        }
    }

    public int findPositionById(long rpId) {
        return dataProvider.findPositionById(rpId);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolderByType(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        BaseCommentHolder h = (BaseCommentHolder) holder;
        attachViewHolder(h);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        BaseCommentHolder h = (BaseCommentHolder) holder;
        detachViewHolder(h);
    }

    // view types: 1 folded item, 2 content item, 3 load-more footer
    @NonNull
    public BaseCommentHolder createViewHolderByType(@NonNull ViewGroup parent, int viewType) {
        BaseCommentHolder holder;
        if (viewType == 2) {
            holder = PrimaryReplyViewHolder.create(parent);
        } else if (viewType == 1) {
            holder = BlockedCommentHolder.create(parent);
        } else if (viewType == 3) {
            holder = LoadingHolder.create(parent);
        } else {
            holder = EmptyHolder3.createEmpty(parent);
        }
        return holder;
    }

    public void attachViewHolder(@NonNull BaseCommentHolder holder) {
        holder.onAttached();
    }

    public void detachViewHolder(@NonNull BaseCommentHolder holder) {
        holder.onDetached();
    }

    /**
     * True for every holder except the view type 3 footer, so callers can leave the load-more row
     * out of per-item handling.
     */
    public boolean isNotLoadMore(RecyclerView.ViewHolder holder) {
        return holder.getItemViewType() != 3;
    }

    private Object getItem(int position) {
        return dataProvider.getItem(position);
    }

    @Override
    public int getItemCount() {
        return dataProvider.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        Object data = getItem(position);
        if (data instanceof CommentItemViewModel) {
            // A comment row maps to 1 when isPinnedOnTop is true and to 2 otherwise. A non-comment
            // row is type 3 only in the last position. Any other non-comment row falls back to the
            // default type 0, which createViewHolderByType turns into an EmptyHolder3.
            return ((CommentItemViewModel) data).isPinnedOnTop() ? 1 : 2;
        } else if (position == getItemCount() - 1) {
            return 3;
        }
        return super.getItemViewType(position);
    }
}
