/*
 * Adapts a comment list for a RecyclerView by forwarding the item count and item lookup to a
 * CommentListController, and turning each item into one of nine holder kinds. The controller is
 * built with this adapter's SectionList listener, so its insertions, removals and changes come
 * back as RecyclerView notifications. getItemViewType classifies an item by its Java type and its
 * position. createHolder maps that number to a holder class, and bindHolder dispatches on the
 * holder's class to cast the item and bind it. Each comment item that gets bound records its rpId
 * in loadingState, and getCount reports the size of that map.
 */
package com.bilibili.app.comm.comment2.comments.view;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.AppResources2.LayoutIds;
import app.player.AppResources2.StringResources;
import app.player.BaseCommentHolder;
import app.player.BindingHolder;
import app.player.BlockedCommentHolder;
import app.player.BoolGatedItem;
import app.player.CommentAuthorBinding;
import app.player.CommentItemViewModel;
import app.player.CommentListController;
import app.player.CommentVisibilityPolicy;
import app.player.EmptyHolder3;
import app.player.ExpandableCommentHolder;
import app.player.FollowCommentHolder;
import app.player.FoldHolder;
import app.player.HandlerFactory;
import app.player.LoadingHolder;
import app.player.LongSparseArray2;
import app.player.PrimaryFoldedItemViewModel;
import app.player.PrimaryReplyViewHolder;
import app.player.SectionList;
import app.player.ViewModelHolder2;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentReplyViewModel;

public final class CommentAdapter3 extends RecyclerView.Adapter {
    /**
     * Owns the list contents; getItemCount, itemAt and positionOf all read from it.
     */
    private CommentListController delegate;
    /**
     * Only the keys are used here; every value is put as null.
     */
    private LongSparseArray2<Void> loadingState = new LongSparseArray2<>();
    /**
     * Copied from showChainReplyCount in the constructor; it picks type 8 instead of 1 for a root
     * comment at position 0.
     */
    private boolean showReplyCount = false;
    /**
     * Field initializers run before the constructor body, so this listener is already set when it
     * is handed to the controller.
     */
    private SectionList.Listener listener = new SectionList.Listener() {
        @Override
        public void onItemRangeInserted(int startIndex, int count) {
            CommentAdapter3.this.notifyItemRangeInserted(startIndex, count);
        }

        @Override
        public void onItemRangeRemoved(int startIndex, int count) {
            CommentAdapter3.this.notifyItemRangeRemoved(startIndex, count);
        }

        @Override
        public void onItemRangeChanged(int startIndex, int count) {
            // The change is posted rather than sent at once. The whole range of count items
            // starting at startIndex is notified.
            HandlerFactory.post(0, () -> CommentAdapter3.this.notifyItemRangeChanged(startIndex, count));
        }

        @Override
        public void onChanged() {
            CommentAdapter3.this.notifyDataSetChanged();
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseCommentHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        onViewAttached((BaseCommentHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        onViewDetached((BaseCommentHolder) holder);
    }

    /**
     * visibilityPolicy and visibilityPolicy1 go to the controller in that order, and highlightId
     * becomes the controller's selected id.
     */
    public CommentAdapter3(CommentReplyViewModel viewModel,
                           CommentVisibilityPolicy visibilityPolicy,
                           CommentVisibilityPolicy visibilityPolicy1,
                           long highlightId,
                           boolean showChainReplyCount,
                           boolean isChildAdapter) {
        delegate = new CommentListController(viewModel, listener, visibilityPolicy, visibilityPolicy1, showChainReplyCount, isChildAdapter);
        delegate.setSelectedId(highlightId);
        this.showReplyCount = showChainReplyCount;
    }

    /**
     * Mapping: 1 follow, 2 blocked, 3 total reply, 4 primary reply, 5 fold, 6 loading, 7
     * manuscript, 8 expandable. Any other number, such as 0 from the superclass default, gives an
     * empty holder.
     */
    public BaseCommentHolder createHolder(ViewGroup parent, int viewType) {
        return viewType == 1 ? FollowCommentHolder.create(parent)
                : viewType == 4 ? PrimaryReplyViewHolder.create(parent)
                : viewType == 2 ? BlockedCommentHolder.create(parent)
                : viewType == 3 ? TotalReplyViewHolder.create(parent)
                : viewType == 5 ? FoldHolder.create(parent)
                : viewType == 6 ? LoadingHolder.create(parent)
                : viewType == 7 ? ManuscriptViewHolder.create(parent)
                : viewType == 8 ? ExpandableCommentHolder.create(parent)
                : EmptyHolder3.createEmpty(parent);
    }

    /**
     * Each branch casts the item to what that holder needs, so the item must match the type
     * getItemViewType gave for the same position. Empty holders get no data.
     */
    public void bindHolder(BaseCommentHolder holder, int position) {
        Object item = itemAt(position);
        if (holder instanceof FollowCommentHolder) {
            ((FollowCommentHolder) holder).bindViewModel(asCommentItem(item));
        } else if(holder instanceof PrimaryReplyViewHolder) {
            ((PrimaryReplyViewHolder) holder).bindViewModel(asCommentItem(item));
        } else if (holder instanceof BlockedCommentHolder) {
            ((BlockedCommentHolder) holder).bindViewModel(asCommentItem(item));
        } else if (holder instanceof TotalReplyViewHolder) {
            ((TotalReplyViewHolder) holder).bindCount((Integer) item);
        } else if (holder instanceof FoldHolder) {
            ((FoldHolder) holder).bindViewModel((PrimaryFoldedItemViewModel) item);
        } else if (holder instanceof LoadingHolder) {
            ((LoadingHolder) holder).bindModel((BoolGatedItem.ViewModelPair) item);
        } else if (holder instanceof ManuscriptViewHolder) {
            ((ManuscriptViewHolder) holder).bindViewModel((ViewModelHolder2) item);
        } else if (holder instanceof ExpandableCommentHolder) {
            ((ExpandableCommentHolder) holder).bindViewModel(asCommentItem(item));
        }
    }

    /**
     * Returns null for anything that is not a comment item. For a comment it also stores the rpId
     * in loadingState as a side effect of binding.
     */
    private CommentItemViewModel asCommentItem(Object item) {
        CommentItemViewModel commentItemViewModel = null;
        if (item instanceof CommentItemViewModel) {
            commentItemViewModel = (CommentItemViewModel) item;
            loadingState.put(commentItemViewModel.getViewModel().state.rpId, null);
        }
        return commentItemViewModel;
    }

    @Override
    public int getItemCount() {
        return delegate.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = itemAt(position);

        if (item instanceof CommentItemViewModel) {
            CommentItemViewModel commentItem = (CommentItemViewModel) item;
            // Pinned comments take type 2 before any position check, even at position 0.
            if (commentItem.isPinnedOnTop()) {
                return 2;
            } else if (position == 0 && commentItem.getViewModel().state.parentId <= 0) {
                if (showReplyCount) {
                    return 8;
                } else {
                    return 1;
                }
            } else {
                return 4;
            }
        } else if (item instanceof ViewModelHolder2) {
           return 7;
        } else if (item instanceof Integer) {
            return 3;
        } else if (item instanceof PrimaryFoldedItemViewModel) {
            return 5;
        } else if (position == getItemCount() - 1) {
            return 6;
        }
        return super.getItemViewType(position);
    }

    private Object itemAt(int position) {
        return delegate.getItem(position);
    }

    /**
     * Counts entries in loadingState, not list items; getItemCount gives the list size.
     */
    public int getCount() {
        return loadingState.size();
    }

    public void onViewAttached(BaseCommentHolder holder) {
        holder.onAttached();
    }

    public void onViewDetached(BaseCommentHolder holder) {
        holder.onDetached();
    }

    /**
     * Returns false for total-reply and loading holders, and for root comment types 1 and 8 when
     * reload is true. Example: type 8 gives true with reload false and false with reload true;
     * type 4 always gives true.
     */
    public boolean shouldRecycle(RecyclerView.ViewHolder holder, boolean reload) {
        int type = holder.getItemViewType();
        return type != 3 && type != 6 && !(isSpecialType(type) && reload);
    }

    //根评论的两种视图类型
    private boolean isSpecialType(int type) {
        return type == 8 || type == 1;
    }

    public int positionOf(long rpId) {
        return delegate.findPositionById(rpId);
    }

    /**
     * Header row for the total reply count. The inflated layout root is cast to TextView, so that
     * layout must have a TextView at its root.
     */
    static class TotalReplyViewHolder extends BaseCommentHolder {
        private TextView textView;

        public TotalReplyViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }

        void bindCount(Integer count) {
            textView.setText(itemView.getResources().getString(StringResources.comment2_reply_count_fmt, count));
        }

        static TotalReplyViewHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutIds.bili_app_list_item_comment2_detail_total_reply, parent, false);
            return new TotalReplyViewHolder(itemView);
        }
    }

    /**
     * Data-bound row for a ViewModelHolder2 item; bindData hands the binding the inner view model
     * from getViewModel().
     */
    static class ManuscriptViewHolder extends BindingHolder<CommentAuthorBinding, ViewModelHolder2> {
        public ManuscriptViewHolder(CommentAuthorBinding commentAuthorBinding) {
            super(commentAuthorBinding);
        }

        @Override
        public void bindData(CommentAuthorBinding binding, ViewModelHolder2 viewModel) {
            binding.setViewModel(viewModel.getViewModel());
        }

        public static ManuscriptViewHolder create(ViewGroup parent) {
            // Passes parent for layout params but does not attach, because RecyclerView adds the
            // view itself.
            CommentAuthorBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                    LayoutIds.bili_app_list_item_comment2_primary_view_manuscript,
                    parent,
                    false);
            return new ManuscriptViewHolder(binding);
        }
    }

}
