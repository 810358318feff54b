/*
 * Fragment showing a comment thread picked by dialogId and commentId, with an input panel for
 * replying. onCreate reads the arguments into a CommentContext, then builds the
 * CommentDialogueViewModel, a PropertyBinder that routes its load states to loadCallback, a
 * CommentPoster and a CommentInputManager. onContentReady must come after that, because it builds
 * the adapter from the model and sets up the RecyclerView, the scroll-based paging and the account
 * subscription. onActivityCreated starts the first load. Posted comments come back through
 * onCommentPosted. The "input disabled" state is kept in three places that change together: a
 * field, the context and the arguments bundle.
 */
package com.bilibili.app.comm.comment2.comments.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import app.player.AppResources2;
import app.player.CommentInputConfig;
import app.player.CommentInputManager;
import app.player.CommentPoster;
import app.player.CommentVisibilityPolicy;
import app.player.DisplayUtils;
import app.player.NoOpCommentFilter;
import app.player.ReplyMentionHelper;
import app.player.ToastHelper;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.attachment.ShareContent;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentDialogueViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.PropertyBinder;
import com.bilibili.app.comm.comment2.input.view.CommentInputCallback;
import com.bilibili.app.comm.comment2.model.BiliComment;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.lib.image.ImageScrollListener;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity;

import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

public class CommentListFragment3 extends BaseCommentFragment implements CommentPoster.PostCallback, AccountListener {

    /**
     * Set only in onContentReady, so scrollToComment and the divider check depend on the view
     * having been created.
     */
    private CommentListAdapter adapter;
    private CommentContext commentContext;
    private CommentDialogueViewModel commentListModel;
    @Nullable
    private CommentInputManager inputPanel;
    @Nullable
    private CommentPoster commentPresenter;
    /**
     * Connects the model's head, up, down, full and error states to loadCallback. It is unbound in
     * onDestroy.
     */
    private PropertyBinder loadController;
    private RecyclerView recyclerView4;
    private int subType;
    private int commentType;
    private long objectId;
    private long commentId;
    private boolean withInput;
    private long dialogId;
    private boolean syncFollowing;
    private boolean blocked;
    /**
     * Changed by setPlaceholder and onPageReset. It is mirrored into commentContext.setHot and the
     * "disableInput" argument.
     */
    private boolean disableInput;
    private String disableInputDesc;

    /**
     * Item click handlers handed to the adapter. The comment and user handlers return true whether
     * or not the input opens.
     */
    private CommentVisibilityPolicy inputListener = new NoOpCommentFilter() {
        @Override
        public boolean onCommentClick(CommentItemViewModel comment) {
            // The input opens only if all four checks pass: a poster exists, checkLogin passes,
            // the comment is not read-only, and an input panel exists. Here, unlike onUserClick,
            // disableInput is not checked.
            if (commentPresenter != null && commentPresenter.checkLogin() && !commentPresenter.checkReadOnly() && inputPanel != null) {
                showInput(comment);
            }
            return true;
        }

        @Override
        public boolean onUserClick(CommentItemViewModel comment) {
            if (commentPresenter != null && commentPresenter.checkLogin() &&
                    !commentPresenter.checkReadOnly() && inputPanel != null) {
                // When input is disabled, a user click does nothing, so no mention text is written
                // into the panel.
                if (!disableInput) {
                    ReplyMentionHelper.insertMention(comment, inputPanel);
                    showInput(comment);
                }
            }
            return true;
        }

        @Override
        public boolean onDialogueClick(CommentItemViewModel comment) {
            // 非根评论时，查找其父评论
            if (comment.state.parentId != comment.state.rootId) {
                // Links the first loaded item whose rpId equals parentId. If none matches,
                // comment.parent is left as it was. The result is false when no delegate is set.
                for (CommentItemViewModel parent : commentListModel.items) {
                    if (parent.state.rpId == comment.state.parentId) {
                        comment.parent = parent;
                        break;
                    }
                }
            }
            return delegate != null && delegate.isExpanded(comment);
        }

        private void showInput(CommentItemViewModel comment) {
            // The callback carries the name and rpId of the comment being answered. Both callers
            // have already checked that inputPanel is not null.
            CommentInputCallback callback = new CommentInputCallback(
                    comment.info.name.getValue(), comment.state.rpId);
            inputPanel.openInput(callback);
        }
    };

    private ImageScrollListener scrollListener = new ImageScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Acts only on vertical movement. It reads the adapter position of the last attached
            // child, and when that is the last index or beyond, asks the model to load the next
            // page. Example: with 20 items and the last child at position 19, 19 >= 19 triggers
            // canLoadNext. The rid > 0 test skips position 0 and NO_POSITION (-1).
            if (dy != 0) {
                int count = recyclerView.getChildCount();
                if (count > 0) {
                    View lastChild = recyclerView.getChildAt(count - 1);
                    int rid = recyclerView.getChildAdapterPosition(lastChild);
                    if (rid > 0) {
                        int lastPosition = rid;
                        if (lastPosition >= recyclerView.getAdapter().getItemCount() - 1) {
                            commentListModel.canLoadNext();
                        }
                    }
                }
            }

        }
    };

    /**
     * Extends NoOpCallback so only the states handled here need overrides. done true starts the
     * loading view and done false ends it, as the branches show.
     */
    private PropertyBinder.BinderCallback loadCallback = new PropertyBinder.NoOpCallback() {

        @Override
        public void onHeadChanged(boolean done) {
            hideLoading();
            if (!done) {
                // 本次请求已经返回了
                setRefreshCompleted();
                // anyData is true when the head load did not succeed. If the model reports
                // isNotError, a first load shows the error page and later loads show a toast. If
                // it reports hasError, a first load goes to onErrorChanged(true), which can show
                // the empty page.
                boolean anyData = !commentListModel.headState.isSucceeded();
                boolean isFirstLoad = commentListModel.items.isEmpty();
                if (anyData) {
                    if (commentListModel.isNotError()) {
                        if (isFirstLoad) {
                            showError();
                        } else {
                            ToastHelper.showShort(getActivity(), AppResources2.StringResources.comment2_load_error);
                        }
                    } else if (commentListModel.hasError()) {
                        if (isFirstLoad) {
                            // 首次加载，显示空白页
                            onErrorChanged(true);
                        }
                    }
                }
            } else {
                // 本次请求开始
                showLoading();
            }
        }

        @Override
        public void onUpChanged(boolean done) {
            if (!done) {
                setRefreshCompleted();
                // After an upward load ends, the list jumps back to the top, and a toast appears
                // if that load did not succeed.
                recyclerView4.scrollToPosition(0);
                boolean anyData = !commentListModel.upState.isSucceeded();
                if (anyData) {
                    ToastHelper.showShort(getActivity(), AppResources2.StringResources.comment2_load_error);
                }
            }
        }

        @Override
        public void onDownChanged(boolean done) {
            if (!done) {
                setRefreshCompleted();
            }
        }

        @Override
        public void onFullChanged(boolean done) {
            hideLoading();
            if (!done) {
                setRefreshCompleted();
                boolean anyData = !commentListModel.fullState.isSucceeded();
                // Uses the model's isEmpty(), whereas onHeadChanged checks items.isEmpty().
                boolean isFirstLoad = commentListModel.isEmpty();
                if (anyData) {
                    if (commentListModel.isNotError()) {
                        if (isFirstLoad) {
                            showError();
                        } else {
                            ToastHelper.showShort(getActivity(), AppResources2.StringResources.comment2_load_error);
                        }
                    } else if (commentListModel.hasError()) {
                        if (isFirstLoad) {
                            // 首次加载，显示空白页
                            onErrorChanged(true);
                        }
                    }
                }
            } else {
                showLoading();
            }
        }

        @Override
        public void onErrorChanged(boolean error) {
            // On error with an empty model, shows the empty view with the "not exist" text. The
            // delegate is refreshed on every error whether or not the model is empty.
            if (error) {
                if (commentListModel.isEmpty()) {
                    showEmpty();
                    setEmptyText(AppResources2.StringResources.comment2_not_exist);
                }
                if (delegate != null) {
                    delegate.refresh();
                }
            }
        }
    };

    /**
     * onCreate throws if the arguments are missing, so routes must pass the bundle.
     */
    public static CommentListFragment3 newInstance(Bundle args) {
        CommentListFragment3 fragment = new CommentListFragment3();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments == null) {
            throw new IllegalArgumentException("comment dialog list: null arguments");
        }
        objectId = arguments.getLong("oid");
        commentId = arguments.getLong("commentId");
        commentType = arguments.getInt("type");
        int mode = arguments.getInt("followingType");
        int attachType = arguments.getInt("dynamicType");
        String desc = arguments.getString("upperDesc");
        long mid = arguments.getLong("upperId");
        syncFollowing = arguments.getBoolean("syncFollowing");
        // floatInput, withInput and isShowFloor default to true when absent, and isShowUpFlag to
        // false. Other missing keys read as 0, false or null.
        boolean showInput = arguments.getBoolean("floatInput", true);
        withInput = arguments.getBoolean("withInput", true);
        subType = arguments.getInt("subType");
        dialogId = arguments.getLong("dialogId");
        Bundle attach = arguments.getBundle("manuscript_info");
        String title = arguments.getString("title");
        if (!TextUtils.isEmpty(title)) {
            getActivity().setTitle(title);
        }
        boolean assistant = arguments.getBoolean("isAssistant");
        boolean floors = arguments.getBoolean("isShowFloor", true);
        boolean draft = arguments.getBoolean("isShowUpFlag", false);
        boolean enabled = arguments.getBoolean("isReadOnly");
        blocked = arguments.getBoolean("isBlocked");
        disableInput = arguments.getBoolean("disableInput", false);
        disableInputDesc = arguments.getString("disableInputDesc");
        // Copies each argument into the context through the setter used below. disableInput and
        // disableInputDesc are also kept in fields so that later toggles can update the context
        // the same way.
        commentContext = new CommentContext(objectId, commentType, subType);
        commentContext.setMode(mode);
        commentContext.setAttachType(attachType);
        commentContext.setReply(assistant);
        commentContext.setPinned(blocked);
        commentContext.setReplyable(floors);
        commentContext.setDraft(draft);
        commentContext.setDeletable(enabled);
        commentContext.setContent(desc);
        commentContext.setTop(syncFollowing);
        commentContext.setTimestamp(mid);
        // Set to true only when the signed-in account's mid equals the upperId argument.
        commentContext.setVip(BiliAccount.getInstance(getActivity()).getMid() == mid);
        commentContext.setEnabled(showInput);
        commentContext.setHot(disableInput);
        commentContext.setExtra(disableInputDesc);
        if (attach != null) {
            commentContext.setAttachment(new ShareContent(attach));
        }
        // Deferral starts on. setUserVisibleCompat then sets it to the visibility flag and flushes
        // when visible, and onDetach turns it off.
        commentContext.getConfig().setDeferred(true);
        commentListModel = new CommentDialogueViewModel(getActivity(), commentContext, dialogId, commentId);
        loadController = new PropertyBinder(commentListModel, loadCallback);

        // Without withInput, setEnabled(true) replaces the floatInput value given earlier.
        if (!withInput) {
            commentContext.setEnabled(true);
        }
        // Results go to the model and to this fragment through onCommentPosted. onResume here is
        // paired with onPause in onDestroy.
        commentPresenter = new CommentPoster(getActivity(), commentContext, commentId);
        commentPresenter.setResultListener(commentListModel);
        commentPresenter.setCallback(this);
        commentPresenter.onResume();

        // The second flag comes from isTop(), which was set from syncFollowing above.
        CommentInputConfig config = new CommentInputConfig(true, commentContext.isTop());
        inputPanel = new CommentInputManager(getActivity(), commentContext, config, commentPresenter);
        inputPanel.setFocusListener((v, hasFocus) -> {
            // 输入被禁用时，失去焦点后清空输入框
            if (!hasFocus && inputPanel != null && disableInput) {
                inputPanel.setText("");
            }
        });
    }

    @Override
    public void onContentReady(FrameLayout header, RecyclerView recyclerView, FrameLayout footer, @Nullable Bundle savedInstanceState) {
        // The model is subscribed before the base view setup runs. It is unsubscribed in
        // onDestroyView.
        commentListModel.subscribeAccount();
        super.onContentReady(header, recyclerView, footer, savedInstanceState);

        this.recyclerView4 = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setBackgroundResource(AppResources2.ColorResources.daynight_color_background_card);
        // Passing inputListener means item clicks in the list reach the handlers above.
        adapter = new CommentListAdapter(commentListModel, inputListener);
        LinearLayoutManager lm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // Half of 1dp in pixels, using integer division. Example: at density 3.0, 1dp is 3px and 3
        // / 2 = 1.
        int padding = DisplayUtils.dpToPx(recyclerView.getContext(), 1.0F) / 2;
        recyclerView.addItemDecoration(new DividerItemDecoration(AppResources2.ColorResources.daynight_color_divider_line_for_white, padding) {
            @Override
            protected boolean shouldDrawItem(RecyclerView.ViewHolder holder) {
                // A divider is drawn only for holders where the adapter's isNotLoadMore check
                // returns true.
                return adapter.isNotLoadMore(holder);
            }
        });
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);
        // Sign-in and sign-out events arrive in onChange until the unsubscribe in onDestroyView.
        BiliAccount.getInstance(getActivity()).subscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT);

    }

    @Override
    public void onDestroyView() {
        commentListModel.unsubscribeAccount();
        super.onDestroyView();
        BiliAccount.getInstance(getActivity()).unsubscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT);
    }

    @Override
    public void onChange(Topic topic) {
        if (topic == Topic.SIGN_IN || topic == Topic.SIGN_OUT) {
            // The refresh indicator starts here. If loadMore returns false it stops at once;
            // otherwise the load callbacks stop it through setRefreshCompleted.
            setRefreshStart();
            if (!commentListModel.loadMore()) {
                setRefreshCompleted();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding stops load callbacks from reaching a destroyed fragment. The input is
        // dismissed so the panel does not outlive the fragment.
        loadController.unbind();
        if (commentPresenter != null) {
            commentPresenter.onPause();
        }
        if (inputPanel != null) {
            inputPanel.dismissInput();
        }
    }

    @Override
    protected void setUserVisibleCompat(boolean visible) {
        super.setUserVisibleCompat(visible);
        // Both null checks cover calls that may arrive before onCreate has built the context.
        if (commentContext != null && commentContext.getConfig() != null) {
            commentContext.getConfig().setDeferred(visible);
            if (visible) {
                commentContext.getConfig().flush();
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

    private boolean scrollToComment(long rpid) {
        boolean done = false;
        // Scrolls only for a positive rpid, while the fragment is user-visible and the adapter
        // finds the id at position 0 or higher. The result reports whether it scrolled.
        if (rpid > 0 && getUserVisibleHint()) {
            int position = adapter.findPositionById(rpid);
            if (position >= 0) {
                recyclerView4.scrollToPosition(position);
                done = true;
            }
        }
        return done;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts once the activity exists, with the refresh indicator already
        // showing.
        setRefreshStart();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // If canLoadPrev returns true, loadDone is false and the callbacks finish the refresh.
        // Otherwise loadMore decides. Example: canLoadPrev false and loadMore false give loadDone
        // true, so the indicator stops at once.
        boolean loadNewest = commentListModel.canLoadPrev();
        boolean loadDone = loadNewest ? !loadNewest : !commentListModel.loadMore();
        if (loadDone) {
            setRefreshCompleted();
        }
    }

    @Override
    public void onPageHide() {
        // Reloads only while attached and after onContentReady has set the list.
        if (isAdded() && recyclerView4 != null) {
            setRefreshStart();
            if (!commentListModel.loadMore()) {
                setRefreshCompleted();
            }

        }
    }

    @Override
    public void onPageReset() {
        // Re-enables input in the field, the context and the arguments, so a recreated fragment
        // reads the same state back in onCreate.
        if (inputPanel != null) {
            inputPanel.clearInput();
        }
        disableInput = false;
        if (commentContext != null) {
            commentContext.setHot(false);
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.putBoolean("disableInput", false);
        }
    }

    @Override
    public void setPlaceholder(String text) {
        // The opposite of onPageReset: sets the hint and stores the disabled state and its text in
        // the field, the context and the arguments.
        if (inputPanel != null) {
            inputPanel.setHint(text);
        }
        disableInput = true;
        disableInputDesc = text;
        if (commentContext != null) {
            commentContext.setHot(true);
            commentContext.setExtra(text);
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.putBoolean("disableInput", true);
            arguments.putString("disableInputDesc", text);
        }
    }

    @Override
    protected CommentContext getCommentContext() {
        return commentContext;
    }

    @Override
    public void onCommentPosted(BiliComment comment, CommentPoster.PostRequest request) {
        // The input panel hears of the post first. Then the list scrolls to the new comment if the
        // adapter already holds it, and the delegate gets a new view model wrapping the posted
        // comment through onItemRemoved.
        if (inputPanel != null) {
            inputPanel.onCommentPosted(comment, request);
        }
        scrollToComment(comment.mRpId);
        if (delegate != null) {
            CommentItemViewModel model = new CommentItemViewModel(getActivity(),
                    commentListModel.getCommentContext(), commentListModel.getWatchDog(), comment);
            delegate.onItemRemoved(model);
        }
    }

    @Override
    public void addReply(BiliComment comment) {
        // The reply is added to the model before scrolling, so findPositionById can locate it.
        // Both steps are skipped while the model is null.
        super.addReply(comment);
        if (commentListModel != null) {
            commentListModel.addReply(comment);
            scrollToComment(comment.mRpId);
        }
    }

    /**
     * Opens this fragment inside a toolbar activity, passing the request extras as its arguments.
     * It does nothing without extras or a context, and returns null.
     */
    public static final class ActivityRouteHandler implements Action {
        @Override
        public Object act(RouteRequest2 request) {
            return route(request);
        }

        public Void route(RouteRequest2 request) {
            Bundle extras = request.extras;
            if (extras != null) {
                Context context = request.context;
                if (context != null) {
                        context.startActivity(StubSingleFragmentWithToolbarActivity.createIntent(context, CommentListFragment3.class,
                                extras));
                }
            }
            return null;
        }
    }

    /**
     * Returns a new instance built from the request extras, or null when there are none, since
     * onCreate would throw without arguments.
     */
    public static final class FragmentRouteHandler implements Action {
        @Override
        public Object act(RouteRequest2 request) {
            return route(request);
        }

        public Fragment route(RouteRequest2 request) {
            Bundle extras = request.extras;
            if (extras == null) {
                return null;
            }
            return CommentListFragment3.newInstance(extras);
        }
    }
}
