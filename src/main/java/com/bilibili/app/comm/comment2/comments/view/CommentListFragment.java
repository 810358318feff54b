/*
 * Shows one comment thread in a RecyclerView, with an optional reply input below it. onCreate
 * reads the arguments into a CommentContext and builds the paging view model, the
 * ActionStateBinder that reports load outcomes to loadListener, the poster and the input manager.
 * onContentReady then wires the list, the adapter and scroll paging, and onActivityCreated starts
 * the first load. loadListener switches between the loading, error, empty and forbidden displays
 * and scrolls to anchorId. Row clicks reach commentEventHandler, which aims the input at the
 * tapped comment, while replies are added, refreshed or removed through addReply, commentObserver
 * and findCommentById. Account sign-in and sign-out trigger a reload.
 */
package com.bilibili.app.comm.comment2.comments.view;

import android.content.Intent;
import android.databinding.Observable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.player.BubbleTipController;
import app.player.CommentCallbacks;
import app.player.CommentInputConfig;
import app.player.CommentInputManager;
import app.player.CommentPoster;
import app.player.CommentVisibilityPolicy;
import app.player.DisplayUtils;
import app.player.ItemPagerAdapter2;
import app.player.NoOpCommentFilter;
import app.player.CommentPostListener;
import app.player.R;
import app.player.ReplyInfoEyesReporter;
import app.player.ReplyMentionHelper;
import app.player.ToastHelper;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.attachment.ShareContent;
import com.bilibili.app.comm.comment2.comments.viewmodel.ActionStateBinder;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentListViewModel2;
import com.bilibili.app.comm.comment2.comments.viewmodel.ItemCallback;
import com.bilibili.app.comm.comment2.input.view.CommentInputCallback;
import com.bilibili.app.comm.comment2.model.BiliComment;
import com.bilibili.app.comm.comment2.widget.CommentEmptyView;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.lib.image.ImageScrollListener;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.router.Router;

import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

public class CommentListFragment extends BaseCommentFragment
        implements CommentPoster.PostCallback, ItemPagerAdapter2.FragmentFactory, CommentPostListener, AccountListener {

    /**
     * Built in onCreate from the arguments and shared with the poster, the input manager and the
     * view models; setPlaceholder, onPageReset and the input focus listener change it afterwards.
     */
    private CommentContext commentContext;
    private ActionStateBinder loadingHelper;

    private RecyclerView recyclerView;
    private CommentRecyclerAdapter adapter;
    private CommentEmptyView errorView;
    @Nullable
    private CommentInputManager inputView;
    @Nullable
    private View teenagersMask;

    /**
     * Holds the loaded comments and their load states (rootState, prevState, subState); every load
     * path in this class goes through it.
     */
    private CommentListViewModel2 pagingController;
    @Nullable
    private CommentPoster commentPresenter;

    private long oid;
    private int type;
    private int subType;
    /**
     * Id of the reply to jump to after loading; a value of 0 or less means no jump, and
     * scrollToAnchor sets it to -1 once subState has succeeded, so the jump happens only once.
     */
    private long anchorId;
    private boolean withInput;
    private boolean syncFollowing;
    private boolean inputDisabled;
    private String disableInputDesc;
    /**
     * loaded turns true after the first finished load; until then onPageShow only sets
     * pendingRefresh, and onLoadFinished replays it.
     */
    private boolean loaded;
    private boolean pendingRefresh;
    private BubbleTipController floorHelper;
    /**
     * Click handler passed to the adapter. The comment and user clicks return true whether or not
     * the input opens. The fold and expand hooks only hide the floor bubble and return false. The
     * remaining hooks pass through to delegate and return false when it is null.
     */
    private CommentVisibilityPolicy commentEventHandler = new NoOpCommentFilter() {

        @Override
        public boolean onCommentClick(CommentItemViewModel item) {
            // The reply input opens only when a poster exists, checkLogin passes, checkReadOnly is
            // false and the input manager exists.
            if (commentPresenter != null && commentPresenter.checkLogin() && !commentPresenter.checkReadOnly() && inputView != null) {
                openReplyInput(item);
                ReplyInfoEyesReporter.reportCardClick("1");
            }
            return true;
        }

        @Override
        public boolean onUserClick(CommentItemViewModel item) {
            // Same gate as a comment click, plus inputDisabled, because the mention is written
            // into the input text.
            if (commentPresenter != null && commentPresenter.checkLogin() && !commentPresenter.checkReadOnly() && inputView != null && !inputDisabled) {
                ReplyMentionHelper.insertMention(item, inputView);
                openReplyInput(item);
            }
            return true;
        }

        // Points the poster at the tapped comment's rpId, mutes the context and attaches a text
        // callback; the focus listener set in onCreate undoes each of these steps when the input
        // loses focus.
        private void openReplyInput(CommentItemViewModel item) {
            long rpId = item.state.rpId;
            CommentInputCallback callback = new CommentInputCallback(item.info.name.getValue(), rpId);
            CommentListFragment.this.commentContext.setMuted(true);
            CommentListFragment.this.commentPresenter.setRootId(rpId);
            CommentListFragment.this.inputView.setTextListener(callback);
            CommentListFragment.this.inputView.setInputVisible(false);
        }

        @Override
        public boolean isFolded() {
            if (floorHelper != null) {
                floorHelper.hideTips();
            }
            return false;
        }

        @Override
        public boolean isExpanded() {
            if (floorHelper != null) {
                floorHelper.hideTips();
            }
            return false;
        }

        @Override
        public boolean onDialogueClick(CommentItemViewModel item) {
            if (floorHelper != null) {
                floorHelper.hideTips();
            }
            return delegate != null && delegate.isExpanded(item);
        }

        @Override
        public boolean onReplyEntryClick(CommentItemViewModel item) {
            return delegate != null && delegate.onItemChanged(item);
        }

        @Override
        public boolean handleHotsClick(CommentContext context) {
            return delegate != null && delegate.onContextChanged(context);
        }

        @Override
        public boolean onFoldedCommentsClick(CommentContext context) {
            return delegate != null && delegate.isSameContext(context);
        }
    };
    /**
     * Any property change reported to this callback runs onPageHide, which reloads the replies.
     */
    private Observable.OnPropertyChangedCallback bindingCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            onPageHide();
        }
    };
    /**
     * When a vertical scroll leaves the last laid-out child at the final adapter position, more
     * comments are requested. For example, with 20 items a bottom child at position 19 calls
     * canLoadTop; position 0 is excluded, so a list with a single row does not trigger it.
     */
    private ImageScrollListener scrollListener = new ImageScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (dy != 0) {
                int count = rv.getChildCount();
                if (count > 0) {
                    View bottomView = rv.getChildAt(count - 1);
                    int position = rv.getChildAdapterPosition(bottomView);
                    if (position > 0 && position >= rv.getAdapter().getItemCount() - 1) {
                        pagingController.canLoadTop();
                    }
                }
            }
        }
    };
    /**
     * Receives load events from ActionStateBinder. The comment and reply outcomes are handled only
     * when the flag is false; with true, setLiked and setFollowed call stopLoading instead.
     */
    private ActionStateBinder.ActionStateListener loadListener = new ActionStateBinder.ActionStateListenerAdapter() {
        @Override
        public void setLiked(boolean finish) {
            hideLoading();
            hideError();

            if (!finish) {
                setRefreshCompleted();

                boolean hasError = !CommentListFragment.this.pagingController.rootState.isSucceeded();
                boolean notEmpty = !CommentListFragment.this.pagingController.isEmpty();

                // On error: if not loading and the list is empty, the error view shows. If not
                // loading and rows exist, a toast keeps them visible. While still loading, it goes
                // to setPinned(true).
                if (hasError) {
                    if (!CommentListFragment.this.pagingController.isLoading()) {
                        if (!notEmpty) {
                            showError();
                        } else {
                            ToastHelper.showShort(getActivity(), R.string.comment2_load_error);
                        }
                    } else {
                        setPinned(true);
                    }
                } else {
                    // With no error, setTopped gets true for an empty list, and the empty view
                    // then appears only if no load is still running.
                    setTopped(!notEmpty);
                }

                // Refreshes the input hint with the current loading flag after each finished root
                // load.
                updateInputState();
                // May replay an onPageShow that arrived before the first load finished.
                onLoadFinished();
            } else {
                stopLoading();
            }
        }

        // Handles the earlier-page load: it scrolls to the top and shows a toast on failure,
        // without touching the error or empty views.
        @Override
        public void setDisliked(boolean finish) {
            if (!finish) {
                setRefreshCompleted();
                recyclerView.scrollToPosition(0);

                boolean hasError = !CommentListFragment.this.pagingController.prevState.isSucceeded();
                if (hasError) {
                    ToastHelper.showShort(getActivity(), R.string.comment2_load_error);
                }
            }
        }

        @Override
        public void setFavorited(boolean finish) {
            if (!finish) {
                setRefreshCompleted();
            }
        }

        // Same outcome handling as setLiked, but driven by subState, and it first tries the anchor
        // jump; unlike setLiked it does not refresh the input hint.
        @Override
        public void setFollowed(boolean finish) {
            super.setFollowed(finish);

            hideLoading();
            hideError();

            if (!finish) {
                scrollToAnchor();
                setRefreshCompleted();

                boolean hasError = !CommentListFragment.this.pagingController.subState.isSucceeded();
                boolean notEmpty = !CommentListFragment.this.pagingController.isEmpty();

                if (hasError) {
                    if (!CommentListFragment.this.pagingController.isLoading()) {
                        if (!notEmpty) {
                            showError();
                        } else {
                            ToastHelper.showShort(getActivity(), R.string.comment2_load_error);
                        }
                    } else {
                        setPinned(true);
                    }
                } else {
                    setTopped(!notEmpty);
                }
                onLoadFinished();
            } else {
                stopLoading();
            }
        }

        @Override
        public void setTopped(boolean finish) {
            hideLoading();
            hideError();

            // Hides the empty view while a load is running, even when the list is empty.
            if (finish && !CommentListFragment.this.pagingController.isLoading()) {
                showEmpty();
            } else {
                hideEmpty();
            }
        }

        @Override
        public void setPinned(boolean state) {
            hideLoading();
            hideError();

            // A true state shows the forbidden message only over an empty list, and in either case
            // asks the delegate to refresh; a false state just hides the error.
            if (state) {
                if (CommentListFragment.this.pagingController.isEmpty()) {
                    showForbidden();
                }

                if (delegate != null) {
                    delegate.refresh();
                }
            } else {
                hideError();
            }

            updateInputState();
        }

        @Override
        public void setDeleted(boolean finish) {
            super.setDeleted(finish);

            if (delegate != null) {
                delegate.setRefreshing(finish);
            }
        }

        @Override
        public void setCount(int count) {
            super.setCount(count);

            if (delegate != null) {
                delegate.setCount(count);
            }
        }

        // A true flag covers the page with the teenagers mask and disables the delegate; a false
        // flag hides the mask and enables the delegate again.
        @Override
        public void setReported(boolean reported) {
            super.setReported(reported);

            if (reported) {
                showTeenagersMask();
            } else {
                hideTeenagersMask();
            }

            if (delegate != null) {
                delegate.setEnabled(!reported);
            }
        }
    };
    /**
     * Registered on replies created in addReply. onAdd removes the reply from its parent. onRemove
     * removes it when its isEnabled flag is false and otherwise writes it back into its slot. Both
     * locate the parent through state.parentId.
     */
    private ItemCallback<CommentItemViewModel> commentObserver = new ItemCallback() {
        @Override
        public void onAdd(Object target) {
            deleteReply((CommentItemViewModel) target);
        }

        @Override
        public void onRemove(Object target) {
            updateReply((CommentItemViewModel) target);
        }

        public void updateReply(CommentItemViewModel reply) {
            if (!reply.state.isEnabled.get()) {
                removeReply(reply);
            } else {
                replaceReply(reply);
            }
        }

        public void deleteReply(CommentItemViewModel reply) {
            removeReply(reply);
        }

        private void replaceReply(CommentItemViewModel reply) {
            CommentItemViewModel root = CommentListFragment.this.findCommentById(reply.state.parentId);
            if (root != null) {
                int index = root.replies.indexOf(reply);
                if (index >= 0) {
                    // Writes the reply back at its own index, so the order of the replies list
                    // stays the same.
                    root.replies.set(index, reply);
                }
            }
        }

        private void removeReply(CommentItemViewModel reply) {
            CommentItemViewModel root = CommentListFragment.this.findCommentById(reply.state.parentId);
            if (root != null) {
                // The count is decreased and the reply released only when it was actually in the
                // list, so a repeated removal does not lower replyCount twice.
                if (root.replies.remove(reply)) {
                    root.state.replyCount.set(root.state.replyCount.get() - 1);
                    reply.release();
                }
            }
        }
    };

    public static CommentListFragment newInstance(Bundle args) {
        CommentListFragment fragment = new CommentListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Missing arguments or an oid of 0 or less throw IllegalArgumentException, so every caller
     * must supply a bundle with a positive oid; other absent keys fall back to 0, null or the
     * defaults given in each call.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalArgumentException("comment list: null arguments.");
        }
        oid = args.getLong("oid");
        type = args.getInt("type");
        subType = args.getInt("subType");

        int followingType = args.getInt("followingType");
        int dynamicType = args.getInt("dynamicType");
        anchorId = args.getLong("anchor");
        String upperDesc = args.getString("upperDesc");
        syncFollowing = args.getBoolean("syncFollowing");
        withInput = args.getBoolean("withInput", true);
        boolean floatInput = args.getBoolean("floatInput", true);
        boolean webIsFullScreen = args.getBoolean("webIsFullScreen", true);
        boolean shareGuideEnable = args.getBoolean("share_guide_enable", false);
        inputDisabled = args.getBoolean("disableInput", false);
        disableInputDesc = args.getString("disableInputDesc");
        String from = args.getString("from");
        Bundle manuscriptInfo = args.getBundle("manuscript_info");
        if (oid <= 0) {
            throw new IllegalArgumentException("invalid comment context");
        }
        commentContext = new CommentContext(oid, type, subType);
        commentContext.setAttachType(dynamicType);
        commentContext.setMode(followingType);
        commentContext.setContent(upperDesc);
        commentContext.setTop(syncFollowing);
        commentContext.setEnabled(floatInput);
        commentContext.setHot(inputDisabled);
        commentContext.setExtra(disableInputDesc);
        commentContext.setLikeable(webIsFullScreen);
        commentContext.setOffset(from);
        commentContext.setSelf(shareGuideEnable);
        // The attachment from getAttachment is set first and is replaced by a ShareContent when a
        // manuscript_info bundle is present.
        commentContext.setAttachment(getAttachment());
        if (manuscriptInfo != null) {
            commentContext.setAttachment(new ShareContent(manuscriptInfo));
        }
        // Starts the config with the deferred flag set; setUserVisibleCompat later sets the flag
        // to the page's visibility and flushes it when the page is visible, and onDetach clears
        // the flag.
        commentContext.getConfig().setDeferred(true);
        pagingController = new CommentListViewModel2(getActivity(), commentContext, bindingCallback);
        loadingHelper = new ActionStateBinder(pagingController, loadListener);

        // Without an input, the context's enabled flag is forced to true, overriding the
        // floatInput value set above.
        if (!withInput) {
            commentContext.setEnabled(true);
        }
        commentPresenter = new CommentPoster(getActivity(), commentContext);
        commentPresenter.setResultListener((CommentPostListener) this);
        commentPresenter.setCallback(this);
        // The poster is resumed here and paused in onDestroy, so it stays active for the
        // fragment's whole life rather than following resume and pause.
        commentPresenter.onResume();
        CommentInputConfig config = new CommentInputConfig(true, commentContext.isTop());
        inputView = new CommentInputManager(getActivity(), commentContext, config, commentPresenter);
        inputView.setFragment(this);
        // On losing focus, reverses openReplyInput: the context is unmuted, the text callback is
        // dropped and the root id goes back to 0; when input is disabled, the typed text is also
        // cleared.
        inputView.setFocusListener((v, hasFocus) -> {
            if (!hasFocus && CommentListFragment.this.inputView != null && CommentListFragment.this.commentPresenter != null) {
                CommentListFragment.this.commentContext.setMuted(false);
                CommentListFragment.this.inputView.setTextListener(null);
                CommentListFragment.this.commentPresenter.setRootId(0L);
                if (inputDisabled) {
                    inputView.setText("");
                }
            }
        });
    }

    /**
     * Each subscription made here is removed in onDestroyView: the paging controller's account
     * subscription and the BiliAccount sign-in and sign-out subscription.
     */
    @Override
    public void onContentReady(FrameLayout emptyFrame, RecyclerView recyclerView, FrameLayout inputBox, @Nullable Bundle savedInstanceState) {
        pagingController.subscribeAccount();
        super.onContentReady(emptyFrame, recyclerView, inputBox, savedInstanceState);
        this.recyclerView = recyclerView;
        attachInput(inputBox);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setBackgroundResource(R.color.daynight_color_background_card);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // The floor bubble controller exists only when the context's isSelf flag is set from
        // share_guide_enable; otherwise floorHelper stays null and every use checks for that.
        floorHelper = commentContext.isSelf() ? new BubbleTipController(recyclerView, layoutManager, delegate) : null;
        adapter = floorHelper == null ? new CommentRecyclerAdapter(pagingController, anchorId, commentEventHandler, delegate)
                : new CommentRecyclerAdapter(pagingController, anchorId, commentEventHandler, delegate, floorHelper);

        // One dp in pixels is halved with integer division, so a result of 3 px gives a 1 px line
        // and 1 px gives 0.
        int lineHeight = DisplayUtils.dpToPx(getContext(), 1.0F) / 2;
        recyclerView.addItemDecoration(new DividerItemDecoration(R.color.daynight_color_divider_line_for_white, lineHeight) {
            @Override
            protected boolean shouldDrawItem(RecyclerView.ViewHolder holder) {
                // Draws a divider only under holders that the adapter reports as recyclable.
                return adapter.isItemRecyclable(holder);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        BiliAccount.getInstance(getActivity()).subscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT);
    }

    private void attachInput(ViewGroup inputBox) {
        if (withInput && inputView != null) {
            inputView.attachTo(inputBox);
        }
    }

    /**
     * Hides the bubble, lets the input reset itself, scrolls to the new comment when possible,
     * then hands the delegate a fresh view model built for it.
     */
    @Override
    public void onCommentPosted(BiliComment newComment, CommentPoster.PostRequest request) {
        if (floorHelper != null) {
            floorHelper.hideTips();
        }

        if (inputView != null) {
            inputView.onCommentPosted(newComment, request);
        }

        scrollToComment(newComment);

        if (delegate != null) {
            delegate.onItemRemoved(new CommentItemViewModel(getActivity(), commentContext, pagingController.getWatchDog(), newComment));
        }
    }

    /**
     * Acts only on a positive rpId while the page is visible; an id the adapter cannot place
     * (negative position) leaves the scroll where it is.
     */
    private void scrollToComment(BiliComment newComment) {
        if (newComment.mRpId > 0 && getUserVisibleHint()) {
            int position = adapter.getPositionForId(newComment.mRpId);
            if (position >= 0) {
                recyclerView.scrollToPosition(position);
            }
        }
    }

    /**
     * Builds a new error view when there is none or the old one was removed from its parent,
     * centering it horizontally 178 dp below the top of the main container.
     */
    private void ensureErrorView() {
        if (errorView == null || errorView.getParent() == null) {
            FrameLayout mainView = getMainContainer();
            errorView = new CommentEmptyView(getActivity());
            FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentParams.gravity = Gravity.CENTER_HORIZONTAL;
            contentParams.topMargin = (int) (getResources().getDisplayMetrics().density * 178.0F);
            mainView.addView(errorView, contentParams);
        }
    }

    private void showForbidden() {
        ensureErrorView();
        errorView.setMessage(R.string.illegal_state_msg_forbidden);
    }

    private void hideError() {
        if (errorView != null) {
            errorView.hide();
        }
    }

    /**
     * Clears the disabled-input state in the field, the context and the arguments bundle, so
     * onCreate reads the same value if the fragment is rebuilt from its arguments; setPlaceholder
     * sets the same three places the other way.
     */
    @Override
    public void onPageReset() {
        inputDisabled = false;
        if (commentContext != null) {
            commentContext.setHot(false);
        }

        Bundle args = getArguments();
        if (args != null) {
            args.putBoolean("disableInput", false);
        }
        updateInputState();
    }

    @Override
    public void setPlaceholder(String placeholder) {
        inputDisabled = true;
        disableInputDesc = placeholder;

        if (commentContext != null) {
            commentContext.setHot(true);
            commentContext.setExtra(placeholder);
        }

        Bundle args = getArguments();
        if (args != null) {
            args.putBoolean("disableInput", true);
            args.putString("disableInputDesc", placeholder);
        }

        updateInputState();
    }

    /**
     * Starts the first load as soon as the activity exists, showing the refresh indicator before
     * the request.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRefreshStart();
        onRefresh();
    }

    @Override
    protected void setUserVisibleCompat(boolean isVisibleToUser) {
        super.setUserVisibleCompat(isVisibleToUser);

        if (commentContext != null && commentContext.getConfig() != null) {
            commentContext.getConfig().setDeferred(isVisibleToUser);
            if (isVisibleToUser) {
                commentContext.getConfig().flush();
            }
        }

        // Each time the page becomes visible, it retries the anchor jump and schedules the floor
        // bubble.
        if (isVisibleToUser) {
            scrollToAnchor();
            if (floorHelper != null) {
                floorHelper.showBubbleDelayed();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (commentContext != null && commentContext.getConfig() != null) {
            commentContext.getConfig().setDeferred(false);
        }
    }

    /**
     * With an anchor, loads replies by that root; without one, it tries canLoadBottom and falls
     * back to loadReplies. If the chosen calls all return false, the refresh indicator is ended
     * right away.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        boolean hasMore;
        if (anchorId > 0) {
            hasMore = pagingController.loadRepliesByRoot(anchorId);
        } else {
            hasMore = pagingController.canLoadBottom();
            if (!hasMore) {
                hasMore = pagingController.loadReplies();
            }
        }

        if (!hasMore) {
            setRefreshCompleted();
        }
    }

    /**
     * Reloads only while the fragment is added and the list view exists, so calls that come before
     * onContentReady are ignored.
     */
    @Override
    public void onPageHide() {
        if (isAdded() && recyclerView != null) {
            setRefreshStart();
            if (!pagingController.loadReplies()) {
                setRefreshCompleted();
            }
        }
    }

    private void showTeenagersMask() {
        // A mask is inflated and added when none exists or the current one is not VISIBLE.
        // hideTeenagersMask sets GONE.
        if (teenagersMask == null || teenagersMask.getVisibility() != View.VISIBLE) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            teenagersMask = inflater.inflate(R.layout.bili_app_layout_comment2_teenagers_mode_mask, null);
            View closeButton = teenagersMask.findViewById(R.id.close);
            closeButton.setOnClickListener(view -> {
                Router.getGlobal().withContext(getContext()).open("action://main/teenagersmode/close");
                ReplyInfoEyesReporter.reportCardClick(CommentListFragment.this.commentContext.getThreadId());
            });
            getRootContainer().addView(teenagersMask);
            ReplyInfoEyesReporter.reportEmojiClick(CommentListFragment.this.commentContext.getThreadId());
        }
    }

    private void hideTeenagersMask() {
        if (teenagersMask != null) {
            teenagersMask.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the paging controller's loading flag to the input hint; nothing happens until both
     * objects exist.
     */
    private void updateInputState() {
        if (pagingController != null && inputView != null) {
            inputView.updateHintState(pagingController.isLoading(), false);
        }
    }

    /**
     * Requires a positive anchor, a visible page and a non-empty list. anchorId becomes -1 only
     * once subState has succeeded, so an earlier attempt keeps the anchor for the next call. An id
     * that cannot be found shows a toast instead of scrolling.
     */
    private void scrollToAnchor() {
        if (anchorId > 0 && getUserVisibleHint() && !pagingController.isEmpty()) {
            long targetReply = anchorId;
            if (pagingController.subState.isSucceeded()) {
                anchorId = -1;
            }
            int position = adapter.getPositionForId(targetReply);
            if (position < 0) {
                ToastHelper.showShort(getApplicationContext(), R.string.comment2_not_exist);
            } else {
                recyclerView.scrollToPosition(position);
            }
        }
    }

    /**
     * When the adapter exists, reports its collapsed count as the view is torn down.
     */
    @Override
    public void onDestroyView() {
        pagingController.unsubscribeAccount();
        super.onDestroyView();
        BiliAccount.getInstance(getActivity()).unsubscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT);
        if (adapter != null) {
            ReplyInfoEyesReporter.reportShow(adapter.getCollapsedCount());
        }
    }

    /**
     * Unbinding loadingHelper stops loadListener from receiving load events after destruction; the
     * poster is paused and the input dismissed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        loadingHelper.unbind();

        if (commentPresenter != null) {
            commentPresenter.onPause();
        }

        if (inputView != null) {
            inputView.dismissInput();
        }
    }

    /**
     * Returns this same instance each time, so the pager never receives a second copy.
     */
    @Override
    public Fragment createFragment() {
        return this;
    }

    /**
     * Only sign-in and sign-out topics reload the list; the refresh indicator ends at once if
     * loadReplies returns false.
     */
    @Override
    public void onChange(Topic topic) {
        if (topic == Topic.SIGN_IN || topic == Topic.SIGN_OUT) {
            setRefreshStart();
            if (!pagingController.loadReplies()) {
                setRefreshCompleted();
            }
        }
    }

    /**
     * A new callback first gets the current total count and is then given to the adapter; a null
     * callback skips the count but still reaches the adapter.
     */
    @Override
    protected void onDelegateChanged(CommentCallbacks callback) {
        super.onDelegateChanged(callback);
        if (pagingController != null) {
            int count = this.pagingController.totalCount.get();
            if (callback != null) {
                callback.setCount(count);
            }
        }
        if (adapter != null) {
            adapter.setCallback(callback);
        }
    }

    /**
     * Finds a comment through the adapter's positions; it returns null when the adapter is not
     * built yet, the id is not found, or the row is not a comment wrapper, and otherwise unwraps
     * the inner view model.
     */
    private CommentItemViewModel findCommentById(long commentId) {
        if (adapter == null) {
            return null;
        }
        int position = adapter.getPositionForId(commentId);
        if (position < 0) {
            return null;
        }
        Object target = adapter.getItem(position);
        return target instanceof app.player.CommentItemViewModel ? ((app.player.CommentItemViewModel) target).getViewModel() : null;
    }

    /**
     * A reply with a positive mRootId goes under the comment found by mParentId and is dropped
     * when that comment is not in the list; any other comment is added to the paging controller
     * and scrolled to.
     */
    @Override
    public void addReply(BiliComment newReply) {
        super.addReply(newReply);
        if (pagingController != null && newReply != null) {
            if (newReply.mRootId > 0) {
                CommentItemViewModel root = findCommentById(newReply.mParentId);
                if (root != null) {
                    CommentItemViewModel reply = new CommentItemViewModel(getActivity(), commentContext, pagingController.getWatchDog(), newReply);
                    // The observer lets later events remove the reply from its parent or write it
                    // back.
                    reply.addListener(commentObserver);
                    root.replies.add(reply);
                    root.state.replyCount.set(root.state.replyCount.get() + 1);
                    // When the context's isVip flag is set and the parent is not expanded, the
                    // parent's hasNewReply flag is set.
                    if (commentContext.isVip() && !root.info.expanded.get()) {
                        root.state.hasNewReply.set(true);
                    }
                }
            } else {
                this.pagingController.addReply(newReply);
                this.scrollToComment(newReply);
            }
        }
    }

    /**
     * Every row is rebound after the context takes the new attachment.
     */
    @Override
    protected void onAttachmentChanged(ShareContent attachment) {
        super.onAttachmentChanged(attachment);
        if (commentContext != null) {
            commentContext.setAttachment(attachment);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public CommentContext getCommentContext() {
        return commentContext;
    }

    /**
     * Before the first load finishes, the request is only stored in pendingRefresh for
     * onLoadFinished to replay; afterwards setInputVisible(false) is called unless isInputActive
     * is true or a load is running.
     */
    @Override
    public void onPageShow() {
        if (!loaded) {
            pendingRefresh = true;
        } else if (!isInputActive() && !isEmptyState() && inputView != null) {
            inputView.setInputVisible(false);
        }
    }

    private boolean isInputActive() {
        return commentContext != null && (commentContext.isPinned() || commentContext.isDeletable() || commentContext.isHot());
    }

    private boolean isEmptyState() {
        return pagingController != null && pagingController.isLoading();
    }

    private void onLoadFinished() {
        loaded = true;
        if (pendingRefresh) {
            pendingRefresh = false;
            onPageShow();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (inputView != null) {
            inputView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Router entry point that builds the fragment from the request extras through newInstance, so
     * those extras must pass the checks in onCreate.
     */
    public static final class RouterFragmentFactory implements Action {
        @Override
        public Object act(RouteRequest2 request) {
            return createFragment(request);
        }

        public Fragment createFragment(RouteRequest2 request) {
            return newInstance(request.extras);
        }
    }
}
