/*
 * Feeds the reply rows shown under a comment into a FakeRecyclerView, reading items from a
 * CommentAdapter2 set through setDataSource. getItemViewType gives pinned comments type 2, other
 * comments type 1 and reply-count items type 3, and createViewHolder builds the matching holder.
 * Attach and detach events pass to the base adapter and then to the holder's own callback.
 * dataObserver forwards each change in the data source to the FakeRecyclerView.
 */
package com.bilibili.app.comm.comment2.comments.view;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.player.AppResources2;
import app.player.BindingHolder;
import app.player.CommentAdapter2;
import app.player.CommentItemViewModel;
import app.player.CommentDividerBinding;
import app.player.CommentTagBinding2;
import app.player.CommentTextBinding;
import app.player.ReplyCountModel;
import app.player.SectionList;

import com.bilibili.app.comm.comment2.widget.FakeRecyclerView;

public final class SecondaryReplyAdapter extends FakeRecyclerView.FakeRecyclerAdapter {
    private FakeRecyclerView recyclerView;
    private CommentAdapter2 dataSource;

    @Override
    public void onViewDetached(RecyclerView.ViewHolder holder) {
        // onViewDetached goes through attachViewHolder, which calls super.onViewDetached and then
        // holder.onDetached. The cast holds for every holder createViewHolder builds.
        attachViewHolder((BindingHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BindingHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttached(RecyclerView.ViewHolder holder) {
        // onViewAttached goes through recycleViewHolder, which calls super.onViewAttached and then
        // holder.onAttached.
        recycleViewHolder((BindingHolder) holder);
    }

    public SecondaryReplyAdapter(FakeRecyclerView fakeRecyclerView) {
        this.recyclerView = fakeRecyclerView;
    }

    /**
     * Maps 1 to a normal reply, 2 to a pinned reply and 3 to the reply-count row.
     */
    public BindingHolder createViewHolder(ViewGroup parent, int viewType) {
        // Returns null for any other type. getItemViewType gives 1 to 3 only for CommentItemViewModel and
        // ReplyCountModel, and otherwise returns whatever super reports.
        return viewType == 1
               ? NormalReplyHolder.create(parent)
               : viewType == 2
                 ? BlockedReplyHolder.create(parent)
                 : viewType == 3 ? ReplyMoreHolder.create(parent) : null;
    }

    public void bindViewHolder(
            BindingHolder holder,
            int position) {
        // The item is cast to the model the holder's class expects. A holder of any other class is
        // left unbound.
        if (holder instanceof NormalReplyHolder) {
            ((NormalReplyHolder) holder).bindViewModel((CommentItemViewModel) getItem(position));
        } else if (holder instanceof BlockedReplyHolder) {
            ((BlockedReplyHolder) holder).bindViewModel((CommentItemViewModel) getItem(position));
        } else if (holder instanceof ReplyMoreHolder) {
            ((ReplyMoreHolder) holder).bindViewModel((ReplyCountModel) getItem(position));
        }
    }

    public void recycleViewHolder(BindingHolder holder) {
        // The base adapter is notified before the holder's own onAttached.
        super.onViewAttached(holder);
        holder.onAttached();
    }

    public void attachViewHolder(
            BindingHolder holder) {
        // The base adapter is notified before the holder's own onDetached.
        super.onViewDetached(holder);
        holder.onDetached();
    }

    public Object getItem(int position) {
        // Reads from the CommentAdapter2 given to setDataSource.
        return dataSource.getItem(position);
    }

    @Override
    public int getItemCount() {
        // Stays 0 until setDataSource has run.
        return dataSource == null ? 0 : dataSource.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof CommentItemViewModel) {
            // A pinned reply uses the blocked-reply layout. Every other comment uses the normal
            // layout.
            return ((CommentItemViewModel) item).isPinnedOnTop()
                   ? 2
                   : 1;
        } else if (item instanceof ReplyCountModel) {
            return 3;
        }
        // Items that are neither CommentItemViewModel nor ReplyCountModel fall back to super's type, which
        // createViewHolder maps to a null holder unless it is 1, 2 or 3.
        return super.getItemViewType(position);
    }

    public void setDataSource(CommentAdapter2 dataSource) {
        this.dataSource = dataSource;
        // The listener is registered before the full reload, so changes made after the reload also
        // reach the FakeRecyclerView.
        this.dataSource.addListener(dataObserver);
        recyclerView.reloadAll();
    }

    static final class BlockedReplyHolder
            extends BindingHolder<CommentDividerBinding, CommentItemViewModel> {
        public BlockedReplyHolder(CommentDividerBinding mDataBinding) {
            super(mDataBinding);
        }

        @Override
        public void bindData(CommentDividerBinding binding, CommentItemViewModel item) {
            binding.setItem(item);
        }

        public static BlockedReplyHolder create(ViewGroup parent) {
            CommentDividerBinding binding = DataBindingUtil.inflate(
                    LayoutInflater.from(parent.getContext()),
                    AppResources2.LayoutIds.bili_app_list_item_comment2_secondary_reply_blocked, parent, false);
            return new BlockedReplyHolder(binding);
        }
    }

    static final class NormalReplyHolder extends BindingHolder<CommentTextBinding, CommentItemViewModel> {
        public NormalReplyHolder(CommentTextBinding mDataBinding) {
            super(mDataBinding);
        }

        @Override
        public void bindData(CommentTextBinding binding, CommentItemViewModel item) {
            // The binding gets both the item and its inner view model.
            binding.setItem(item);
            binding.setViewModel(item.getViewModel());
        }

        public static NormalReplyHolder create(ViewGroup parent) {
            CommentTextBinding binding = DataBindingUtil.inflate(
                    LayoutInflater.from(parent.getContext()),
                    AppResources2.LayoutIds.bili_app_list_item_comment2_secondary_reply_normal, parent, false);
            return new NormalReplyHolder(binding);
        }
    }

    static final class ReplyMoreHolder
            extends BindingHolder<CommentTagBinding2, ReplyCountModel> {
        public ReplyMoreHolder(CommentTagBinding2 mDataBinding) {
            super(mDataBinding);
        }

        @Override
        public void bindData(CommentTagBinding2 binding, ReplyCountModel item) {
            // Binds the reply-count model that getItemViewType typed as 3.
            binding.setItem(item);
        }

        public static ReplyMoreHolder create(ViewGroup parent) {
            CommentTagBinding2 binding = DataBindingUtil.inflate(
                    LayoutInflater.from(parent.getContext()),
                    AppResources2.LayoutIds.bili_app_list_item_comment2_secondary_reply_more, parent, false);
            return new ReplyMoreHolder(binding);
        }
    }

    /**
     * Passes each range change in the data source to the FakeRecyclerView; a whole-set change
     * triggers reloadAll.
     */
    private SectionList.Listener dataObserver = new SectionList.Listener() {
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            recyclerView.onItemsInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            recyclerView.onItemsRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            recyclerView.onItemsChanged(positionStart, itemCount);
        }

        @Override
        public void onChanged() {
            recyclerView.reloadAll();
        }
    };
}
