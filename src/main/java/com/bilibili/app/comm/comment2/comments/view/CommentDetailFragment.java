/*
 * Shows a single comment's reply thread as a list and lets the user reply from it. A comment id
 * read from the arguments goes to the view model and the poster, which are built, like the input
 * manager and adapter, by factory overrides of the base list fragment. Row clicks go through the
 * visibility policy, which opens the reply box only for logged-in users outside read-only mode. A
 * posted reply is added to the view model and scrolled into view, and two nested route actions
 * either start a toolbar activity hosting this fragment or return a new instance.
 */
package com.bilibili.app.comm.comment2.comments.view;

import android.content.Context;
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
import app.player.PrimaryReplyViewHolder;
import app.player.ReplyMentionHelper;

import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.TopListViewModel;
import com.bilibili.app.comm.comment2.input.view.CommentInputCallback;
import com.bilibili.app.comm.comment2.model.BiliComment;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;

public class CommentDetailFragment extends BaseCommentListFragment {
    /**
     * Set from the "commentId" argument; a Bundle returns 0 when the key is absent, and both
     * createViewModel and createCommentHelper read it, so they see 0 if called before
     * onArgumentsParsed.
     */
    private long commentId;
    /**
     * Click policy handed to the adapter; it overrides only the click hooks of the no-op filter.
     */
    private CommentVisibilityPolicy visibilityPolicy = new NoOpCommentFilter() {
        @Override
        public boolean onDialogueClick(CommentItemViewModel holder) {
            // Treats a dialogue click as handled only when the delegate exists and reports this
            // row as expanded.
            return delegate != null && delegate.isExpanded(holder);
        }

        @Override
        public boolean onCommentClick(CommentItemViewModel holder) {
            // Returns true whether or not the reply box opened, so the click counts as handled
            // even for logged-out or read-only users.
            if (commentHelper != null && commentHelper.checkLogin()
                    && !commentHelper.checkReadOnly()) {
                openReplyInput(holder);
            }
            return true;
        }

        @Override
        public boolean onUserClick(CommentItemViewModel holder) {
            // A user-name tap also needs an input manager and input not disabled; the mention is
            // inserted before the box opens so it lands in the draft.
            if (commentHelper != null && commentHelper.checkLogin()
                    && !commentHelper.checkReadOnly() && inputHelper != null && commentHelper != null
                    && !inputDisabled) {
                ReplyMentionHelper.insertMention(holder, inputHelper);
                openReplyInput(holder);
            }
            return true;
        }

        private void openReplyInput(CommentItemViewModel holder) {
            if (inputHelper != null && commentHelper != null) {
                // The reply targets the tapped row's own rpId, which shadows the fragment's
                // commentId field.
                long commentId = holder.state.rpId;
                CommentInputCallback callback = new CommentInputCallback(
                        holder.info.name.getValue(), commentId
                );
                inputHelper.openInput(callback);
            }
        }
    };

    public static CommentDetailFragment newInstance(Bundle args) {
        CommentDetailFragment fragment = new CommentDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onArgumentsParsed(@NonNull Bundle args) {
        super.onArgumentsParsed(args);
        commentId = args.getLong("commentId");
    }

    @Override
    @NonNull
    public CommentInputManager createInputHelper() {
        // The first config flag is fixed to true; the second follows whether the comment context
        // is enabled.
        CommentInputConfig config = new CommentInputConfig(true, commentContext.isEnabled());
        CommentInputManager helper = new CommentInputManager(getActivity(), commentContext, config, commentHelper);
        helper.setFocusListener((v, hasFocus) -> {
            // While input is disabled, losing focus wipes whatever text was typed.
            if (!hasFocus && inputHelper != null && inputDisabled) {
                inputHelper.setText("");
            }
        });

        return helper;
    }

    @Override
    @NonNull
    public TopListViewModel createViewModel() {
        return new TopListViewModel(getActivity(), commentContext, commentId);
    }

    @Override
    @NonNull
    public CommentPoster createCommentHelper() {
        CommentPoster poster = new CommentPoster(getActivity(), commentContext, commentId);
        // The fragment itself receives post results and callbacks, and onResume is called here at
        // once rather than left to the lifecycle.
        poster.setResultListener(this);
        poster.setCallback(this);
        poster.onResume();
        return poster;
    }

    @Override
    public CommentAdapter2 createAdapter() {
        return new CommentAdapter2(viewModel, visibilityPolicy) {
            @Override
            @NonNull
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Routes the framework call through createHolder so the custom view types below
                // take effect.
                return createHolder(parent, viewType);
            }

            @Override
            @NonNull
            public BaseCommentHolder createHolder(@NonNull ViewGroup parent, int viewType) {
                // Types 4, 1 and 5 come from getItemViewType below; any other type falls back to
                // the base adapter.
                if (viewType == 4) {
                    return PrimaryReplyViewHolder.create(parent);
                }
                if (viewType == 1) {
                    return BlockedCommentHolder.create(parent);
                }
                if (viewType == 5) {
                    return LoadingHolder.create(parent);
                }
                return super.createHolder(parent, viewType);
            }

            @Override
            public int getItemViewType(int index) {
                Object o = getItem(index);
                // Comment rows get 1 when pinned and 4 otherwise. This check runs before
                // the footer test, so a comment row in the last slot never gets 5.
                if (o instanceof app.player.CommentItemViewModel) {
                    app.player.CommentItemViewModel item = (app.player.CommentItemViewModel) o;
                    return item.isPinnedOnTop() ? 1 : 4;
                }
                // the last row is the loading footer
                if (index == getItemCount() - 1) {
                    return 5;
                }
                return super.getItemViewType(index);
            }
        };
    }

    @Override
    public void addReply(BiliComment c) {
        // The base class handles the reply first; then the view model gets it and the list scrolls
        // to it.
        super.addReply(c);

        if (viewModel != null) {
            viewModel.addReply(c);

            scrollToReply(c);
        }
    }

    private void scrollToReply(BiliComment comment) {
        // Skipped for ids of 0 or less and when the fragment isn't the visible page; a negative
        // position from findPositionById means the reply isn't listed, so no scroll happens.
        if (comment.mRpId > 0 && getUserVisibleHint()) {
            int index = adapter.findPositionById(comment.mRpId);
            if (index >= 0) {
                recyclerView2.scrollToPosition(index);
            }
        }
    }

    public static final class CommentDetailRouteHandler implements Action {
        @Override
        public Object act(RouteRequest2 request) {
            return openActivity(request);
        }

        /**
         * Does nothing when the request has no extras or no context and returns null in every
         * case; the extras become the fragment's arguments.
         */
        public Void openActivity(RouteRequest2 request) {
            Bundle extras = request.extras;
            if (extras != null) {
                Context context = request.context;
                if (context != null) {
                    context.startActivity(StubSingleFragmentWithToolbarActivity.createIntent(
                            context, CommentDetailFragment.class, extras
                    ));
                }
            }
            return null;
        }
    }

    public static final class CommentDetailFragmentRouter implements Action {
        @Override
        public Object act(RouteRequest2 request) {
            Fragment fragment = createFragment(request);
            if (fragment != null) {
                return fragment;
            }
            return null;
        }

        /**
         * Without extras this returns null, so act returns null too; otherwise the extras are the
         * arguments of a new instance.
         */
        public Fragment createFragment(RouteRequest2 request) {
            Bundle extras = request.extras;
            if (extras == null) return null;
            return CommentDetailFragment.newInstance(extras);
        }
    }
}
