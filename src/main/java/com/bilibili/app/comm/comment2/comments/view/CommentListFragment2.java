/*
 * Shows a comment reply list with an optional input box. onCreate copies the fragment arguments
 * into a CommentContext and builds the CommentReplyViewModel, the ReplyStateBinder that feeds
 * load-state changes to pagingListener, the CommentPoster and the CommentInputManager.
 * onContentReady then attaches the input, an optional pinned header list, the scroll listener and
 * a CommentAdapter3 to the RecyclerView. Loads start from onRefresh, account sign-in or sign-out,
 * onPageHide and scrolling near the end; pagingListener then ends the refresh indicator, reports
 * errors and scrolls to the anchor comment. Subscriptions and helpers set up here are released in
 * onDestroyView and onDestroy.
 */
package com.bilibili.app.comm.comment2.comments.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.player.CommentInputConfig;
import app.player.CommentInputManager;
import app.player.CommentPoster;
import app.player.CommentVisibilityPolicy;
import app.player.DisplayUtils;
import app.player.HandlerFactory;
import app.player.NoOpCommentFilter;
import app.player.ReplyInfoEyesReporter;
import app.player.ReplyMentionHelper;
import app.player.RouteDispatcher;
import app.player.RouteHandler;
import app.player.RouteHandlers;
import app.player.ToastHelper;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.attachment.ShareContent;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentReplyViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.PrimaryFoldedViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.ReplyStateBinder;
import com.bilibili.app.comm.comment2.input.view.CommentInputCallback;
import com.bilibili.app.comm.comment2.model.BiliComment;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.lib.image.ImageScrollListener;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

public final class CommentListFragment2 extends BaseCommentFragment implements
        CommentPoster.PostCallback,
        AccountListener {
    CommentContext commentContext;
    @Nullable
    private CommentPoster replyHelper;
    @Nullable private CommentInputManager inputLayout;
    private RecyclerView recyclerView3;
    private ViewGroup headerView;
    private CommentReplyViewModel viewModel;
    private ReplyStateBinder pagingViewModel;
    private CommentAdapter3 adapter;
    private long oid;
    /**
     * Starts from the arguments and is replaced by viewModelListener whenever the view model
     * reports a new id, which is also pushed to replyHelper as its root id.
     */
    private long commentId;
    /**
     * Reply id to scroll to once it is listed. A value above 0 makes onRefresh load by that id,
     * and it is set to -1 after use so that scrollToComment ignores it.
     */
    private long anchor;
    private long extraIntentId;
    private int type;
    private int scene;
    private int subType;
    private boolean withInput;
    private boolean syncFollowing;
    private boolean isBlocked;
    private boolean showEnter;
    /**
     * Blocks mention insertion from user clicks and clears the input when it loses focus;
     * setPlaceholder and onPageReset keep it in step with the arguments bundle.
     */
    private boolean disableInput;
    private String disableInputDesc;
    /**
     * Click handler passed to both adapters alongside inputListener: comment and user clicks only
     * hide the input, and only when replyHelper reports a login and no read-only state.
     */
    private CommentVisibilityPolicy actionListener = new NoOpCommentFilter() {
        @Override
        public boolean onCommentClick(CommentItemViewModel reply) {
            if (replyHelper != null && replyHelper.checkLogin() && !replyHelper.checkReadOnly()) {
                if (inputLayout != null) {
                    inputLayout.setInputVisible(false);
                }
            }
            return true;
        }

        @Override
        public boolean onUserClick(CommentItemViewModel reply) {
            if (replyHelper != null && replyHelper.checkLogin() && !replyHelper.checkReadOnly()) {
                if (inputLayout != null && !disableInput) {
                    ReplyMentionHelper.insertMention(reply, inputLayout);
                    inputLayout.setInputVisible(false);
                }
            }
            return true;
        }

        @Override
        public boolean onDialogueClick(CommentItemViewModel item) {
            return delegate != null && delegate.isExpanded(item);
        }
    };
    /**
     * Second click handler, which opens the input aimed at the clicked reply instead of hiding it.
     * It passes dialogue, reply-entry and folded-reply clicks on to delegate, and each of those
     * returns false when delegate is null.
     */
    private CommentVisibilityPolicy inputListener = new NoOpCommentFilter() {

        @Override
        public boolean onCommentClick(CommentItemViewModel reply) {
            if (replyHelper != null && replyHelper.checkLogin() && !replyHelper.checkReadOnly()) {
                if (inputLayout != null) {
                    openInput(reply);
                    ReplyInfoEyesReporter.reportCardClick("1");
                }
            }
            return true;
        }

        @Override
        public boolean onDialogueClick(CommentItemViewModel item) {
            // Resolves the parent before delegating. A reply whose parentId differs from rootId
            // takes the entry in replyItems with that rpId: with parentId 5 and rootId 3 it
            // searches for rpId 5 and leaves item.parent unchanged if none matches. Otherwise the
            // first root becomes the parent.
            if (item.state.parentId != item.state.rootId) {
                for (CommentItemViewModel parent : viewModel.replyItems) {
                    if (parent.state.rpId == item.state.parentId) {
                        item.parent = parent;
                        break;
                    }
                }
            } else {
                item.parent = viewModel.getFirstRoot();
            }
            return delegate != null && delegate.isExpanded(item);
        }

        @Override
        public boolean onReplyEntryClick(CommentItemViewModel item) {
            return delegate != null && delegate.onItemChanged(item);
        }

        @Override
        public boolean onFoldedRepliesClick(PrimaryFoldedViewModel item) {
            return delegate != null && delegate.onFoldedChanged(item);
        }

        @Override
        public boolean onUserClick(CommentItemViewModel reply) {
            if (replyHelper != null && replyHelper.checkLogin() && !replyHelper.checkReadOnly()) {
                if (inputLayout != null && !disableInput) {
                    ReplyMentionHelper.insertMention(reply, inputLayout);
                    openInput(reply);
                }
            }
            return true;
        }

        private void openInput(CommentItemViewModel reply) {
            CommentInputCallback callback = new CommentInputCallback(reply.info.name.getValue(),
                    reply.state.rpId);
            inputLayout.openInput(callback);
        }
    };
    private CommentReplyViewModel.RpIdListener viewModelListener = new CommentReplyViewModel.RpIdListener() {
        @Override
        public void onRpIdChanged(long rpId) {
            commentId = rpId;
            if (replyHelper != null) {
                replyHelper.setRootId(commentId);
            }
        }
    };

    /**
     * Arguments must be non-null, because onCreate throws when getArguments returns null.
     */
    public static CommentListFragment2 newInstance(Bundle args) {
        CommentListFragment2 fragment = new CommentListFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) {
            throw new IllegalArgumentException("comment list: null arguments.");
        }
        // Only scene, floatInput, withInput, isShowFloor, isShowUpFlag, webIsFullScreen and
        // disableInput have explicit defaults; other missing keys read as 0, false or null.
        oid = bundle.getLong("oid");
        type = bundle.getInt("type");
        scene = bundle.getInt("scene", 0);
        int followingType = bundle.getInt("followingType");
        int dynamicType = bundle.getInt("dynamicType");
        commentId = bundle.getLong("commentId");
        anchor = bundle.getLong("anchor");
        extraIntentId = bundle.getLong("extraIntentId");
        String upperDesc = bundle.getString("upperDesc");
        long upperId = bundle.getLong("upperId");
        syncFollowing = bundle.getBoolean("syncFollowing");
        boolean floatInput = bundle.getBoolean("floatInput", true);
        withInput = bundle.getBoolean("withInput", true);
        boolean isAssistant = bundle.getBoolean("isAssistant");
        boolean isShowFloor = bundle.getBoolean("isShowFloor", true);
        boolean isShowUpFlag = bundle.getBoolean("isShowUpFlag", false);
        boolean isReadOnly = bundle.getBoolean("isReadOnly");
        boolean webIsFullScreen = bundle.getBoolean("webIsFullScreen", true);
        isBlocked = bundle.getBoolean("isBlocked");
        disableInput = bundle.getBoolean("disableInput", false);
        disableInputDesc = bundle.getString("disableInputDesc");
        String title = bundle.getString("title");
        showEnter = bundle.getBoolean("showEnter");
        subType = bundle.getInt("subType");
        String from = bundle.getString("from");
        Bundle manuscriptInfo = bundle.getBundle("manuscript_info");
        String enterName = bundle.getString("enterName");
        String enterUri = bundle.getString("enterUri");

        if (!TextUtils.isEmpty(title)) {
            getActivity().setTitle(title);
        }
        // Argument values are stored through setters whose names do not match the keys; for
        // example, isBlocked goes to setPinned and disableInput goes to setHot, so check each pair
        // before changing either side.
        commentContext = new CommentContext(oid, type, subType);
        commentContext.setMode(followingType);
        commentContext.setAttachType(dynamicType);
        commentContext.setPinned(isBlocked);
        commentContext.setReply(isAssistant);
        commentContext.setReplyable(isShowFloor);
        commentContext.setDraft(isShowUpFlag);
        commentContext.setDeletable(isReadOnly);
        commentContext.setLikeable(webIsFullScreen);
        commentContext.setContent(upperDesc);
        commentContext.setTop(syncFollowing);
        commentContext.setTimestamp(upperId);
        // setVip receives whether the signed-in account's mid equals upperId.
        commentContext.setVip(BiliAccount.getInstance(getActivity()).getMid() == upperId);
        commentContext.setOffset(from);

        commentContext.setEnabled(floatInput);
        commentContext.setHot(disableInput);
        commentContext.setExtra(disableInputDesc);
        if (manuscriptInfo != null) {
            commentContext.setAttachment(new ShareContent(manuscriptInfo));
        }
        // Starts deferred. setUserVisibleCompat later sets the flag from the visibility and
        // flushes when visible, and onDetach turns the flag off.
        commentContext.getConfig().setDeferred(true);
        commentContext.setSourceName(enterName);
        commentContext.setReplyTo(enterUri);
        commentContext.setFollowing(showEnter);

        // buildRouteParams reads commentContext, so it has to run after the context is filled in
        // above.
        viewModel = new CommentReplyViewModel(getActivity(), commentContext, commentId, scene, buildRouteParams(), showEnter);
        // Binding pagingListener here routes later load-state changes to the callbacks below;
        // onDestroy calls unbind.
        pagingViewModel = new ReplyStateBinder(viewModel, pagingListener);
        viewModel.setListener(viewModelListener);
        // Without an attached input, the enabled flag is forced on, overriding the floatInput
        // value set above.
        if (!withInput) {
            commentContext.setEnabled(true);
        }
        // init reply helper
        replyHelper = new CommentPoster(getActivity(), commentContext, commentId);
        replyHelper.setResultListener(viewModel);
        replyHelper.setCallback(this);
        // Paired with onPause in onDestroy, so the poster stays resumed from creation to
        // destruction rather than per visible period.
        replyHelper.onResume();
        // add input layout
        CommentInputConfig inputConfig = new CommentInputConfig(true, commentContext.isTop());
        inputLayout = new CommentInputManager(getActivity(), commentContext, inputConfig, replyHelper);
        // When the field loses focus while input is disabled, any typed text is cleared.
        inputLayout.setFocusListener((v, hasFocus) -> {
            if (!hasFocus) {
                if (inputLayout != null) {
                    if (disableInput) {
                        inputLayout.setText("");
                    }
                }
            }
        });
    }

    @Override
    public void onContentReady(FrameLayout rootView, RecyclerView recyclerView, FrameLayout inputContainer, @Nullable Bundle savedInstanceState) {
        // This view model subscription is undone in onDestroyView, as is the BiliAccount
        // subscription made at the end of this method.
        viewModel.subscribeAccount();
        super.onContentReady(rootView, recyclerView, inputContainer, savedInstanceState);
        recyclerView3 = recyclerView;
        headerView = rootView.findViewById(app.player.R.id.header);
        // isFollowing holds the showEnter argument. When it is set, a pinned list is inflated into
        // the header and the main adapter is told it is a child list.
        boolean isChildList = commentContext.isFollowing();
        if (isChildList) {
            addCeilingView(headerView);
        }
        attachInput(inputContainer);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setBackgroundResource(app.player.R.color.daynight_color_background_card);
        adapter = new CommentAdapter3(viewModel, actionListener, inputListener, anchor, isChildList, false);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Divider thickness is half of one dp, truncated: at 3 pixels per dp it is 1 pixel, and at
        // 1 pixel per dp it is 0.
        int dimension = (int) (DisplayUtils.dpToPx(getContext(), 1) / 2);
        DividerItemDecoration decor = new DividerItemDecoration(app.player.R.color.daynight_color_divider_line_for_white, dimension) {

            @Override
            protected boolean shouldDrawItem(RecyclerView.ViewHolder holder) {
                // Reads the adapter field at draw time, so both this decoration and the header's
                // use the main adapter's rule.
                return adapter.shouldRecycle(holder, showEnter);
            }
        };
        recyclerView.addItemDecoration(decor);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
        BiliAccount.getInstance(getActivity()).subscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT);
    }

    private void addCeilingView(ViewGroup root) {
        Context context = getContext();
        if (context != null) {
            // With attachToRoot true, inflate returns the header itself, which is where
            // root_recycler is looked up.
            View rootView = LayoutInflater.from(context).inflate(app.player.R.layout.bili_app_layout_comment2_detail_root_ceiling, root, true);
            RecyclerView recyclerView = rootView.findViewById(app.player.R.id.root_recycler);
            // A second adapter over the same view model, with both trailing flags on. Its divider
            // rule still comes from the main adapter field, which onContentReady assigns only
            // after this call.
            CommentAdapter3 adapter2 = new CommentAdapter3(viewModel, actionListener, inputListener, anchor, true, true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.addItemDecoration(new DividerItemDecoration(app.player.R.color.daynight_color_divider_line_for_white, (int) (DisplayUtils.dpToPx(context, 1) / 2)) {

                @Override
                protected boolean shouldDrawItem(RecyclerView.ViewHolder holder) {
                    return adapter.shouldRecycle(holder, true);
                }
            });
            recyclerView.setAdapter(adapter2);
        }
    }

    @Override
    public void onChange(Topic topic) {
        // Signing in or out reloads the root comments. If loadRoot returns false, the refresh
        // indicator is stopped here; otherwise it is left for pagingListener, whose callbacks call
        // setRefreshCompleted.
        if (topic == Topic.SIGN_IN || topic == Topic.SIGN_OUT) {
            setRefreshStart();
            boolean loaded = viewModel.loadRoot();
            if (!loaded) {
                setRefreshCompleted();
            }
        }

    }

    /**
     * Returns null unless showEnter is set, a RouteHandler exists for type and subType, and that
     * handler accepts the params. The anchor comment id used here is the commentId argument.
     */
    private RouteDispatcher buildRouteParams() {
        RouteDispatcher dispatcher = null;
        if (showEnter) {
            RouteHandler routes = RouteHandlers.findHandler(type, subType);
            if (routes != null) {
                RouteHandler.RouteParams params = new RouteHandler.RouteParams();
                params.type = commentContext.getType();
                params.subType = commentContext.getSourceType();
                params.targetId = commentContext.getThreadId();
                params.episodeId = extraIntentId;
                params.anchorCommentId = commentId;
                params.commentScene = "scene_detail";
                if (routes.isValid(params)) {
                    dispatcher = new RouteDispatcher(routes, params);
                }
            }
        }
        return dispatcher;
    }

    /**
     * Input is attached only when withInput is true, and isBlocked adds the privacy hint.
     */
    private void attachInput(ViewGroup container) {
        if (withInput && inputLayout != null) {
            inputLayout.attachTo(container);
            if (isBlocked) {
                inputLayout.showUserPrivacyHint();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts once the activity exists, with the refresh indicator shown first.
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
        if (isVisibleToUser) {
            scrollToAnchorIfNeeded();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (commentContext != null && commentContext.getConfig() != null) {
            commentContext.getConfig().setDeferred(false);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        boolean loaded;
        // An anchor takes priority: anchor 42 calls loadByRpId(42). With anchor 0 or -1,
        // canLoadPrevious is tried, and loadRoot runs only if it returns false. A false final
        // result ends the refresh indicator at once.
        if (anchor > 0) {
            loaded = viewModel.loadByRpId(anchor);
        } else {
            loaded = viewModel.canLoadPrevious();
            if (!loaded) {
                loaded = viewModel.loadRoot();
            }
        }
        if (!loaded) {
            setRefreshCompleted();
        }
    }

    @Override
    public void onPageHide() {
        // recyclerView3 is set only in onContentReady, so before the view exists this does
        // nothing.
        if (isAdded() && recyclerView3 != null) {
            setRefreshStart();
            if (!viewModel.loadRoot()) setRefreshCompleted();
        }
    }

    @Override
    public void onPageReset() {
        disableInput = false;
        if (commentContext != null) {
            commentContext.setHot(false);
        }
        // Writing the flag back into the arguments means a recreated fragment reads the same value
        // in onCreate.
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putBoolean("disableInput", false);
        }
        updateInputState();

    }

    @Override
    public void setPlaceholder(String content) {
        disableInput = true;
        disableInputDesc = content;
        if (commentContext != null) {
            commentContext.setHot(true);
            commentContext.setExtra(content);
        }
        // As in onPageReset, both the flag and the text are stored in the arguments so that
        // onCreate restores them.
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putBoolean("disableInput", true);
            bundle.putString("disableInputDesc", content);
        }
        updateInputState();

    }

    private void showNotExist() {
        showError();
        setEmptyText(app.player.R.string.comment2_not_exist);
    }

    private void showNotExistAndRefresh() {
        showError();
        setEmptyText(app.player.R.string.comment2_not_exist);
    }

    private void updateInputState() {
        if (viewModel != null && inputLayout != null) {
            inputLayout.updateHintState(viewModel.getNetworkError(), viewModel.getContentHidden());
        }
    }

    @Override
    public void addReply(BiliComment reply) {
        super.addReply(reply);
        if (viewModel != null) {
            viewModel.addReply(reply);
            // Scrolls without a toast, so a reply the adapter does not list yet is skipped
            // quietly.
            scrollToComment(reply.mRpId, false);
        }
    }

    @Override
    protected void onAttachmentChanged(ShareContent attachment) {
        super.onAttachmentChanged(attachment);
        if (commentContext != null) {
            commentContext.setAttachment(attachment);
        }
        // Every row is rebound after the attachment in the context changes.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private ImageScrollListener scrollListener = new ImageScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only vertical movement counts. The last attached child's adapter position is
            // compared with the item count: with 20 items, position 19 calls canLoadNext.
            // Positions 0 and below, including -1 for a child without a position, never trigger
            // it.
            if (dy != 0) {
                int childCount = recyclerView.getChildCount();
                if (childCount <= 0) {
                    return;
                }
                View view = recyclerView.getChildAt(childCount - 1);
                int lastItemPosition = recyclerView.getChildAdapterPosition(view);
                if (lastItemPosition > 0 && lastItemPosition >= recyclerView.getAdapter().getItemCount() - 1) {
                    viewModel.canLoadNext();
                }
            }
        }
    };
    private ReplyStateBinder.ReplyStateListener pagingListener = new ReplyStateBinder.ReplyStateAdapter() {

        @Override
        public void onEmptyChanged(boolean empty) {
            // On false, the refresh indicator stops and a pending anchor is scrolled to, with a
            // toast if it is missing; on true, only the loading view stops.
            hideLoading();
            if (!empty) {
                setRefreshCompleted();
                boolean scrolled = scrollToComment(anchor, true);
                if (scrolled) {
                    anchor = -1;
                }
                // A root load that did not succeed is an error. The full error view appears
                // only when nothing is listed; otherwise a toast is shown. Hidden-content and
                // network-error states show their own screens only when the list is empty.
                boolean hasError = !viewModel.rootReplies.isSucceeded();
                boolean hasContent = !viewModel.rootItems.isEmpty() || !viewModel.replyItems.isEmpty();
                if (hasError) {
                    if (viewModel.isNormal()) {
                        if (!hasContent) {
                            showError();
                        } else {
                            ToastHelper.showShort(getActivity(), app.player.R.string.comment2_load_error);
                        }
                    } else if (viewModel.getContentHidden()) {
                        if (!hasContent) {
                            onContentHidden();
                        }
                    } else if (viewModel.getNetworkError()) {
                        if (!hasContent) {
                            onNetworkErrorChanged(true);
                        }
                    }
                } else {
                    // On success, the input's text listener targets the first root reply, if there
                    // is one.
                    CommentItemViewModel reply = viewModel.getFirstRoot();
                    if (reply != null) {
                        CommentInputCallback callback = new CommentInputCallback(reply.info.name.getValue(), reply.state.rpId);
                        inputLayout.setTextListener(callback);
                    }
                }
                updateInputState();
            } else {
                stopLoading();
            }
        }

        @Override
        public void onUpChanged(boolean up) {
            if (!up) {
                setRefreshCompleted();
                // This result always scrolls back to the top before it is checked for errors.
                recyclerView3.scrollToPosition(0);
                boolean hasError = !viewModel.upState.isSucceeded();
                if (hasError) {
                    ToastHelper.showShort(getActivity(), app.player.R.string.comment2_load_error);
                } else {
                    CommentItemViewModel reply = viewModel.getFirstRoot();
                    if (reply != null) {
                        CommentInputCallback callback = new CommentInputCallback(reply.info.name.getValue(), reply.state.rpId);
                        inputLayout.setTextListener(callback);
                    }
                }
            }
        }

        @Override
        public void onDownChanged(boolean down) {
            if (!down) {
                setRefreshCompleted();
            }
        }

        @Override
        public void onIdleChanged(boolean idle) {
            hideLoading();
            if (!idle) {
                setRefreshCompleted();
                // The anchor scroll is handed to HandlerFactory.post instead of running inline,
                // and it is scheduled whether or not the load succeeded.
                HandlerFactory.post(0, () -> scrollToAnchorIfNeeded());
                boolean hasError = !viewModel.idleState.isSucceeded();
                // Unlike onEmptyChanged, content here is judged by getEmpty rather than by the two
                // item lists.
                boolean hasContent = !viewModel.getEmpty();
                if (hasError) {
                    if (viewModel.isNormal()) {
                        if (!hasContent) {
                            showError();
                        } else {
                            ToastHelper.showShort(getActivity(), app.player.R.string.comment2_load_error);
                        }
                    } else if (viewModel.getContentHidden()) {
                        if (!hasContent) {
                            onContentHidden();
                        }
                    } else if (viewModel.getNetworkError()) {
                        if (!hasContent) {
                            onNetworkErrorChanged(true);
                        }
                    }
                } else {
                    CommentItemViewModel reply = viewModel.getFirstRoot();
                    if (reply != null) {
                        CommentInputCallback callback = new CommentInputCallback(reply.info.name.getValue(), reply.state.rpId);
                        inputLayout.setTextListener(callback);
                    }
                }
                updateInputState();
            } else {
                stopLoading();
            }
        }

        @Override
        public void onRefresh() {
            super.onRefresh();
            // The activity is finished unless a delegate exists and its handleAction returns true.
            boolean notified = delegate == null || !delegate.handleAction(CommentListFragment2.this);
            if (notified) {
                getActivity().finish();
            }
        }

        @Override
        public void onNetworkErrorChanged(boolean networkError) {
            // On a network error, an empty list shows the not-exist screen and delegate is
            // refreshed; clearing the error only stops the loading view. The input hint is updated
            // in both cases.
            if (networkError) {
                if (viewModel.getEmpty()) {
                    showNotExist();
                }
                if (delegate != null) {
                    delegate.refresh();
                }
            } else {
                stopLoading();
            }
            updateInputState();
        }

        @Override
        public void onContentHidden() {
            super.onContentHidden();
            // The not-exist screen replaces the list only when both the root and reply lists are
            // empty.
            boolean contentVisible = !viewModel.rootItems.isEmpty() || !viewModel.replyItems.isEmpty();
            if (!contentVisible) {
                showNotExistAndRefresh();
                updateInputState();
            }
        }
    };

    @Override
    public void onCommentPosted(BiliComment comment, CommentPoster.PostRequest request) {
        if (inputLayout != null) {
            inputLayout.onCommentPosted(comment, request);
        }
        scrollToComment(comment.mRpId, false);
        // The posted comment is wrapped in a new CommentItemViewModel and handed to
        // delegate.onItemRemoved. The report's third value is 1 when forwardToDynamic is set and 0
        // otherwise.
        if (delegate != null) {
            CommentItemViewModel reply = new CommentItemViewModel(getActivity(), viewModel.getCommentContext(), viewModel.getWatchDog(), comment);
            delegate.onItemRemoved(reply);
        }
        ReplyInfoEyesReporter.reportSendClick("2", null, request.forwardToDynamic ? "1" : "0");
    }

    @Override
    public CommentContext getCommentContext() {
        return commentContext;
    }

    @Override
    public void onDestroyView() {
        // Ends the view model's account subscription before super, mirroring onContentReady, which
        // subscribes before calling super.
        viewModel.unsubscribeAccount();
        super.onDestroyView();
        BiliAccount.getInstance(getActivity()).unsubscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT);
        if (adapter != null) {
            // The number of items the main adapter holds is reported as the view goes away.
            ReplyInfoEyesReporter.reportShow(adapter.getCount());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate between the view model and pagingListener.
        pagingViewModel.unbind();
        if (replyHelper != null) {
            replyHelper.onPause();
        }
        if (inputLayout != null) {
            inputLayout.dismissInput();
        }
    }

    private void scrollToAnchorIfNeeded() {
        boolean scrolled = scrollToComment(anchor, true);
        // Because && binds tighter than ||, the anchor is cleared when the scroll happened, or
        // when the fragment is visible and the idle load succeeded. A missing anchor is therefore
        // not retried after a successful load, while a hidden fragment keeps it pending for
        // setUserVisibleCompat.
        if (scrolled || getUserVisibleHint() && viewModel.idleState.isSucceeded()) {
            anchor = -1;
        }
    }

    private boolean scrollToComment(long rpId, boolean showToast) {
        boolean scrolled = false;
        // A non-positive id, such as the -1 left by a used anchor, returns false at once; nothing
        // happens either unless the fragment is user-visible.
        if (rpId <= 0) return scrolled;
        if (getUserVisibleHint()) {
            int position = adapter.positionOf(rpId);
            if (position < 0) {
                // The missing-comment toast is skipped when anchor equals commentId, whichever
                // rpId was asked for.
                if (showToast && commentId != anchor) {
                    ToastHelper.showShort(getApplicationContext(), app.player.R.string.comment2_not_exist);
                }
            } else {
                scrollToPosition(position);
                scrolled = true;
            }
        }
        return scrolled;
    }

    private void scrollToPosition(int position) {
        RecyclerView.LayoutManager layoutManager = recyclerView3.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            // Offset 0 puts the item's top at the top of the list; any other layout manager is
            // left unscrolled.
            llm.scrollToPositionWithOffset(position, 0);
        }
    }

    public static final class CommentListRouteHandler implements Action {

        @Override
        public Object act(RouteRequest2 request) {
            return createFragment(request);
        }

        public Fragment createFragment(RouteRequest2 request) {
            Bundle extras = request.extras;
            // Null extras give null instead of a fragment, since onCreate rejects missing
            // arguments.
            return extras == null ? null : newInstance(extras);
        }
    }
}
