/*
 * Comment list page that plugs its own parts into BaseCommentListFragment through factory methods:
 * a poster, an input manager, a view model and an adapter. The adapter subclass maps each row to
 * view type 1, 2, 3 or 5 and creates the matching holder. addReply inserts a new reply either into
 * its parent's reply list or at top level through the view model. replyListener keeps a parent's
 * reply list and count in step when a child item changes. Two route handlers open the page in a
 * toolbar activity or return a new instance of it.
 */
package com.bilibili.app.comm.comment2.comments.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import app.player.BaseCommentHolder;
import app.player.BlockedCommentHolder;
import app.player.CommentInputConfig;
import app.player.CommentInputManager;
import app.player.CommentPoster;
import app.player.CommentVisibilityPolicy;
import app.player.LoadingHolder;
import app.player.NoOpCommentFilter;
import app.player.NormalCommentHolder;
import app.player.NormalCommentWithRepliesHolder;
import app.player.ReplyMentionHelper;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.ItemCallback;
import com.bilibili.app.comm.comment2.comments.viewmodel.TopListViewModel;
import com.bilibili.app.comm.comment2.input.view.CommentInputCallback;
import com.bilibili.app.comm.comment2.model.BiliComment;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;

public class CommentPageFragment extends BaseCommentListFragment {

    public static CommentPageFragment newInstance(Bundle args) {
        CommentPageFragment f = new CommentPageFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @NonNull
    public CommentPoster createCommentHelper() {
        final CommentPoster helper = new CommentPoster(getActivity(), commentContext);
        // The fragment itself receives both post results and post events.
        helper.setResultListener(this);
        helper.setCallback(this);
        helper.onResume();

        return helper;
    }

    @Override
    @NonNull
    public CommentInputManager createInputHelper() {
        final CommentInputConfig config = new CommentInputConfig(true, commentContext.isTop());
        final CommentInputManager inputManager = new CommentInputManager(getActivity(), commentContext, config, commentHelper);
        // On focus loss, the text listener and root id are cleared, so the next post starts as a
        // top-level comment. The text is also cleared when input is disabled.
        inputManager.setFocusListener((v, hasFocus) -> {
            if (!hasFocus && inputHelper != null && commentHelper != null) {
                inputManager.setTextListener(null);
                commentHelper.setRootId(0);
                if (inputDisabled) {
                    inputHelper.setText("");
                }
            }
        });
        return inputManager;
    }

    @Override
    @NonNull
    public TopListViewModel createViewModel() {
        return new TopListViewModel(getActivity(), commentContext, 0);
    }

    @Override
    @NonNull
    public CommentAdapter2 createAdapter() {
        return new CommentAdapter2(viewModel, inputListener) {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Routes creation to this subclass's createHolder, not the base one.
                return createHolder(parent, viewType);
            }

            @NonNull
            @Override
            public BaseCommentHolder createHolder(@NonNull ViewGroup parent, int viewType) {
                // Any type not listed falls back to the base empty holder, including type 0 from
                // the base getItemViewType.
                if (viewType == 2) return NormalCommentWithRepliesHolder.createWithReplies(parent);
                if (viewType == 3) return NormalCommentHolder.create(parent);
                if (viewType == 1) return BlockedCommentHolder.create(parent);
                if (viewType == 5) return LoadingHolder.create(parent);
                return super.createHolder(parent, viewType);
            }

            @Override
            public int getItemViewType(int position) {
                int viewType;
                final Object item = getItem(position);
                // Comment rows: pinned gives 1, unread replies give 2, otherwise 3. Any other row
                // is 5 when it is the last one, for example position 9 of 10, and 0 from the base
                // otherwise.
                if (item instanceof app.player.CommentItemViewModel) {
                    app.player.CommentItemViewModel commentItem = (app.player.CommentItemViewModel) item;
                    if (commentItem.isPinnedOnTop()) {
                        viewType = 1;
                    } else {
                        viewType = commentItem.hasUnreadReplies() ? 2 : 3;
                    }
                } else {
                    viewType = position == getItemCount() - 1 ? 5 : super.getItemViewType(position);
                }
                return viewType;
            }
        };
    }

    @Override
    public void addReply(BiliComment reply) {
        super.addReply(reply);
        if (viewModel != null) {
            // A reply with mRootId > 0 joins the item found by mParentId, gets replyListener and
            // raises that item's reply count by one. If no such item exists, the reply is not
            // added anywhere. A reply with mRootId 0 is added through the view model and scrolled
            // to.
            if (reply.mRootId > 0) {
                final CommentItemViewModel parent = findItemById(reply.mParentId);
                if (parent != null) {
                    final CommentItemViewModel child = new CommentItemViewModel(
                                    getActivity(), commentContext, viewModel.getWatchDog(), reply);
                    child.addListener(replyListener);
                    parent.replies.add(child);
                    parent.state.replyCount.set(parent.state.replyCount.get() + 1);
                }
            } else {
                viewModel.addReply(reply);
                scrollToComment(reply);
            }
        }
    }

    /**
     * Returns null when the adapter is not built, the id is not found, or the row is not a
     * app.player.CommentItemViewModel.
     */
    private CommentItemViewModel findItemById(final long oid) {
        @Nullable CommentItemViewModel result = null;
        if (adapter != null) {
            final int index = adapter.findPositionById(oid);
            if (index >= 0) {
                final Object item = adapter.getItem(index);
                if (item instanceof app.player.CommentItemViewModel) {
                    // getViewModel unwraps the row into the viewmodel package's item type that
                    // callers use.
                    result = ((app.player.CommentItemViewModel) item).getViewModel();
                }
            }
        }
        return result;
    }

    private void scrollToComment(BiliComment comment) {
        // Same guard as CommentListFragment4: non-positive ids and hidden pages are skipped.
        if (comment.mRpId > 0 && getUserVisibleHint()) {
            int index = adapter.findPositionById(comment.mRpId);
            if (index >= 0) {
                recyclerView2.scrollToPosition(index);
            }
        }
    }

    private CommentVisibilityPolicy inputListener = new NoOpCommentFilter() {
        @Override
        public boolean onCommentClick(CommentItemViewModel item) {
            // Unlike onUserClick, this does not check inputHelper or inputDisabled; showInput
            // still checks both helpers.
            if (commentHelper != null && commentHelper.checkLogin() && !commentHelper.checkReadOnly()) {
                showInput(item);
            }
            return true;
        }

        @Override
        public boolean onUserClick(CommentItemViewModel item) {
            // show input box
            if (commentHelper != null && commentHelper.checkLogin() && !commentHelper.checkReadOnly() && inputHelper != null && !inputDisabled) {
                ReplyMentionHelper.insertMention(item, inputHelper);
                showInput(item);
            }
            return true;
        }

        @Override
        public boolean onReplyEntryClick(CommentItemViewModel item) {
            // Without a delegate the click is reported as not handled (false).
            return delegate != null && delegate.onItemChanged(item);
        }

        @Override
        public boolean onDialogueClick(CommentItemViewModel item) {
            return delegate != null && delegate.isExpanded(item);
        }

        private void showInput(CommentItemViewModel item) {
            if (inputHelper != null && commentHelper != null) {
                final long rootId = item.state.rpId;
                final CommentInputCallback callback = new CommentInputCallback(item.info.name.getValue(), rootId);
                // The next post is rooted at the clicked comment. The primary text listener is
                // always used here, whatever the comment's parentId.
                commentHelper.setRootId(rootId);
                inputHelper.setTextListener(callback);
                inputHelper.setInputVisible(false);
            }
        }
    };

    /**
     * The callbacks are routed as written: onAdd removes the item from its parent, and onRemove
     * passes it to handleAdd.
     */
    private ItemCallback<CommentItemViewModel> replyListener = new ItemCallback() {
        @Override
        public void onAdd(Object item) {
            handleRemove((CommentItemViewModel) item);
        }

        @Override
        public void onRemove(Object item) {
            handleAdd((CommentItemViewModel) item);
        }

        public void handleAdd(CommentItemViewModel item) {
            // A disabled item is removed from its parent; any other item is stored back at the
            // index where the list finds it.
            boolean deleted = !item.state.isEnabled.get();
            if (deleted) {
                removeFromParent(item);
            } else {
                replaceInParent(item);
            }
        }

        public void handleRemove(CommentItemViewModel item) {
            removeFromParent(item);
        }

        private void replaceInParent(CommentItemViewModel item) {
            final CommentItemViewModel parent = findItemById(item.state.parentId);
            if (parent != null) {
                int index = parent.replies.indexOf(item);
                if (index >= 0) {
                    parent.replies.set(index, item);
                }
            }
        }

        private void removeFromParent(CommentItemViewModel item) {
            final CommentItemViewModel parent = findItemById(item.state.parentId);
            // The count drops and the item is released only when remove actually found it, so each
            // child is released once at most.
            if (parent != null && parent.replies.remove(item)) {
                parent.state.replyCount.set(parent.state.replyCount.get() - 1);
                item.release();
            }
        }
    };

    public static final class ActivityRouteHandler
            implements Action {

        @Override
        public Object act(RouteRequest2 request2) {
            return startActivity(request2);
        }

        public Void startActivity(RouteRequest2 request2) {
            final Context context;
            final Bundle args = request2.extras;
            // Nothing starts unless the request carries both extras and a context; the result is
            // null in every case.
            if (args != null && (context = request2.context) != null) {
                Intent intent = StubSingleFragmentWithToolbarActivity.createIntent(context, CommentPageFragment.class, args);
                context.startActivity(intent);
            }
            return null;
        }
    }

    public static final class FragmentRouteHandler
            implements Action {

        @Override
        public Object act(RouteRequest2 request2) {
            return createFragment(request2);
        }

        public Fragment createFragment(RouteRequest2 request2) {
            final Bundle args = request2.extras;
            // Without extras no fragment is built, so instances only ever get non-null arguments.
            return args == null ? null : CommentPageFragment.newInstance(args);
        }
    }
}
