/*
 * Adapts a CommentsBinder to RecyclerView. Each view-type, holder and binding call is passed to a
 * CommentViewTypeDelegate built over that binder. The binder reports content changes back through
 * dataObserver, which turns them into the adapter's notify calls. The two constructors differ only
 * in whether the delegate gets a BubbleTipController.
 */
package com.bilibili.app.comm.comment2.comments.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import app.player.BubbleTipController;
import app.player.CommentCallbacks;
import app.player.CommentVisibilityPolicy;
import app.player.CommentsBinder;
import app.player.HandlerFactory;
import app.player.SectionList;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentListViewModel2;

public class CommentRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private CommentsBinder dataSource;
    private CommentViewDelegate delegate;
    private CommentCallbacks callback;

    public CommentRecyclerAdapter(CommentListViewModel2 viewModel,
            long rpId,
            CommentVisibilityPolicy visibilityPolicy,
            CommentCallbacks listener) {
        // The binder gets dataObserver, so every change the view model makes reaches this
        // adapter's notify calls. The reply passed as rpId becomes the binder's selected id.
        dataSource = new CommentsBinder(viewModel, visibilityPolicy, dataObserver, null);
        dataSource.setSelectedId(rpId);
        // Base type 0 numbers the delegate's view types from 1 to 10.
        delegate = new CommentViewTypeDelegate(dataSource, 0, listener);
    }

    public CommentRecyclerAdapter(CommentListViewModel2 viewModel,
            long rpId,
            CommentVisibilityPolicy visibilityPolicy,
            CommentCallbacks listener,
            BubbleTipController bubbleTip) {
        dataSource = new CommentsBinder(viewModel, visibilityPolicy, dataObserver, null);
        dataSource.setSelectedId(rpId);
        // Same setup as the first constructor, plus a BubbleTipController that is told about every
        // bind.
        delegate = new CommentViewTypeDelegate(dataSource, 0, listener, bubbleTip);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegate.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        delegate.bindViewHolder(holder, position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        delegate.onViewAttached(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        delegate.onViewDetached(holder);
    }

    @Override
    public int getItemCount() {
        return delegate.getItemCount();
    }

    /**
     * Returns the delegate's recyclability answer for this holder.
     */
    public boolean isItemRecyclable(RecyclerView.ViewHolder holder) {
        return delegate.isViewRecyclable(holder);
    }

    @Override
    public int getItemViewType(int position) {
        return delegate.getItemViewType(position);
    }

    public int getPositionForId(long replyId) {
        // The position comes from the binder, not the delegate.
        return dataSource.findPositionById(replyId);
    }

    public Object getItem(int position) {
        return delegate.getItem(position);
    }

    /**
     * The number of comment rpIds the delegate has recorded while binding. It is 0 for any
     * delegate that is not a CommentViewTypeDelegate.
     */
    public int getCollapsedCount() {
        return delegate instanceof CommentViewTypeDelegate
               ? ((CommentViewTypeDelegate) delegate).getHiddenCount()
               : 0;
    }

    public void setCallback(CommentCallbacks callback) {
        // Kept here and forwarded, so header holders bound from now on use the new callbacks.
        this.callback = callback;
        if (delegate != null) {
            delegate.setCallback(this.callback);
        }
    }

    private SectionList.Listener dataObserver = new SectionList.Listener() {
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // Insertions, removals and full changes are passed to RecyclerView at once on the
            // calling thread.
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // This is posted through HandlerFactory rather than sent directly.
            HandlerFactory.post(0,
                    () -> notifyItemRangeChanged(positionStart, itemCount));
        }

        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };
}
