/*
 * Turns a CommentsBinder into RecyclerView rows for the top-level comment list. The constructor
 * numbers ten view types in a row from baseType+1. getItemViewType picks a type from the model's
 * class and, for comments, from their flags; createViewHolder maps that type to a holder class,
 * and bindViewHolder dispatches on the holder's class, casting the model to match. Attach and
 * detach events reach only BaseCommentHolder holders. An optional BubbleTipController hears every
 * bind.
 */
package com.bilibili.app.comm.comment2.comments.view;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.player.AppResources2;
import app.player.BaseCommentHolder;
import app.player.BindingHolder;
import app.player.BlockedCommentHolder;
import app.player.BoolGatedItem;
import app.player.BubbleTipController;
import app.player.CommandViewModel;
import app.player.CommentActionBinding;
import app.player.CommentCallbacks;
import app.player.CommentItemViewModel;
import app.player.CommentFooterBinding;
import app.player.SortMenuItemViewModel;
import app.player.CommentTagBinding;
import app.player.CommentsBinder;
import app.player.EmptyHolder3;
import app.player.FoldHolder;
import app.player.FollowCommentHolder;
import app.player.FollowCommentWithRepliesHolder;
import app.player.LoadingHolder;
import app.player.LongSparseArray2;
import app.player.NormalCommentHolder;
import app.player.NormalCommentWithRepliesHolder;
import app.player.PrimaryFoldedItemViewModel;
import app.player.ViewModelHolder;

/**
 * Maps each model class from the CommentsBinder to a view type and a holder. It also records the
 * rpId of every CommentItemViewModel it binds.
 */
public final class CommentViewTypeDelegate implements CommentViewDelegate {
    private CommentsBinder dataSource;

    private CommentCallbacks callback;
    /**
     * Optional; null when the three-argument constructor is used.
     */
    private BubbleTipController bindListener;

    /**
     * Used as a set of rpIds with only its keys read; every value stored is null.
     */
    private LongSparseArray2<java.lang.Void> hiddenIds = new LongSparseArray2<>();
    private int bannerType;
    private int noticeType;
    private int headerType;
    private int hotMoreType;
    private int replyType;

    private int moreType;
    private int normalReplyType;

    private int blockedReplyType;

    private int replyMoreType;
    private int foldType;

    public CommentViewTypeDelegate(CommentsBinder dataSource, int baseType, CommentCallbacks listener) {
        this.dataSource = dataSource;
        this.callback = listener;
        // With baseType 0: notice 1, header 2, reply 3, more 4, hotMore 5, normalReply 6,
        // blockedReply 7, replyMore 8, fold 9 and banner 10. No type equals baseType itself, and
        // unknown models get -1.
        noticeType = baseType + 1;
        headerType = noticeType + 1;
        replyType = headerType + 1;
        moreType = replyType + 1;
        hotMoreType = moreType + 1;
        normalReplyType = hotMoreType + 1;
        blockedReplyType = normalReplyType + 1;
        replyMoreType = blockedReplyType + 1;
        foldType = replyMoreType + 1;
        bannerType = foldType + 1;
    }

    public CommentViewTypeDelegate(CommentsBinder dataSource, int baseType, CommentCallbacks listener,
            BubbleTipController bubbleTip) {
        this(dataSource, baseType, listener);
        this.bindListener = bubbleTip;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Any type not listed, including the -1 given to unknown models, gets an EmptyHolder3.
        return (viewType == noticeType)
               ? PrimaryNoticeHolder.create(parent)
               : (viewType == headerType)
                 ? PrimaryHeaderHolder.create(parent)
                 : (viewType == hotMoreType)
                   ? HotMoreHolder.create(parent)
                   : (viewType == moreType)
                     ? FollowCommentWithRepliesHolder.createWithReplies(parent)
                     : (viewType == replyType)
                       ? FollowCommentHolder.create(parent)
                       : (viewType == normalReplyType)
                         ? NormalCommentHolder.create(parent)
                         : (viewType == blockedReplyType)
                           ? BlockedCommentHolder.create(parent)
                           : (viewType == replyMoreType)
                             ? NormalCommentWithRepliesHolder.createWithReplies(parent)
                             : (viewType == foldType)
                               ? FoldHolder.create(parent)
                               : (viewType == bannerType)
                                 ? LoadingHolder.create(parent)
                                 : EmptyHolder3.createEmpty(parent);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object model = getItem(position);
        // The WithReplies holders are checked before their plain counterparts. Keep that order if
        // one holder class extends the other, or the wider check would catch it first. An
        // EmptyHolder3 matches no branch and is left unbound.
        if (holder instanceof PrimaryNoticeHolder) {
            ((PrimaryNoticeHolder) holder).bindViewModel((ViewModelHolder) model);
        } else if (holder instanceof PrimaryHeaderHolder) {
            ((PrimaryHeaderHolder) holder).bindHeader((SortMenuItemViewModel) model, callback);
        } else if (holder instanceof HotMoreHolder) {
            ((HotMoreHolder) holder).bindViewModel((CommandViewModel) model);
        } else if (holder instanceof FollowCommentWithRepliesHolder) {
            ((FollowCommentWithRepliesHolder) holder).bindViewModel(asCommentData(model));
        } else if (holder instanceof FollowCommentHolder) {
            ((FollowCommentHolder) holder).bindViewModel(asCommentData(model));
        } else if (holder instanceof NormalCommentWithRepliesHolder) {
            ((NormalCommentWithRepliesHolder) holder).bindViewModel(asCommentData(model));
        } else if (holder instanceof NormalCommentHolder) {
            ((NormalCommentHolder) holder).bindViewModel(asCommentData(model));
        } else if (holder instanceof BlockedCommentHolder) {
            ((BlockedCommentHolder) holder).bindViewModel(asCommentData(model));
        } else if (holder instanceof FoldHolder) {
            ((FoldHolder) holder).bindViewModel((PrimaryFoldedItemViewModel) model);
        } else if (holder instanceof LoadingHolder) {
            ((LoadingHolder) holder).bindModel((BoolGatedItem.ViewModelPair) model);
        }
        // Runs after every bind, including holders that matched no branch above.
        if (bindListener != null) {
            bindListener.onHolderBound(holder, position);
        }
    }

    /**
     * Every bind of a CommentItemViewModel adds its rpId to hiddenIds, so getHiddenCount rises as comments
     * are shown. Models of any other class yield null, and that null is what the holder receives.
     */
    private CommentItemViewModel asCommentData(Object model) {
        CommentItemViewModel commentData = null;
        if (model instanceof CommentItemViewModel) {
            commentData = (CommentItemViewModel) model;
            hiddenIds.put(commentData.getViewModel().state.rpId, null);
        }
        return commentData;
    }

    @Override
    public Object getItem(int position) {
        return dataSource.getItem(position);
    }

    @Override
    public void onViewAttached(RecyclerView.ViewHolder holder) {
        // Holders that are not a BaseCommentHolder get no attach or detach call.
        if (holder instanceof BaseCommentHolder) {
            ((BaseCommentHolder) holder).onAttached();
        }
    }

    @Override
    public void onViewDetached(RecyclerView.ViewHolder holder) {
        if (holder instanceof BaseCommentHolder) {
            ((BaseCommentHolder) holder).onDetached();
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object model = getItem(position);
        int viewType;
        if (model instanceof ViewModelHolder) {
            viewType = noticeType;
        } else if (model instanceof SortMenuItemViewModel) {
            viewType = headerType;
        } else if (model instanceof CommandViewModel) {
            viewType = hotMoreType;
        } else if (model instanceof CommentItemViewModel) {
            CommentItemViewModel data = (CommentItemViewModel) model;
            // A pinned comment always maps to blockedReply. Otherwise, stuck or owner-liked plus
            // unread replies gives more; stuck or owner-liked alone gives reply; unread replies
            // alone give replyMore; anything else gives normalReply. For example, a stuck comment
            // with no unread replies gets type 3 with base 0, which creates a FollowCommentHolder.
            viewType = data.isPinnedOnTop()
                       ? blockedReplyType
                       : ((data.isStuck() || data.isOwnerLiked()) && data.hasUnreadReplies())
                         ? moreType
                         : (data.isStuck() || data.isOwnerLiked())
                           ? replyType
                           : data.hasUnreadReplies()
                             ? replyMoreType
                             : normalReplyType;
        } else if (model instanceof PrimaryFoldedItemViewModel) {
            viewType = foldType;
        } else if (model instanceof BoolGatedItem.ViewModelPair) {
            viewType = bannerType;
        } else {
            // -1 matches no numbered type, so createViewHolder falls back to EmptyHolder3.
            viewType = -1;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        return dataSource.getItemCount();
    }

    public int getHiddenCount() {
        // Reports how many entries asCommentData has put into hiddenIds.
        return hiddenIds.size();
    }

    @Override
    public boolean isViewRecyclable(RecyclerView.ViewHolder holder) {
        int viewType = holder.getItemViewType();
        // A banner or notice row always reports false. Any other row reports true only when the
        // binder marks the holder's current adapter position as selected.
        return viewType != bannerType && viewType != noticeType
               && dataSource.isSelectedPosition(holder.getAdapterPosition());
    }

    private static final class PrimaryHeaderHolder
            extends BindingHolder<CommentActionBinding, SortMenuItemViewModel> {
        private CommentCallbacks callback;

        /**
         * Reads callback at the moment a label is needed, so a later bindHeader with new callbacks
         * also changes the labels of an item already given this provider. With no callback it
         * returns null.
         */
        private SortMenuItemViewModel.LabelProvider labelProvider = new SortMenuItemViewModel.LabelProvider() {
            @Override
            public CharSequence labelFor(int actionId) {
                return callback == null ? null : callback.getMessage(actionId);
            }
        };

        public PrimaryHeaderHolder(
                CommentActionBinding mDataBinding) {
            super(mDataBinding);
        }

        @Override
        public void bindData(CommentActionBinding binding, SortMenuItemViewModel item) {
            binding.setComment(item);
            // The provider is attached after the item is set on the binding.
            item.setLabelProvider(labelProvider);
        }

        public void bindHeader(SortMenuItemViewModel item, CommentCallbacks listener) {
            // The callback is stored before binding so that label lookups made during the bind
            // already see it.
            this.callback = listener;
            bindViewModel(item);
        }

        public static PrimaryHeaderHolder create(ViewGroup parent) {
            // Inflated with attachToRoot false because RecyclerView adds the holder's view to the
            // list itself.
            CommentActionBinding binding = DataBindingUtil.inflate(
                    LayoutInflater.from(parent.getContext()),
                    AppResources2.LayoutIds.bili_app_list_item_comment2_primary_header, parent, false);
            return new PrimaryHeaderHolder(binding);
        }
    }

    private static final class PrimaryNoticeHolder
            extends BindingHolder<CommentFooterBinding, ViewModelHolder> {

        public PrimaryNoticeHolder(CommentFooterBinding mDataBinding) {
            super(mDataBinding);
        }

        @Override
        public void bindData(CommentFooterBinding binding, ViewModelHolder item) {
            // The binding gets the holder's inner view model, not the ViewModelHolder itself.
            binding.setCommentItem(item.getViewModel());
        }

        public static PrimaryNoticeHolder create(ViewGroup parent) {
            CommentFooterBinding binding = DataBindingUtil.inflate(
                    LayoutInflater.from(parent.getContext()),
                    AppResources2.LayoutIds.bili_app_list_item_comment2_primary_notice, parent, false);
            return new PrimaryNoticeHolder(binding);
        }
    }

    private static final class HotMoreHolder extends BindingHolder<CommentTagBinding, CommandViewModel> {
        public HotMoreHolder(CommentTagBinding mDataBinding) {
            super(mDataBinding);
        }

        @Override
        public void bindData(CommentTagBinding binding, CommandViewModel item) {
            binding.setModel(item);
        }

        public static HotMoreHolder create(ViewGroup parent) {
            CommentTagBinding binding = DataBindingUtil.inflate(
                    LayoutInflater.from(parent.getContext()),
                    AppResources2.LayoutIds.bili_app_list_item_comment2_primary_more_hot, parent, false);
            return new HotMoreHolder(binding);
        }
    }

    @Override
    public void setCallback(CommentCallbacks callback) {
        // Affects header holders bound from now on. A holder already bound keeps its own callback
        // until bindHeader runs again.
        this.callback = callback;
    }
}
