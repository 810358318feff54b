/*
 * Shows a paged comment list for one object described by the fragment arguments, with a reply
 * input attached to the content wrapper when withInput is set. onCreate copies the arguments into
 * a CommentContext, which the list view model, the CommentPoster and the CommentInputManager then
 * share. onContentReady wires the RecyclerView, the adapter, scroll-based paging and a callback on
 * the loading flag. Item clicks go through itemCallback, which points the poster at a root id and
 * installs a reply listener on the input; losing input focus undoes this. Posted comments and
 * added replies are merged into the list, with replies attached under their loaded root item. Two
 * route actions either start a host activity for this fragment or return a new instance of it.
 */
package com.bilibili.app.comm.comment2.comments.view;

import android.content.Context;
import android.content.Intent;
import android.databinding.Observable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.player.AppResources2;
import app.player.CommentCallbacks;
import app.player.CommentInputConfig;
import app.player.CommentInputManager;
import app.player.CommentPoster;
import app.player.CommentVisibilityPolicy;
import app.player.DisplayUtils;
import app.player.NoOpCommentFilter;
import app.player.ObservableUtils;
import app.player.ReplyInfoEyesReporter;
import app.player.ReplyMentionHelper;
import app.player.ToastHelper;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.attachment.ShareContent;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentListViewModel;
import com.bilibili.app.comm.comment2.comments.viewmodel.ItemCallback;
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

/**
 * Acts as the poster's result callback and as an account listener; it subscribes to sign-in and
 * sign-out in onContentReady and unsubscribes in onDestroyView.
 */
public class CommentListFragment6 extends BaseCommentFragment implements CommentPoster.PostCallback, AccountListener {
    private CommentAdapter adapter;
    /**
     * Handed to the adapter for row clicks. onCommentClick and onUserClick return true whether or
     * not the input opened. onReplyEntryClick and onDialogueClick return false without a delegate,
     * otherwise the delegate's onItemChanged or isExpanded result.
     */
    private CommentVisibilityPolicy itemCallback = new NoOpCommentFilter() {
        @Override
        public boolean onCommentClick(CommentItemViewModel commentItemViewModel) {
            // presenter is null-checked first because openReplyInput uses it without a check; the
            // input opens only when checkLogin passes, checkReadOnly returns false and an input
            // manager exists.
            if (CommentListFragment6.this.presenter != null && CommentListFragment6.this.presenter.checkLogin() && !CommentListFragment6.this.presenter.checkReadOnly() && CommentListFragment6.this.inputLayout != null) {
                openReplyInput(commentItemViewModel);
                ReplyInfoEyesReporter.reportCardClick("1");
            }
            return true;
        }

        @Override
        public boolean onReplyEntryClick(CommentItemViewModel commentItemViewModel) {
            return CommentListFragment6.this.delegate != null && CommentListFragment6.this.delegate.onItemChanged(commentItemViewModel);
        }

        @Override
        public boolean onUserClick(CommentItemViewModel commentItemViewModel) {
            // Same guard as onCommentClick, plus inputDisabled must be false; the mention is
            // inserted before openReplyInput installs its text listener.
            if (CommentListFragment6.this.presenter != null && CommentListFragment6.this.presenter.checkLogin() && !CommentListFragment6.this.presenter.checkReadOnly() && CommentListFragment6.this.inputLayout != null && !CommentListFragment6.this.inputDisabled) {
                ReplyMentionHelper.insertMention(commentItemViewModel, CommentListFragment6.this.inputLayout);
                openReplyInput(commentItemViewModel);
            }
            return true;
        }

        @Override
        public boolean onDialogueClick(CommentItemViewModel commentItemViewModel) {
            return CommentListFragment6.this.delegate != null && CommentListFragment6.this.delegate.isExpanded(commentItemViewModel);
        }

        // Uses the clicked item's rpId as the root id. The focus listener in onCreate reverses
        // each step here: setMuted(false), a null text listener and root id 0.
        private void openReplyInput(CommentItemViewModel item) {
            long root_id = item.state.rpId;
            CommentInputCallback listener = new CommentInputCallback(item.info.name.getValue(), root_id);
            CommentListFragment6.this.commentContext.setMuted(true);
            CommentListFragment6.this.presenter.setRootId(root_id);
            CommentListFragment6.this.inputLayout.setTextListener(listener);
            CommentListFragment6.this.inputLayout.setInputVisible(false);
        }
    };
    @Nullable
    private CommentInputManager inputLayout;
    /**
     * Starts from the disableInput argument, then setPlaceholder sets it and onPageReset clears
     * it; while set it blocks mention insertion and makes focus loss clear the input text.
     */
    private boolean inputDisabled;
    /**
     * The bundle must hold a positive oid or onCreate throws.
     */
    public static CommentListFragment6 newInstance(Bundle args) {
        CommentListFragment6 fragment = new CommentListFragment6();
        fragment.setArguments(args);
        return fragment;
    }
    private boolean withInput;
    private CommentContext commentContext;
    private boolean syncFollowing;
    private boolean isBlocked;
    private String disableInputDesc;
    @Nullable
    private CommentPoster presenter;
    private RecyclerView recyclerView;
    private CommentListViewModel viewModel;
    // Loads the next page once the last item scrolls into view.
    private ImageScrollListener scrollListener = new ImageScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Calls with no vertical movement, such as a horizontal-only scroll, are ignored.
            if (dy != 0) {
                int n = recyclerView.getChildCount();
                if (n <= 0) {
                    return;
                }
                int i = n - 1;
                View v = recyclerView.getChildAt(i);
                int pos = recyclerView.getChildAdapterPosition(v);
                // Paging starts only when the last attached child sits at the adapter's last
                // position and that position is above 0. With 20 items, a last child at 19 calls
                // loadMore and one at 18 returns. A list whose only row is at position 0 never
                // pages from here.
                if (pos <= 0 || pos < recyclerView.getAdapter().getItemCount() - 1) {
                    return;
                }
                CommentListFragment6.this.viewModel.loadMore();
            }
        }
    };
    private Observable.OnPropertyChangedCallback dataChangedCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable data, int id) {
            // The observed field is refreshState.loading, so true means a load is in progress and
            // false means one just ended.
            boolean busy = ObservableUtils.getBoolean(data);
            CommentListFragment6.this.hideLoading();
            if (!busy) {
                CommentListFragment6.this.setRefreshCompleted();
                boolean success = CommentListFragment6.this.viewModel.refreshState.isSucceeded();
                // hasOld is true when either the top items or the regular items hold anything.
                boolean hasOld = (CommentListFragment6.this.viewModel.topItems.isEmpty() && CommentListFragment6.this.viewModel.items.isEmpty()) ? false : true;
                // A failure with nothing loaded shows the empty view; with older items still
                // listed only a short toast appears, so they stay visible. Success shows neither.
                if (!success) {
                    if (!hasOld) {
                        CommentListFragment6.this.showEmpty();
                    } else {
                        ToastHelper.showShort(CommentListFragment6.this.getActivity(), AppResources2.StringResources.comment2_load_error);
                    }
                }
                // Input state is refreshed after every finished load, successful or not.
                CommentListFragment6.this.refreshInputState();
                return;
            }
            CommentListFragment6.this.showLoading();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing bundle and a non-positive oid both throw, so the fragment never runs without
        // an object id.
        if (bundle == null) {
            throw new IllegalArgumentException("comment list: null arguments.");
        }
        // Keys without an explicit default read as 0, false or null; floatInput, withInput,
        // isShowFloor and webIsFullScreen default to true instead.
        long oid = bundle.getLong("oid");
        int type = bundle.getInt("type");
        int note = bundle.getInt("subType");
        int callbacks = bundle.getInt("followingType");
        int type2 = bundle.getInt("dynamicType");
        String adData = bundle.getString("upperDesc");
        long mJumpUrl = bundle.getLong("upperId");
        this.syncFollowing = bundle.getBoolean("syncFollowing");
        boolean validator = bundle.getBoolean("floatInput", true);
        this.inputDisabled = bundle.getBoolean("disableInput", false);
        this.disableInputDesc = bundle.getString("disableInputDesc");
        this.withInput = bundle.getBoolean("withInput", true);
        boolean isAssistant = bundle.getBoolean("isAssistant");
        boolean isMuted = bundle.getBoolean("isShowFloor", true);
        boolean isTop = bundle.getBoolean("isShowUpFlag", false);
        boolean onInfoLoaded = bundle.getBoolean("isReadOnly");
        boolean shadowColor = bundle.getBoolean("webIsFullScreen", true);
        this.isBlocked = bundle.getBoolean("isBlocked");
        String title = bundle.getString("title");
        String action = bundle.getString("from");
        Bundle userInfo = bundle.getBundle("manuscript_info");
        if (oid <= 0) {
            throw new IllegalArgumentException("invalid comment context");
        }
        // All argument values go into the shared context before the view model, poster and input
        // manager are built, since each is constructed with it.
        this.commentContext = new CommentContext(oid, type, note);
        this.commentContext.setMode(callbacks);
        this.commentContext.setAttachType(type2);
        this.commentContext.setTop(this.syncFollowing);
        this.commentContext.setTimestamp(mJumpUrl);
        this.commentContext.setContent(adData);
        this.commentContext.setReply(isAssistant);
        this.commentContext.setPinned(this.isBlocked);
        this.commentContext.setReplyable(isMuted);
        this.commentContext.setLikeable(shadowColor);
        this.commentContext.setDraft(isTop);
        this.commentContext.setDeletable(onInfoLoaded);
        // True when the signed-in account's mid equals upperId (held in mJumpUrl); addReply reads
        // this through isVip to flag new replies on collapsed items.
        this.commentContext.setVip(BiliAccount.getInstance(getActivity()).getMid() == mJumpUrl);
        this.commentContext.setOffset(action);
        this.commentContext.setEnabled(validator);
        this.commentContext.setHot(this.inputDisabled);
        this.commentContext.setExtra(this.disableInputDesc);
        if (userInfo != null) {
            this.commentContext.setAttachment(new ShareContent(userInfo));
        }
        // Starts with setDeferred(true); setUserVisibleCompat later sets it to the visibility hint
        // and flushes when visible, and onDetach sets it to false.
        this.commentContext.getConfig().setDeferred(true);
        if (!TextUtils.isEmpty(title)) {
            getActivity().setTitle(title);
        }
        this.viewModel = new CommentListViewModel(getActivity(), this.commentContext);
        // Without an input, setEnabled is forced to true after the view model is built, overriding
        // the floatInput value set above.
        if (!this.withInput) {
            this.commentContext.setEnabled(true);
        }
        this.presenter = new CommentPoster(getActivity(), this.commentContext);
        this.presenter.setResultListener(this);
        this.presenter.setCallback(this);
        // onResume runs once here per fragment instance and is paired with onPause in onDestroy,
        // not with the fragment's own resume.
        this.presenter.onResume();
        // The second flag follows isTop, which was set from syncFollowing.
        CommentInputConfig config = new CommentInputConfig(true, this.commentContext.isTop());
        this.inputLayout = new CommentInputManager(getActivity(), this.commentContext, config, this.presenter);
        this.inputLayout.setFragment(this);
        // Losing focus ends reply mode started by openReplyInput; when input is disabled, any
        // typed text is also cleared.
        this.inputLayout.setFocusListener((v, hasFocus) -> {
            if (!hasFocus && this.inputLayout != null && this.presenter != null) {
                this.commentContext.setMuted(false);
                this.inputLayout.setTextListener(null);
                this.presenter.setRootId(0L);
                if (this.inputDisabled) {
                    this.inputLayout.setText("");
                }
            }
        });
    }

    @Override
    public void onContentReady(FrameLayout mContainer, RecyclerView recyclerView, FrameLayout contentWrapper, @Nullable Bundle savedInstanceState) {
        // Paired with viewModel.unsubscribeAccount in onDestroyView; both run before the superclass call.
        this.viewModel.subscribeAccount();
        super.onContentReady(mContainer, recyclerView, contentWrapper, savedInstanceState);
        // Kept for scrollToComment and for the null check in onPageHide.
        this.recyclerView = recyclerView;
        addInputView(contentWrapper);
        recyclerView.addOnScrollListener(this.scrollListener);
        recyclerView.setBackgroundResource(AppResources2.ColorResources.daynight_color_background_card);
        this.adapter = new CommentAdapter(this.viewModel, this.itemCallback);
        // Orientation 1 is vertical and false keeps the normal, non-reversed item order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), 1, false);
        // Divider thickness is half of one dp in pixels, rounded down by integer division: 3 px
        // per dp gives 1 px, while 1 px per dp gives 0.
        int px = DisplayUtils.dp2px(getContext(), 1.0f) / 2;
        recyclerView.addItemDecoration(new DividerItemDecoration(AppResources2.ColorResources.daynight_color_divider_line_for_white, px) {
            @Override
            protected boolean shouldDrawItem(RecyclerView.ViewHolder holder) {
                // Dividers are drawn only for holders the adapter reports as comment rows.
                return CommentListFragment6.this.adapter.isCommentHolder(holder);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this.adapter);
        // Loading changes drive dataChangedCallback until it is removed in onDestroyView.
        this.viewModel.refreshState.loading.addOnPropertyChangedCallback(this.dataChangedCallback);
        BiliAccount.getInstance(getActivity()).subscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT);
    }

    @Override
    public void onChange(Topic topic) {
        // Both sign-in and sign-out reload the list; as in onRefresh and onPageHide, a false
        // result from refresh() ends the refresh indicator immediately.
        if (topic == Topic.SIGN_IN || topic == Topic.SIGN_OUT) {
            setRefreshStart();
            if (!this.viewModel.refresh()) {
                setRefreshCompleted();
            }
        }
    }

    private void addInputView(ViewGroup contentWrapper) {
        // Attaches the input only when withInput is true and a manager exists; isBlocked
        // additionally shows the privacy hint.
        if (this.withInput && this.inputLayout != null) {
            this.inputLayout.attachTo(contentWrapper);
            if (this.isBlocked) {
                this.inputLayout.showUpperPrivacyHint();
            }
        }
    }

    @Override
    public void onCommentPosted(BiliComment comment, CommentPoster.PostRequest request) {
        if (this.inputLayout != null) {
            this.inputLayout.onCommentPosted(comment, request);
        }
        scrollToComment(comment);
        if (this.delegate != null) {
            CommentItemViewModel item = new CommentItemViewModel(getActivity(), this.commentContext, this.viewModel.getWatchDog(), comment);
            this.delegate.onItemRemoved(item);
        }
    }

    private void scrollToComment(BiliComment comment) {
        int position;
        // Scrolls only for a positive rpId, while the page is visible to the user, and when the
        // adapter finds the id; a negative position leaves the list where it is.
        if (comment.mRpId > 0 && getUserVisibleHint() && (position = this.adapter.findPositionById(comment.mRpId)) >= 0) {
            this.recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts once the host activity is created.
        setRefreshStart();
        onRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the input manager whenever one exists.
        if (this.inputLayout != null) {
            this.inputLayout.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void setUserVisibleCompat(boolean userVisibleHint) {
        super.setUserVisibleCompat(userVisibleHint);
        if (this.commentContext != null && this.commentContext.getConfig() != null) {
            // The deferred flag follows visibility, true when shown and false when hidden, and
            // pending config is flushed only on becoming visible.
            this.commentContext.getConfig().setDeferred(userVisibleHint);
            if (userVisibleHint) {
                this.commentContext.getConfig().flush();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (this.commentContext != null && this.commentContext.getConfig() != null) {
            // After detach the config is left with deferral off.
            this.commentContext.getConfig().setDeferred(false);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // When refresh() returns false, the indicator started by the base class or the caller is
        // closed here.
        if (!this.viewModel.refresh()) {
            setRefreshCompleted();
        }
    }

    @Override
    public void onPageHide() {
        // Runs only while the fragment is added and after onContentReady has stored the list.
        if (isAdded() && this.recyclerView != null) {
            setRefreshStart();
            if (!this.viewModel.refresh()) {
                setRefreshCompleted();
            }
        }
    }

    @Override
    public void onPageReset() {
        // Undoes setPlaceholder in the flag, the context and the saved arguments, so a fragment
        // rebuilt from its arguments also starts with input enabled.
        this.inputDisabled = false;
        if (this.commentContext != null) {
            this.commentContext.setHot(false);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putBoolean("disableInput", false);
        }
        refreshInputState();
    }

    @Override
    public void setPlaceholder(String text) {
        // The same disabled state and description are written to the field, the context and the
        // arguments, keeping onCreate's reading of disableInput and disableInputDesc in step.
        this.inputDisabled = true;
        this.disableInputDesc = text;
        if (this.commentContext != null) {
            this.commentContext.setHot(true);
            this.commentContext.setExtra(text);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putBoolean("disableInput", true);
            bundle.putString("disableInputDesc", text);
        }
        refreshInputState();
    }

    private void refreshInputState() {
        if (this.viewModel != null && this.inputLayout != null) {
            // Does nothing until both the view model and the input manager exist; the hint is
            // updated with both flags false.
            this.inputLayout.updateHintState(false, false);
        }
    }

    private CommentItemViewModel findItemById(long id) {
        int position;
        Object item;
        // Returns null before the adapter exists or when the id is not in the list.
        if (this.adapter == null || (position = this.adapter.findPositionById(id)) < 0) {
            return null;
        }
        item = this.adapter.getItem(position);
        // Only comment rows yield a view model; other rows and unknown ids give null.
        return item instanceof app.player.CommentItemViewModel ? ((app.player.CommentItemViewModel) item).getViewModel() : null;
    }

    @Override
    public void addReply(BiliComment comment) {
        // The base class runs first; a null comment or missing view model ends the work there.
        super.addReply(comment);
        if (this.viewModel != null && comment != null) {
            // A reply with mRootId > 0 goes under the loaded item whose id matches mRootId. If
            // that item is not in the adapter, the reply is dropped, not added at the top level.
            if (comment.mRootId > 0) {
                CommentItemViewModel item2 = findItemById(comment.mRootId);
                if (item2 != null) {
                    CommentItemViewModel item = new CommentItemViewModel(getActivity(), this.commentContext, this.viewModel.getWatchDog(), comment);
                    item.addListener(this.itemChangeCallback);
                    item2.replies.add(item);
                    // The root's count grows by one, e.g. 3 to 4; the reply listens to
                    // itemChangeCallback, so a later removal takes the count back down.
                    item2.state.replyCount.set(item2.state.replyCount.get() + 1);
                    // hasNewReply is set only in a VIP context and only while the root is
                    // collapsed.
                    if (this.commentContext.isVip() && !item2.info.expanded.get()) {
                        item2.state.hasNewReply.set(true);
                    }
                }
                return;
            }
            // A comment with mRootId of 0 or below is added as a top-level item and scrolled into
            // view.
            this.viewModel.addReply(comment);
            scrollToComment(comment);
        }
    }

    @Override
    protected void onDelegateChanged(CommentCallbacks delegate) {
        super.onDelegateChanged(delegate);
        if (this.viewModel != null) {
            // A new non-null delegate receives the current total at once; a null delegate gets
            // nothing.
            int total = this.viewModel.totalCount.get();
            if (delegate != null) {
                delegate.setCount(total);
            }
        }
    }

    @Override
    protected void onAttachmentChanged(ShareContent share) {
        super.onAttachmentChanged(share);
        if (this.commentContext != null) {
            this.commentContext.setAttachment(share);
        }
        // A full rebind lets visible rows pick up the attachment now stored in the context.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public CommentContext getCommentContext() {
        return this.commentContext;
    }

    /**
     * Attached to each reply added in addReply. onAdd calls removeReply and onRemove calls
     * updateReply as written; both paths locate the root by rootId.
     */
    private ItemCallback<CommentItemViewModel> itemChangeCallback = new ItemCallback<CommentItemViewModel>() {
        @Override
        public void onAdd(CommentItemViewModel item) {
            removeReply(item);
        }

        @Override
        public void onRemove(CommentItemViewModel item) {
            updateReply(item);
        }

        public void updateReply(CommentItemViewModel item) {
            // A reply whose isEnabled is false is taken out of its root; otherwise it is stored
            // again at its index.
            if (!item.state.isEnabled.get()) {
                removeFromParent(item);
            } else {
                replaceReply(item);
            }
        }

        public void removeReply(CommentItemViewModel item) {
            removeFromParent(item);
        }

        private void replaceReply(CommentItemViewModel item) {
            // The root is looked up by rootId, as addReply does when it inserts a reply.
            CommentItemViewModel root = CommentListFragment6.this.findItemById(item.state.rootId);
            if (root != null) {
                int index = root.replies.indexOf(item);
                // Only an item already in the root's replies is written back; an unknown item is
                // left out.
                if (index >= 0) {
                    root.replies.set(index, item);
                }
            }
        }

        private void removeFromParent(CommentItemViewModel item) {
            CommentItemViewModel root = CommentListFragment6.this.findItemById(item.state.rootId);
            // The count drops and the item is released only when the remove succeeded, so a
            // repeated callback for an item already gone changes nothing.
            if (root != null && root.replies.remove(item)) {
                root.state.replyCount.set(root.state.replyCount.get() - 1);
                item.release();
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Account unsubscription and callback removal run before super.onDestroyView, while the
        // listener removal runs after it.
        this.viewModel.unsubscribeAccount();
        this.viewModel.refreshState.loading.removeOnPropertyChangedCallback(this.dataChangedCallback);
        super.onDestroyView();
        BiliAccount.getInstance(getActivity()).unsubscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT);
        if (this.adapter != null) {
            // Reports the adapter's getLoadingCount once each time the view is destroyed.
            ReplyInfoEyesReporter.reportShow(this.adapter.getLoadingCount());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.inputLayout != null) {
            // Input is dismissed and the poster paused after the base class has run onDestroy.
            this.inputLayout.dismissInput();
        }
        if (this.presenter != null) {
            this.presenter.onPause();
        }
    }

    /**
     * Opens this fragment in a toolbar stub activity, passing the request extras as its arguments;
     * returns null in every case and does nothing when extras or context is null.
     */
    public static final class CommentActivityRouteHandler implements Action {
        @Override
        public Object act(RouteRequest2 requestBody) {
            return startCommentActivity(requestBody);
        }

        public Void startCommentActivity(RouteRequest2 requestBody) {
            Bundle args = requestBody.extras;
            if (args != null) {
                Context context = requestBody.context;
                if (context != null) {
                    context.startActivity(StubSingleFragmentWithToolbarActivity.createIntent(context, CommentListFragment6.class, args));
                    return null;
                }
                return null;
            }
            return null;
        }
    }

    /**
     * Returns a new instance built from the extras, or null when there are none; oid is checked
     * later, in onCreate.
     */
    public static final class CommentFragmentRouteHandler implements Action {
        @Override
        public Object act(RouteRequest2 requestBody) {
            return createFragment(requestBody);
        }

        public Fragment createFragment(RouteRequest2 requestBody) {
            if (requestBody.extras == null) {
                return null;
            }
            return CommentListFragment6.newInstance(requestBody.extras);
        }
    }
}
