/*
 * Shows a list of rows supplied by a TopListPresenter, which is built from the list view model, a
 * change listener and the visibility policy. The presenter reports row changes through that
 * listener, and the adapter forwards them to the matching RecyclerView notify calls. Item count
 * and items are read from the presenter on every call. Holder creation and binding pass through
 * the public createHolder and bindHolder hooks so a subclass can replace them. Attach and detach
 * events are passed on to each holder.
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
import app.player.LoadingHolder;
import app.player.NormalCommentHolder;
import app.player.NormalCommentWithRepliesHolder;
import app.player.PrimaryReplyViewHolder;
import app.player.SectionList;
import app.player.TopListPresenter;

import com.bilibili.app.comm.comment2.comments.viewmodel.TopListViewModel;

public class CommentAdapter2 extends RecyclerView.Adapter {
    private TopListPresenter itemProvider;

    CommentAdapter2(TopListViewModel listViewModel, final CommentVisibilityPolicy visibilityPolicy) {
        // Positions reported by the presenter are passed on unchanged, so presenter indices must
        // equal adapter positions or RecyclerView will update the wrong rows.
        final SectionList.Listener sectionListener = new SectionList.Listener() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                CommentAdapter2.this.notifyItemRangeInserted(start, count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                CommentAdapter2.this.notifyItemRangeRemoved(start, count);
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                // Every row in the changed range is notified.
                CommentAdapter2.this.notifyItemRangeChanged(start, count);
            }

            @Override
            public void onChanged() {
                // A full data-set change rebinds every visible row and gives up item animations.
                CommentAdapter2.this.notifyDataSetChanged();
            }
        };

        // The presenter gets the listener at construction, so any change it reports from then on
        // reaches the RecyclerView.
        itemProvider = new TopListPresenter(listViewModel, sectionListener, visibilityPolicy);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Holder creation is routed through createHolder so a subclass only needs to override that
        // one method.
        return createHolder(parent, viewType);
    }

    @NonNull
    public BaseCommentHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // This base version returns an empty holder for every view type; CommentPageFragment's
        // subclass maps types 1, 2, 3 and 5 to real holders.
        return EmptyHolder3.createEmpty(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds for holders made by this adapter, because createHolder returns
        // BaseCommentHolder.
        bindHolder((BaseCommentHolder) holder, position);
    }

    public void bindHolder(@NonNull BaseCommentHolder holder, int position) {
        // The first matching instanceof branch wins, and a holder that matches none is left
        // unbound. Each branch casts the item to its own model type, so a holder paired with an
        // item of another type throws ClassCastException.
        Object obj = getItem(position);
        if (holder instanceof NormalCommentWithRepliesHolder)
            ((NormalCommentWithRepliesHolder) holder).bindViewModel((CommentItemViewModel) obj);
        else if (holder instanceof NormalCommentHolder)
            ((NormalCommentHolder) holder).bindViewModel((CommentItemViewModel) obj);
        else if (holder instanceof PrimaryReplyViewHolder)
            ((PrimaryReplyViewHolder) holder).bindViewModel((CommentItemViewModel) obj);
        else if (holder instanceof BlockedCommentHolder)
            ((BlockedCommentHolder) holder).bindViewModel((CommentItemViewModel) obj);
        else if (holder instanceof LoadingHolder)
            ((LoadingHolder) holder).bindModel((BoolGatedItem.ViewModelPair) obj);

    }

    public int findPositionById(long oid) {
        // Returns the presenter's index; callers treat a negative result as not found.
        return itemProvider.findPositionById(oid);
    }

    public boolean isSelectable(RecyclerView.ViewHolder holder) {
        // Rows of view type 5, the loading row in CommentPageFragment's adapter, are not
        // selectable.
        return holder.getItemViewType() != 5;
    }

    public Object getItem(int index) {
        return itemProvider.getItem(index);
    }

    @Override
    public int getItemCount() {
        return this.itemProvider.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The default returns 0 for every position, so all rows of the base adapter share one view
        // type.
        return super.getItemViewType(position);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        attachHolder((BaseCommentHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        detachHolder((BaseCommentHolder) holder);
    }

    public void attachHolder(@NonNull BaseCommentHolder holder) {
        // The holder is told each time its view enters or leaves the window, which may happen many
        // times while it is recycled.
        holder.onAttached();
    }

    public void detachHolder(@NonNull BaseCommentHolder holder) {
        holder.onDetached();
    }
}
