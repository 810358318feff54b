/*
 * Runs a comment list screen whose behaviour is set by the fragment's argument bundle. onCreate
 * copies that bundle into a CommentContext and then builds, through subclass factories, the view
 * model, poster and input helpers. An ActionGroupBinder relays the view model's load-state changes
 * to loadCallback, which drives the refresh indicator, the loading, error and empty views and
 * toasts. onContentReady wires the RecyclerView and subscribes to sign-in and sign-out, and both
 * of those restart the first load. The input-disabled state is kept in step across three places:
 * the inputDisabled field, commentContext (setHot and setExtra) and the argument bundle.
 */
package com.bilibili.app.comm.comment2.comments.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import app.player.AppResources2;
import app.player.CommentInputManager;
import app.player.CommentPoster;
import app.player.DisplayUtils;
import app.player.ToastHelper;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.attachment.ShareContent;
import com.bilibili.app.comm.comment2.comments.viewmodel.ActionGroupBinder;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.TopListViewModel;
import com.bilibili.app.comm.comment2.model.BiliComment;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;
import com.bilibili.lib.image.ImageScrollListener;
import tv.danmaku.bili.widget.recycler.DividerItemDecoration;

public abstract class BaseCommentListFragment
        extends BaseCommentFragment
        implements CommentPoster.PostCallback, AccountListener {
    /**
     * Filled from the arguments in onCreate and handed out through getCommentContext, so it is
     * null until onCreate has run.
     */
    protected CommentContext commentContext;
    protected TopListViewModel viewModel;
    /**
     * Ties viewModel to loadCallback for the fragment's whole life and is released in onDestroy.
     */
    protected ActionGroupBinder loadController;
    protected CommentAdapter2 adapter;
    protected RecyclerView recyclerView2;
    /**
     * Also written to commentContext.setHot and to the "disableInput" argument, so a fragment
     * recreated from its arguments starts with the same value.
     */
    protected boolean inputDisabled;
    @Nullable
    protected CommentPoster commentHelper;
    @Nullable
    protected CommentInputManager inputHelper;
    private long oid;
    private int type;
    private int subType;
    private boolean withInput;
    private boolean syncFollowing;
    private boolean isBlocked;
    private String disableInputDesc;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments == null) {
            // Every setting below comes from this bundle, so the fragment refuses to start without
            // one.
            throw new IllegalArgumentException("comment fold list: null arguments");
        }
        // The hook gets the raw bundle before this class reads any key, so fields such as oid
        // still hold their defaults while a subclass override runs.
        onArgumentsParsed(arguments);

        oid = arguments.getLong("oid");
        type = arguments.getInt("type");
        int mode = arguments.getInt("followingType");
        int attachType = arguments.getInt("dynamicType");

        String upperDesc = arguments.getString("upperDesc");
        long upperId = arguments.getLong("upperId");
        syncFollowing = arguments.getBoolean("syncFollowing");

        // Absent keys fall back to these defaults: floatInput, withInput, isShowFloor and
        // webIsFullScreen default to true, and isShowUpFlag defaults to false.
        boolean canInput = arguments.getBoolean("floatInput", true);
        withInput = arguments.getBoolean("withInput", true);
        subType = arguments.getInt("subType");
        Bundle info = arguments.getBundle("manuscript_info");

        String title = arguments.getString("title");
        // The activity title changes only when a non-empty title was passed, so a null or "" title
        // leaves it as it is.
        if (!TextUtils.isEmpty(title)) {
            getActivity().setTitle(title);
        }
        boolean canLeaveMessage = arguments.getBoolean("isAssistant");
        boolean canFloor = arguments.getBoolean("isShowFloor", true);
        boolean allowDelete = arguments.getBoolean("isReadOnly");
        boolean canUpLike = arguments.getBoolean("isShowUpFlag", false);
        boolean canLike = arguments.getBoolean("webIsFullScreen", true);
        isBlocked = arguments.getBoolean("isBlocked");
        inputDisabled = arguments.getBoolean("disableInput");
        disableInputDesc = arguments.getString("disableInputDesc");

        commentContext = new CommentContext(oid, type, subType);
        commentContext.setMode(mode);
        commentContext.setAttachType(attachType);
        commentContext.setReply(canLeaveMessage);
        commentContext.setPinned(isBlocked);
        commentContext.setReplyable(canFloor);
        commentContext.setDraft(canUpLike);
        commentContext.setDeletable(allowDelete);
        commentContext.setLikeable(canLike);
        commentContext.setContent(upperDesc);
        commentContext.setTop(syncFollowing);
        commentContext.setTimestamp(upperId);
        // True only when the signed-in account's mid equals the upperId argument.
        commentContext.setVip(BiliAccount.getInstance(getActivity()).getMid() == upperId);
        commentContext.setEnabled(canInput);
        commentContext.setHot(inputDisabled);
        commentContext.setExtra(disableInputDesc);

        // No attachment is set when the manuscript_info bundle is missing.
        if (info != null) {
            commentContext.setAttachment(new ShareContent(info));
        }

        // commentContext is fully configured before this factory runs, so a subclass can read it
        // while building the view model.
        viewModel = createViewModel();
        loadController = new ActionGroupBinder(viewModel, loadCallback);

        // This overrides the floatInput value set above. For example, with floatInput=false and
        // withInput=false, commentContext ends up enabled.
        if (!withInput) {
            commentContext.setEnabled(true);
        }
        // Both helpers are built last, after viewModel and loadController already exist.
        commentHelper = createCommentHelper();
        inputHelper = createInputHelper();
    }

    public void onArgumentsParsed(@NonNull Bundle arguments) {
        //do nothing
    }

    @Override
    public void onContentReady(
            FrameLayout topContainer,
            RecyclerView list,
            FrameLayout bottomContainer,
            @Nullable Bundle savedInstanceState) {
        // Paired with unsubscribeAccount in onDestroyView, so each created view holds exactly one
        // account subscription on the view model.
        viewModel.subscribeAccount();
        super.onContentReady(topContainer, list, bottomContainer, savedInstanceState);
        recyclerView2 = list;
        // The adapter is made here rather than in onCreate, and the divider callback below reads
        // this field when it draws.
        adapter = createAdapter();
        list.addOnScrollListener(scrollListener);
        list.setBackgroundResource(AppResources2.ColorResources.daynight_color_background_card);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,
                false);
        // Half of one dp in pixels, using integer division: if dipToPx returns 3, the line is 1 px
        // thick.
        int height = DisplayUtils.dipToPx(list.getContext(), 1f) / 2;

        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(
                        AppResources2.ColorResources.daynight_color_divider_line_for_white,
                        height) {
                    @Override
                    protected boolean shouldDrawItem(RecyclerView.ViewHolder holder) {
                        // A divider is drawn only under holders the adapter reports as selectable.
                        return adapter.isSelectable(holder);
                    }
                };
        list.addItemDecoration(dividerItemDecoration);

        list.setLayoutManager(llm);
        list.setAdapter(adapter);

        // Subscribed here and removed in onDestroyView, so a re-created view subscribes again.
        BiliAccount.getInstance(getActivity()).subscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT);
    }

    @Override
    public void onChange(Topic topic) {
        // A sign-in or sign-out reloads the list from its first page. If loadFirst reports false,
        // the indicator started just before is closed at once.
        if (topic == Topic.SIGN_IN || topic == Topic.SIGN_OUT) {
            setRefreshStart();
            if (!viewModel.loadFirst()) {
                setRefreshCompleted();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The view-model subscription is dropped before super tears the view down, and the account
        // listener is removed last.
        viewModel.unsubscribeAccount();
        super.onDestroyView();
        BiliAccount.getInstance(getActivity()).unsubscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding stops loadCallback from reacting to later view-model changes. Any open input
        // is dismissed as the fragment goes away.
        loadController.unbind();
        if (commentHelper != null) {
            commentHelper.onPause();
        }
        if (inputHelper != null) {
            inputHelper.dismissInput();
        }
    }

    /**
     * Asks for the next page once the last attached child is the adapter's final item.
     */
    private ImageScrollListener scrollListener = new ImageScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Calls with dy == 0, such as those RecyclerView makes after a layout pass with no
            // user scroll, never trigger paging.
            if (dy == 0) {
                return;
            }
            int childCount = recyclerView.getChildCount();
            if (childCount > 0) {
                int lastPosition = childCount - 1;
                View child = recyclerView.getChildAt(lastPosition);
                int adapterPosition = recyclerView.getChildAdapterPosition(child);

                // With 20 items and the last child at adapter position 19, 19 >= 19 calls
                // canLoadNext. Position 0 and NO_POSITION (-1) are excluded, so a one-item list
                // never pages from here.
                if (adapterPosition > 0 && adapterPosition >= recyclerView.getAdapter().getItemCount() - 1) {
                    viewModel.canLoadNext();
                }
            }
        }
    };

    /**
     * Scrolls to the row holding the given reply id and returns true only if it did. It does
     * nothing for ids <= 0, when the fragment is not user-visible, or when the adapter returns a
     * negative position.
     */
    private boolean scrollToId(long id) {
        boolean scroll = false;
        if (id > 0 && getUserVisibleHint()) {
            int position = adapter.findPositionById(id);
            if (position >= 0) {
                recyclerView2.scrollToPosition(position);
                scroll = true;
            }
        }
        return scroll;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here, with the refresh indicator shown before onRefresh runs.
        setRefreshStart();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        boolean refreshing = viewModel.canLoadPrevious();
        // When refreshing this is always false, so it amounts to !refreshing && !loadFirst(). The
        // indicator completes only when no refresh runs and nothing more can load.
        if (refreshing ? !refreshing : !viewModel.loadFirst()) {
            setRefreshCompleted();
        }
    }

    @Override
    public void onPageHide() {
        // Returns early if the fragment is detached or onContentReady has not yet set
        // recyclerView2.
        if (!isAdded() || recyclerView2 == null) {
            return;
        }
        // Same reload pattern as onChange: the indicator is closed at once when loadFirst reports
        // false.
        setRefreshStart();
        if (!viewModel.loadFirst()) {
            setRefreshCompleted();
        }
    }

    @Override
    public void onPageReset() {
        if (inputHelper != null) {
            inputHelper.clearInput();
        }
        // Re-enables input and writes that back to commentContext and the arguments, undoing
        // setPlaceholder.
        inputDisabled = false;
        if (commentContext != null) {
            commentContext.setHot(inputDisabled);
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.putBoolean("disableInput", inputDisabled);
        }
    }

    @Override
    public void setPlaceholder(String placeholder) {
        if (inputHelper != null) {
            inputHelper.setHint(placeholder);
        }
        // One placeholder string serves as the input hint and as the disable description. Setting
        // it always marks input as disabled.
        inputDisabled = true;
        disableInputDesc = placeholder;
        if (commentContext != null) {
            commentContext.setHot(inputDisabled);
            commentContext.setExtra(disableInputDesc);
        }
        // Stored in the arguments so that onCreate restores the disabled state and its text if the
        // fragment is recreated.
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.putBoolean("disableInput", inputDisabled);
            arguments.putString("disableInputDesc", disableInputDesc);
        }
    }

    /**
     * Called once from onCreate. createAdapter is called from onContentReady instead, once per
     * created view.
     */
    @NonNull
    public abstract CommentPoster createCommentHelper();

    @NonNull
    public abstract TopListViewModel createViewModel();

    @NonNull
    public abstract CommentAdapter2 createAdapter();

    @NonNull
    public abstract CommentInputManager createInputHelper();

    @Override
    protected CommentContext getCommentContext() {
        return commentContext;
    }

    @Override
    public void onCommentPosted(BiliComment comment,
            CommentPoster.PostRequest request) {
        // The input helper handles the post first. Then the list jumps to the new comment's rpId,
        // which has no effect if that row is not in the adapter yet.
        if (inputHelper != null) {
            inputHelper.onCommentPosted(comment, request);
        }
        scrollToId(comment.mRpId);
        // The delegate receives a fresh CommentItemViewModel that wraps the posted comment with
        // the view model's context and watch dog.
        if (delegate != null) {
            delegate.onItemRemoved(new CommentItemViewModel(getActivity(),
                    viewModel.getCommentContext(), viewModel.getWatchDog(), comment));
        }
    }

    @Override
    public void addReply(BiliComment reply) {
        super.addReply(reply);
    }

    /**
     * Receives the view model's load-state changes through loadController and turns them into view
     * changes on this fragment.
     */
    private ActionGroupBinder.ActionGroupListener loadCallback = new ActionGroupBinder
            .ActionGroupListenerAdapter() {

        @Override
        public void setTopped(boolean isNotEmpty) {
            // Acts only on true: it shows the "comment does not exist" empty view when the view
            // model asks for it, and then asks the delegate to refresh.
            if (isNotEmpty) {
                if (viewModel.isEmptyShown()) {
                    showEmpty();
                    setEmptyText(AppResources2.StringResources.comment2_not_exist);
                }
                if (delegate != null) {
                    delegate.refresh();
                }
            }
        }

        @Override
        public void setLiked(boolean isLiked) {
            // true shows the loading view. false closes refresh and, only when refreshState did
            // not succeed, picks a result: on an error with no items it shows the error view; on
            // an error with items it shows a toast and keeps the list; with no error and no items
            // it calls setTopped(true).
            hideLoading();
            if (isLiked) {
                showLoading();
            } else {
                setRefreshCompleted();

                boolean empty = !viewModel.refreshState.isSucceeded();
                boolean missing = viewModel.items.isEmpty();
                if (empty) {
                    if (viewModel.isError()) {
                        if (missing) {
                            showError();
                        } else {
                            ToastHelper.showShort(getActivity(), AppResources2.StringResources.comment2_load_error);
                        }
                    } else if (viewModel.isNotError()) {
                        if (missing) {
                            setTopped(true);
                        }
                    }
                }
            }
        }

        @Override
        public void setDisliked(boolean isDisliked) {
            // Only the false value does anything. true leaves the view unchanged.
            if (!isDisliked) {
                setRefreshCompleted();
                // After this load ends the list returns to the top, with a toast when topState.isSucceeded()
                // is false.
                recyclerView2.scrollToPosition(0);
                if (!viewModel.topState.isSucceeded()) {
                    ToastHelper.showShort(getActivity(), AppResources2.StringResources.comment2_load_error);
                }

            }
        }

        @Override
        public void setFollowed(boolean isFollowed) {
            // true shows the loading view. false closes the refresh and chooses among the error
            // view, a toast and setTopped(true).
            hideLoading();
            if (isFollowed) {
                showLoading();
            } else {
                setRefreshCompleted();

                // Same flow as setLiked, but it tests upperState and viewModel.isEmptyShown() in place
                // of refreshState and items.isEmpty().
                boolean empty = !viewModel.upperState.isSucceeded();
                boolean missing = viewModel.isEmptyShown();
                if (empty) {
                    if (viewModel.isError()) {
                        if (missing) {
                            showError();
                        } else {
                            ToastHelper.showShort(getActivity(), AppResources2.StringResources.comment2_load_error);
                        }
                    } else if (viewModel.isNotError()) {
                        if (missing) {
                            setTopped(true);
                        }
                    }
                }
            }
        }

        @Override
        public void setFavorited(boolean isFavorited) {
            // Only false acts, and it just closes the refresh indicator.
            if (!isFavorited) {
                setRefreshCompleted();
            }
        }
    };
}
