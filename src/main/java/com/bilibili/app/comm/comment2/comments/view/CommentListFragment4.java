/*
 * Fragment that shows one comment feed with an input box. onCreate reads the argument bundle into
 * fields and a CommentContext, then builds the feed view model, a loader bound to loadCallback, a
 * poster and an input manager. onContentReady sets up the RecyclerView, adapter, divider, scroll
 * paging, optional header and account subscription, and onActivityCreated starts the first load.
 * Load results come back through loadCallback, which picks the loading, error, toast or empty UI.
 * Sign-in, sign-out and page hide reload the first page. The disabled-input state is kept in step
 * in three places: a field, the context (setHot/setExtra) and the argument bundle.
 */
package com.bilibili.app.comm.comment2.comments.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.AppResources2;
import app.player.CommentInputConfig;
import app.player.CommentInputManager;
import app.player.CommentPoster;
import app.player.CommentRouter;
import app.player.CommentVisibilityPolicy;
import app.player.DisplayUtils;
import app.player.NoOpCommentFilter;
import app.player.ReplyInfoEyesReporter;
import app.player.ReplyMentionHelper;
import app.player.ToastUtils;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.attachment.ShareContent;
import com.bilibili.app.comm.comment2.comments.viewmodel.ActionGroupBinder;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentFeedViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.input.view.CommentInputCallback;
import com.bilibili.app.comm.comment2.model.BiliComment;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.lib.image.ImageScrollListener;

import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

public class CommentListFragment4 extends BaseCommentFragment
        implements CommentPoster.PostCallback, AccountListener {
    /**
     * Shared by the view model, poster and input manager built in onCreate, and exposed through
     * getCommentContext.
     */
    CommentContext commentContext;
    private CommentListAdapter2 adapter;
    private CommentFeedViewModel listViewModel;
    private ActionGroupBinder commentLoader;
    private RecyclerView recyclerView5;
    private ViewGroup headerContainer;

    private long cardId;
    private long oid;
    private int type;
    private int subType;
    /**
     * Id of the comment to scroll to when the page becomes visible; scrollToAnchor sets it to -1
     * once it is used up.
     */
    private long anchor;
    private String enterUri;
    private boolean withInput;
    private boolean syncFollowing;
    private boolean isBlocked;
    /**
     * Mirrored into the context by setHot and into the arguments by setPlaceholder and
     * onPageReset.
     */
    private boolean disableInput;
    private String disableInputDesc;

    @Nullable
    private CommentPoster inputPresenter;
    @Nullable
    private CommentInputManager inputView;

    /**
     * Arguments are required: onCreate throws if they are missing.
     */
    public static CommentListFragment4 newInstance(Bundle args) {
        CommentListFragment4 fragment = new CommentListFragment4();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every click handler returns true, whether or not the input box is shown. Input needs a
     * poster that passes the login check, is not read-only, and an input manager.
     */
    private CommentVisibilityPolicy inputCallback = new NoOpCommentFilter() {
        @Override
        public boolean onCommentClick(CommentItemViewModel item) {
            // Unlike onUserClick, this does not check disableInput.
            if (inputPresenter != null && inputPresenter.checkLogin() && !inputPresenter.checkReadOnly() && inputView != null) {
                showInput(item);
            }
            return true;
        }

        @Override
        public boolean onUserClick(CommentItemViewModel item) {
            // show input box
            if (inputPresenter != null && inputPresenter.checkLogin() && !inputPresenter.checkReadOnly() && inputView != null && !disableInput) {
                // The mention is inserted before the box is shown, so it is already in the text
                // when input opens.
                ReplyMentionHelper.insertMention(item, inputView);
                showInput(item);
            }
            return true;
        }

        // The clicked comment's rpId becomes the root of the next post. A comment with parentId >
        // 0 gets the secondary text listener and any other comment the primary one.
        private void showInput(CommentItemViewModel item) {
            inputPresenter.setRootId(item.state.rpId);
            CommentInputCallback callback = new CommentInputCallback(item.info.name.getValue(), item.state.rpId);
            if (item.state.parentId > 0L) {
                inputView.setSecondaryTextListener(callback);
            } else {
                inputView.setTextListener(callback);
            }
            inputView.setInputVisible(false);
        }
    };

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Failing here stops creation before any field is half set.
        if (args == null) {
            throw new IllegalArgumentException("comment list: null arguments.");
        }
        boolean webIsFullScreen;
        boolean isShowUpFlag;
        boolean floatInput;
        boolean isShowFloor;
        String from;
        String title;
        String upperDesc;
        long upperId;
        boolean isAssistant;
        boolean isReadOnly;
        int followingType;
        int dynamicType;

        // Missing keys fall back to 0, false or null. floatInput, withInput and webIsFullScreen
        // default to true instead.
        cardId = args.getLong("cardId");
        oid = args.getLong("oid");
        type = args.getInt("type");
        followingType = args.getInt("followingType");
        dynamicType = args.getInt("dynamicType");
        anchor = args.getLong("anchor");
        enterUri = args.getString("enterUri");
        upperDesc = args.getString("upperDesc");
        upperId = args.getLong("upperId");

        isAssistant = args.getBoolean("isAssistant");
        syncFollowing = args.getBoolean("syncFollowing");
        floatInput = args.getBoolean("floatInput", true);
        withInput = args.getBoolean("withInput", true);
        isShowFloor = args.getBoolean("isShowFloor");
        isShowUpFlag = args.getBoolean("isShowUpFlag");
        isReadOnly = args.getBoolean("isReadOnly");
        webIsFullScreen = args.getBoolean("webIsFullScreen", true);
        isBlocked = args.getBoolean("isBlocked");
        disableInput = args.getBoolean("disableInput", false);
        disableInputDesc = args.getString("disableInputDesc");
        title = args.getString("title");
        subType = args.getInt("subType");
        from = args.getString("from");
        Bundle manuscriptInfo = args.getBundle("manuscript_info");

        if (!TextUtils.isEmpty(title) && getActivity() != null) {
            getActivity().setTitle(title);
        }

        // Each argument is copied into the context through the setter it is paired with here. The
        // pairing decides which context property an argument controls, so change the pairs, not
        // the names, when moving a flag.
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
        // True only when the signed-in account's mid equals upperId.
        commentContext.setVip(BiliAccount.getInstance(getActivity()).getMid() == upperId);
        commentContext.setOffset(from);
        commentContext.setEnabled(floatInput);
        commentContext.setHot(disableInput);
        commentContext.setExtra(disableInputDesc);

        if (manuscriptInfo != null) {
            commentContext.setAttachment(new ShareContent(manuscriptInfo));
        }

        // Deferred starts out true. setUserVisibleCompat later sets it to the visibility (and
        // flushes when visible), and onDetach clears it.
        commentContext.getConfig().setDeferred(true);

        listViewModel = new CommentFeedViewModel(getActivity(), commentContext, cardId);
        // The loader binds loadCallback to the view model, so load results reach this fragment
        // until onDestroy unbinds it.
        commentLoader = new ActionGroupBinder(listViewModel, loadCallback);

        // Without input, this overrides the enabled flag that was set from floatInput above.
        if (!withInput) {
            commentContext.setEnabled(true);
        }

        inputPresenter = new CommentPoster(getActivity(), commentContext);
        // Post results go to the view model, and post events come back here through
        // onCommentPosted. onResume here is paired with onPause in onDestroy.
        inputPresenter.setResultListener(listViewModel);
        inputPresenter.setCallback(this);
        inputPresenter.onResume();

        // The second config value comes from isTop, which was set from syncFollowing.
        final CommentInputConfig config = new CommentInputConfig(true, commentContext.isTop());
        inputView = new CommentInputManager(getActivity(), commentContext, config, inputPresenter);
        // When the box loses focus while input is disabled, its text is cleared.
        inputView.setFocusListener((v, hasFocus) -> {
            if (!hasFocus && inputView != null && disableInput) {
                inputView.setText("");
            }
        });
    }

    @Override
    public void onContentReady(FrameLayout container, RecyclerView recyclerView, FrameLayout footerContainer, @Nullable Bundle args) {
        // The view model subscribes before super runs; onDestroyView unsubscribes before its
        // super, mirroring this order.
        listViewModel.subscribeAccount();
        super.onContentReady(container, recyclerView, footerContainer, args);
        recyclerView5 = recyclerView;
        headerContainer = (ViewGroup) container.findViewById(AppResources2.Id.header);
        recyclerView5.addOnScrollListener(scrollListener);

        recyclerView5.setBackgroundResource(AppResources2.ColorResources.daynight_color_background_card);
        adapter = new CommentListAdapter2(listViewModel, inputCallback);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Half of one dp in pixels, using integer division: at a density of 3, 3 / 2 = 1 px; at a
        // density of 1, 1 / 2 = 0 px.
        int padding = DisplayUtils.dpToPx(getContext(), 1.0F) / 2;
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(AppResources2.ColorResources.daynight_color_divider_line_for_white, padding) {
            @Override
            protected boolean shouldDrawItem(RecyclerView.ViewHolder holder) {
                // No divider is drawn under the footer row; adapter is already assigned when this
                // decoration is created.
                return adapter.isNotFooter(holder);
            }
        };
        recyclerView5.addItemDecoration(itemDecoration);
        recyclerView5.setLayoutManager(layoutManager);
        recyclerView5.setAdapter(adapter);

        addDetailHeader();
        // Sign-in and sign-out reach onChange, which reloads the first page.
        BiliAccount.getInstance(getActivity()).subscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT);
    }

    private void addDetailHeader() {
        // The header is added only when enterUri is non-empty; a click reports the event and
        // routes with the "scene_detail" scene.
        if (!TextUtils.isEmpty(enterUri)) {
            ViewGroup headerView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
                    AppResources2.LayoutIds.bili_app_layout_comment2_detail_header, headerContainer, false
            );
            headerContainer.addView(headerView);
            TextView textView = (TextView) headerView.findViewById(AppResources2.Id.desc);
            textView.setText(AppResources2.StringResources.comment2_detail_header_desc);
            headerView.setOnClickListener(view -> {
                ReplyInfoEyesReporter.reportEnterPageClick();
                if (!TextUtils.isEmpty(enterUri)) {
                    CommentRouter.jumpWithInterceptor(getActivity(), type, subType, enterUri, "scene_detail");
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The refresh indicator starts before loadFirst. When loadFirst returns false, no load
        // runs, so the indicator is closed at once; otherwise loadCallback closes it.
        setRefreshStart();
        onRefresh();
    }

    @Override
    protected void setUserVisibleCompat(boolean isVisibleToUser) {
        super.setUserVisibleCompat(isVisibleToUser);
        if (commentContext != null && commentContext.getConfig() != null) {
            // Deferral follows visibility, and pending work is flushed as soon as the page is
            // shown.
            commentContext.getConfig().setDeferred(isVisibleToUser);
            if (isVisibleToUser) {
                commentContext.getConfig().flush();
            }
        }

        if (isVisibleToUser) {
            // Runs on each visible transition; it does nothing once anchor is -1.
            scrollToAnchor();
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
        if (!listViewModel.loadFirst()) {
            setRefreshCompleted();
        }
    }

    @Override
    protected CommentContext getCommentContext() {
        return commentContext;
    }

    @Override
    public void onPageHide() {
        // Reloads only while the fragment is added and its views exist.
        if (isAdded() && recyclerView5 != null) {
            setRefreshStart();
            if (!listViewModel.loadFirst()) {
                setRefreshCompleted();
            }
        }
    }

    @Override
    public void onPageReset() {
        // Clears the disabled state in the field, the context and the arguments, so a fragment
        // rebuilt from those arguments reads the same state in onCreate.
        disableInput = false;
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
        disableInput = true;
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

    private void updateInputState() {
        if (listViewModel != null && inputView != null) {
            // The hint reflects the view model's error flag at the time of the call.
            inputView.updateHintState(listViewModel.hasError(), false);
        }
    }

    @Override
    public void addReply(BiliComment reply) {
        super.addReply(reply);
        if (listViewModel != null) {
            listViewModel.addReply(reply);
        }
    }

    @Override
    protected void onAttachmentChanged(ShareContent content) {
        super.onAttachmentChanged(content);
        if (commentContext != null) {
            // The attachment is replaced, then every row is rebound so it can show the new
            // content.
            commentContext.setAttachment(content);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        listViewModel.unsubscribeAccount();
        super.onDestroyView();
        BiliAccount.getInstance(getActivity()).unsubscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After unbinding, loadCallback is no longer called, so no UI call reaches a destroyed
        // fragment.
        commentLoader.unbind();
        if (inputPresenter != null) {
            inputPresenter.onPause();
        }
        if (inputView != null) {
            inputView.dismissInput();
        }
    }

    private void scrollToAnchor() {
        // The anchor becomes -1 once it has been scrolled to, or once the page is visible and
        // its first page has loaded without a match. Later visibility changes then do not jump again.
        if (scrollToComment(anchor) || getUserVisibleHint() && listViewModel.refreshState.isSucceeded()) {
            // && binds tighter than ||, so this reads: scrolled, or (visible and first page
            // loaded).
            anchor = -1;
        }
    }

    private boolean scrollToComment(long rpid) {
        boolean success = false;
        // Ids <= 0, including the spent anchor -1, are skipped, and so is a hidden page.
        if (rpid > 0 && getUserVisibleHint()) {
            int index = adapter.findPositionById(rpid);
            if (index >= 0) {
                recyclerView5.scrollToPosition(index);
                success = true;
            }
        }
        return success;
    }

    @Override
    public void onCommentPosted(BiliComment reply, CommentPoster.PostRequest request) {
        if (inputView != null) {
            inputView.onCommentPosted(reply, request);
        }
        // The new comment is scrolled to if it is already in the adapter; the delegate gets a
        // fresh item view model wrapping the reply.
        scrollToComment(reply.mRpId);
        if (delegate != null) {
            delegate.onItemRemoved(new CommentItemViewModel(getActivity(), listViewModel.getCommentContext(), listViewModel.getWatchDog(), reply));
        }
        // The third report value is "1" when the post was forwarded to the dynamic feed and "0"
        // otherwise.
        ReplyInfoEyesReporter.reportSendClick("2", null, request.forwardToDynamic ? "1" : "0");
    }

    @Override
    public void onChange(Topic topic) {
        // Only sign-in and sign-out topics trigger a reload, using the same start/complete pairing
        // as onRefresh.
        if (topic == Topic.SIGN_IN || topic == Topic.SIGN_OUT) {
            setRefreshStart();
            if (!listViewModel.loadFirst()) {
                setRefreshCompleted();
            }
        }
    }

    private ImageScrollListener scrollListener = new ImageScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int x, int y) {
            // The child count is used to reach the last attached child. Its adapter position is
            // then compared with the last index. For example, with 20 items and the last child at
            // position 19, 19 >= 19 asks for more. Position 0, or -1 for a child with no position,
            // never does.
            int lastVisibleItemPosition = recyclerView.getChildCount();
            if (lastVisibleItemPosition > 0) {
                int itemPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(lastVisibleItemPosition - 1));
                if (itemPosition > 0 && itemPosition >= recyclerView.getAdapter().getItemCount() - 1) {
                    listViewModel.hasMoreCheck();
                }
            }
        }
    };

    /**
     * setLiked handles each load result, setFavorited only ends a failed refresh, and setTopped
     * shows the not-exist empty state.
     */
    private ActionGroupBinder.ActionGroupListener loadCallback = new ActionGroupBinder.ActionGroupListenerAdapter() {
        @Override
        public void setLiked(boolean success) {
            // The empty view is hidden first, so only the branches below decide what is shown.
            hideEmpty();
            if (!success) {
                setRefreshCompleted();
                // The error UI is chosen only when the first page did not load. A failure of a later
                // page just ends the refresh.
                final boolean isSortByNew = !listViewModel.refreshState.isSucceeded();
                boolean hasNoItem = listViewModel.items.isEmpty();
                if (isSortByNew) {
                    // With no error flagged: an empty list shows the error page, and a list with
                    // rows only shows a toast. With an error and no rows, the path goes through
                    // setTopped(true).
                    if (listViewModel.isNotError()) {
                        if (hasNoItem) {
                            showError();
                        } else { // 此处出错不改变UI样式, 只提示Toast
                            ToastUtils.showShort(getActivity(), AppResources2.StringResources.comment2_load_error);
                        }
                    } else if (listViewModel.hasError() && hasNoItem) {
                        setTopped(true);
                    }
                }
            } else {
                showLoading();
            }
        }

        @Override
        public void setFavorited(boolean success) {
            if (!success) {
                setRefreshCompleted();
            }
        }

        @Override
        public void setTopped(boolean blocked) {
            if (blocked) {
                // The not-exist text is shown only when the view model has no items; the delegate
                // is refreshed either way.
                if (listViewModel.isEmpty()) {
                    showEmpty();
                    setEmptyText(AppResources2.StringResources.comment2_not_exist);
                }
                if (delegate != null) {
                    delegate.refresh();
                }
            }
        }
    };
}
