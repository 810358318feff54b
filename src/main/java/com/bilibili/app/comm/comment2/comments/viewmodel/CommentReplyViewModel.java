/*
 * Fetches one root comment and its replies page by page through CommentApi, turning each
 * BiliComment into a CommentItemViewModel held in the observable rootItems and replyItems lists.
 * loadRoot, loadByRpId and the canLoad guards all go through loadReplies. It picks one of four
 * LoadState objects from the cursor arguments and lets only one request run at a time through
 * isRequesting. Its callback merges the page, stores the prev/next cursors and hasMore flags, and
 * copies page flags into the shared CommentContext. An item listener keeps both lists and
 * replyCount in step, and a CommentEventBus listener, registered only between subscribeAccount and
 * unsubscribeAccount, pushes follow changes into every item.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel;

import android.content.Context;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.databinding.ObservableList;
import android.support.annotation.Nullable;

import app.player.CommentPostListener;
import app.player.GuardedMapper;
import app.player.RouteDispatcher;

import com.bilibili.api.BiliApiException;
import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.model.BiliComment;
import com.bilibili.app.comm.comment2.model.BiliCommentCursor;
import com.bilibili.app.comm.comment2.model.BiliCommentDetail;
import com.bilibili.app.comm.comment2.model.BiliCommentFolder;
import com.bilibili.app.comm.comment2.model.BiliCommentUpper;
import com.bilibili.app.comm.comment2.model.CommentApi;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CommentReplyViewModel extends AccountAwareViewModel implements CommentPostListener {

    /**
     * Cursors come from the last response that carried one; values of 0 or below are passed on as
     * 0 by getNextCursor and getPrevCursor.
     */
    private int nextCursor;
    private int prevCursor;
    /**
     * When true, the root item is added even if the page does not report its beginning as reached.
     */
    private boolean alwaysShowRoot;
    /**
     * Sent with every request and replaced by the root id of each successful page, but only while
     * a listener is set.
     */
    private long rootRpId;
    private int sortMode;
    /**
     * Set when a request starts and cleared by finish or finishWithError; while it is true,
     * loadReplies returns false and sends nothing.
     */
    private boolean isRequesting;
    private RpIdListener listener;

    public final PrimaryFoldedViewModel primaryFolded;
    public final ManuscriptViewModel secondaryFolded;
    /**
     * One LoadState per kind of request; upState and downState also carry the hasMore flag that
     * the canLoadPrevious and canLoadNext guards read.
     */
    public final LoadState rootReplies = new LoadState();
    public final LoadState upState = new LoadState();
    public final LoadState downState = new LoadState();
    public final LoadState idleState = new LoadState();
    public final ObservableBoolean networkError = new ObservableBoolean();
    public final ObservableBoolean contentHidden = new ObservableBoolean();
    public final ObservableBoolean hasPrevious = new ObservableBoolean();
    public final ObservableBoolean isBeginReached = new ObservableBoolean();
    public final ObservableBoolean isEndReached = new ObservableBoolean();
    public final ObservableBoolean isLoading = new ObservableBoolean();
    /**
     * Starts true so the view shows empty until updateEmpty runs after the first page or reply
     * change.
     */
    public final ObservableBoolean empty = new ObservableBoolean(true);
    public final ObservableList<CommentItemViewModel> rootItems = new ObservableArrayList<>();
    public final ObservableList<CommentItemViewModel> replyItems = new ObservableArrayList<>();
    public final ObservableInt replyCount = new ObservableInt();
    /**
     * Each lambda ignores its input; the previous and next guards short-circuit to false with no
     * request when their LoadState has no more pages, otherwise the result says whether a request
     * was sent.
     */
    public final GuardedMapper<Void, Boolean> canLoadRoot = new GuardedMapper<>(ignored -> loadRoot());
    public final GuardedMapper<Void, Boolean> canLoadPrevious = new GuardedMapper<>(
            ignored -> upState.isHasMore() && loadPreviousPage(getPrevCursor()));
    public final GuardedMapper<Void, Boolean> canLoadNext = new GuardedMapper<>(
            ignored -> downState.isHasMore() && loadNextPage(getNextCursor()));

    /**
     * Registered on every item this model creates; it edits both lists because an item may sit in
     * either.
     */
    private ItemCallback<CommentItemViewModel> itemListener = new ItemCallback() {
        @Override
        public void onAdd(Object obj) {
            removeItem((CommentItemViewModel) obj);
        }

        @Override
        public void onRemove(Object obj) {
            addItem((CommentItemViewModel) obj);
        }

        // indexOf uses equals, so the item is stored at the position of an equal entry, and the
        // observable list notifies bound views; a list without it is left as is.
        public void addItem(CommentItemViewModel item) {
            replaceIn(item, rootItems);
            replaceIn(item, replyItems);
        }

        // The item is released only if a list actually held it, but replyCount drops by one on
        // every call, even when neither list contained the item.
        public void removeItem(CommentItemViewModel item) {
            removeFrom(item, rootItems);
            removeFrom(item, replyItems);
            replyCount.set(replyCount.get() - 1);
            updateEmpty();
        }

        private void replaceIn(CommentItemViewModel item, List<CommentItemViewModel> items) {
            int index = items.indexOf(item);
            if (index >= 0) {
                items.set(index, item);
            }
        }

        private void removeFrom(CommentItemViewModel item, List<CommentItemViewModel> items) {
            if (items.remove(item)) {
                item.release();
            }
        }
    };

    /**
     * For each follow change, the default handling runs first and then every root and reply item
     * is updated.
     */
    private CommentEventBus.EventListener eventListener = new CommentEventBus.DefaultEventListener() {
        @Override
        protected void onFollowChanged(FollowViewModel follow) {
            super.onFollowChanged(follow);
            dispatchEvent(rootItems, follow);
            dispatchEvent(replyItems, follow);
        }
    };

    /**
     * primaryFolded is given rootRpId as its primary id, and both folded view models share this
     * model's watchDog, so they stop together with it.
     */
    public CommentReplyViewModel(Context context, CommentContext commentContext,
                                 long rootRpId, int sortMode, RouteDispatcher routeDispatcher,
                                 boolean alwaysShowRoot) {
        super(context, commentContext);
        this.rootRpId = rootRpId;
        this.sortMode = sortMode;
        this.alwaysShowRoot = alwaysShowRoot;
        this.primaryFolded = new PrimaryFoldedViewModel(this.context, this.commentContext, watchDog, PrimaryFoldedViewModel.FoldType.REPLY);
        this.secondaryFolded = new ManuscriptViewModel(this.context, this.commentContext, watchDog,
                this.commentContext.getReplyTo(), this.commentContext.getSourceName(), routeDispatcher);
        this.primaryFolded.setPrimaryId(this.rootRpId);
    }

    /**
     * Must be paired with unsubscribeAccount, or the event bus keeps a reference to eventListener
     * for this context.
     */
    @Override
    public void subscribeAccount() {
        super.subscribeAccount();
        CommentEventBus.getInstance().addListener(getCommentContext(), eventListener);
    }

    @Override
    public void unsubscribeAccount() {
        super.unsubscribeAccount();
        CommentEventBus.getInstance().removeListener(getCommentContext(), eventListener);
    }

    /**
     * Both cursors at 0 select the full-reload path, which clears both lists and rebuilds them
     * from the first page.
     */
    public boolean loadRoot() {
        return loadPages(0, 0);
    }

    /**
     * An rpId above 0 loads the page around that reply and uses idleState; with 0 or less, this
     * behaves like loadRoot.
     */
    public boolean loadByRpId(long rpId) {
        return loadReplies(0, 0, rpId);
    }

    /**
     * A guard result of null or false counts as false.
     */
    public boolean canLoadNext() {
        return Boolean.TRUE.equals(canLoadNext.apply(null));
    }

    public boolean canLoadPrevious() {
        return Boolean.TRUE.equals(canLoadPrevious.apply(null));
    }

    private boolean loadNextPage(final int nextCursor) {
        return loadPages(nextCursor, 0);
    }

    private boolean loadPreviousPage(final int prevCursor) {
        return loadPages(0, prevCursor);
    }

    private boolean loadPages(int nextCursor, int prevCursor) {
        return loadReplies(nextCursor, prevCursor, 0);
    }

    /**
     * Returns true once the request is sent, not when it succeeds; the outcome arrives later in
     * the callback.
     */
    private boolean loadReplies(int nextCursor, int prevCursor, long rpId) {
        if (isRequesting) {
            return false;
        } else {
            isRequesting = true;
        }

        // Worked cases: (0,0,0) is floor, (0,5,0) is prev, (7,0,0) is next; (7,5,0) or any rpId
        // above 0 matches none of them and falls to idleState.
        final boolean byRpId = rpId > 0L;
        final boolean scrollToFloor = !byRpId && nextCursor <= 0 && prevCursor <= 0;
        final boolean scrollToPrev = !byRpId && nextCursor <= 0 && prevCursor > 0;
        final boolean scrollToNext = !byRpId && nextCursor > 0 && prevCursor <= 0;

        final LoadState loadState;
        if (scrollToFloor) {
            loadState = rootReplies;
        } else if (scrollToPrev) {
            loadState = upState;
        } else if (scrollToNext) {
            loadState = downState;
        } else {
            loadState = idleState;
        }

        loadState.startLoading();

        final boolean finalScrollToFloor = scrollToFloor;
        final boolean finalByRpId = byRpId;
        final boolean finalScrollToPrev = scrollToPrev;
        final boolean finalScrollToNext = scrollToNext;
        final LoadState finalLoadState = loadState;
        CommentApi.fetchCommentDetailPage(context, commentContext, rootRpId, sortMode,
                rpId, nextCursor, prevCursor, new ApiCallback<BiliCommentDetail>() {

                    @Override
                    public void onDataSuccess(@Nullable BiliCommentDetail detail) {
                        // A null detail or root still goes through finish, so the load state and
                        // request flag are reset, but no list changes.
                        if (detail == null || detail.root == null) {
                            finish();
                            return;
                        }

                        // isLoading stays true until the merge below ends.
                        isLoading.set(true);
                        BiliCommentCursor cursor = detail.cursor;
                        BiliCommentUpper upper = detail.upper;
                        // upper.mid is stored in the context, and the vip flag is set only when it
                        // equals the signed-in account's mid.
                        if (upper != null) {
                            commentContext.setTimestamp(upper.mid);
                            commentContext.setVip(BiliAccount.getInstance(context).getMid() == upper.mid);
                        }
                        BiliCommentFolder folder = detail.root.mFolder;
                        if (folder != null) {
                            commentContext.setShowTitle(folder.hasFolded);
                        }

                        commentContext.setPinned(detail.isInBlackList());
                        commentContext.setReply(detail.isAssistant());
                        commentContext.setDraft(detail.isShowUpFlag());
                        // The replies are taken off detail.root before the root item is built
                        // below, so that root model is created without them.
                        List<BiliComment> replies = detail.root.mReply;
                        detail.root.mReply = null;
                        boolean replyEmpty = replies == null || replies.isEmpty();
                        boolean beginReached = cursor != null && detail.cursor.isBegin;
                        boolean endReached = cursor != null && detail.cursor.isEnd;
                        // Example: a page with no replies, or with isBegin or isEnd set, counts as
                        // a limit.
                        boolean reachedLimit = replyEmpty || beginReached || endReached;
                        // hasPrevious is set true only for rpId loads not at a limit; prev and
                        // next loads not at a limit leave it unchanged; a floor load or any limit
                        // clears it.
                        if (!reachedLimit && !finalScrollToFloor) {
                            if (finalByRpId) {
                                hasPrevious.set(true);
                            }
                        } else {
                            hasPrevious.set(false);
                        }
                        // Listeners are detached before clearing so discarded items no longer call
                        // into itemListener; emptying rootItems lets the root item be rebuilt
                        // below.
                        if (finalScrollToFloor || finalByRpId) {
                            commentContext.setReplyable(detail.isShowFloor());
                            commentContext.setShareable(detail.isShowTopic());
                            commentContext.setDeletable(detail.isReadOnly());
                            detachAll(rootItems);
                            rootItems.clear();
                            detachAll(replyItems);
                            replyItems.clear();
                            replyItems.addAll(createItems(replies, false));
                            // A response without a cursor keeps the stored cursors.
                            CommentReplyViewModel.this.prevCursor = cursor == null ? CommentReplyViewModel.this.prevCursor : cursor.prev;
                            CommentReplyViewModel.this.nextCursor = cursor == null ? CommentReplyViewModel.this.nextCursor : cursor.next;
                        } else {
                            if (finalScrollToPrev) {
                                CommentReplyViewModel.this.prevCursor = cursor == null ? CommentReplyViewModel.this.prevCursor : cursor.prev;
                                // Earlier pages go to the front of replyItems and later pages are
                                // appended, keeping the list in server order.
                                replyItems.addAll(0, createItems(replies, false));
                            } else if (finalScrollToNext) {
                                CommentReplyViewModel.this.nextCursor = cursor == null ? CommentReplyViewModel.this.nextCursor : cursor.next;
                                replyItems.addAll(createItems(replies, false));
                            }
                        }
                        if (finalScrollToFloor) {
                            // A floor load always starts at the first reply, so the beginning
                            // counts as reached.
                            isBeginReached.set(true);
                            isEndReached.set(reachedLimit && endReached);
                            primaryFolded.updateFolder(detail.root.mFolder, endReached);
                        }
                        if (finalScrollToPrev || finalByRpId) {
                            isBeginReached.set(reachedLimit && beginReached);
                            primaryFolded.updateFolder(detail.root.mFolder, endReached);
                        }
                        // Between this branch and its else, every successful page passes its
                        // folder and endReached to primaryFolded.
                        if (finalScrollToNext) {
                            isEndReached.set(reachedLimit && endReached);
                            primaryFolded.updateFolder(detail.root.mFolder, endReached);
                        } else {
                            primaryFolded.updateFolder(detail.root.mFolder, endReached);
                        }

                        // 更新 rootRpId
                        if (detail.root != null && listener != null) {
                            // detail.root is already known to be non-null here, since a null root
                            // returned earlier.
                            rootRpId = detail.root.mRpId;
                            listener.onRpIdChanged(rootRpId);
                        }
                        if (rootItems.isEmpty() && (isBeginReached.get() || alwaysShowRoot)
                                && detail.root != null) { // 只在第一次时才加载rootItem
                            // The root item is built only while rootItems is empty. Example: an
                            // rpId load mid-thread with alwaysShowRoot false leaves it out, and a
                            // later prev page that reaches the beginning adds it.
                            CommentItemViewModel item = new CommentItemViewModel(context,
                                    commentContext, watchDog, detail.root);
                            attachListener(item);
                            rootItems.add(item);
                        }
                        // The server's total replaces any count built up by addReply or
                        // removeItem.
                        replyCount.set(detail.root.mReplyCount);
                        updateEmpty();
                        isLoading.set(false);
                        if (finalScrollToFloor){
                            // A floor load has nothing above it, so upState is closed, and
                            // downState stays open unless the end was reached; both states are
                            // then reset.
                            upState.markNoMore();
                            if (reachedLimit && endReached) {
                                downState.markNoMore();
                            } else {
                                downState.markHasMore();
                            }
                            downState.reset();
                            upState.reset();
                        }else if (finalScrollToPrev){
                            if (reachedLimit && beginReached)
                                upState.markNoMore();
                            else
                                upState.markHasMore();
                        } else if (finalScrollToNext){
                            if (reachedLimit && endReached)
                                downState.markNoMore();
                            else
                                downState.markHasMore();
                        } else {
                            // An rpId load changes only upState, and only when the beginning has
                            // been reached; downState keeps its earlier flag.
                            if (isBeginReached.get())
                                upState.markNoMore();
                        }
                        finish();
                    }

                    // isRequesting is cleared last, after the load state is reset and stopped, so
                    // a new request can start only after this load is closed.
                    private void finish() {
                        networkError.set(false);
                        contentHidden.set(false);
                        secondaryFolded.setEnabled(false);
                        finalLoadState.reset();
                        finalLoadState.stopLoading();
                        isRequesting = false;
                    }

                    @Override
                    public void onError(Throwable t) {
                        networkError.set(false);
                        contentHidden.set(false);
                        if (t instanceof BiliApiException) {
                            BiliApiException bae = (BiliApiException) t;
                            if (bae.mCode == 12002) {
                                networkError.set(true);
                            } else if (bae.mCode == 12022) {
                                contentHidden.set(true);
                            }
                        }
                        finishWithError(t);
                    }

                    // secondaryFolded is enabled here and disabled again by finish after the next
                    // success.
                    private void finishWithError(Throwable t) {
                        secondaryFolded.setEnabled(true);
                        finalLoadState.fail(t);
                        finalLoadState.stopLoading();
                        isRequesting = false;
                    }

                    @Override
                    public boolean isCancel() {
                        return !watchDog.isEnabled();
                    }
                });
        return true;
    }

    /**
     * null or empty input gives Collections.emptyList(), which cannot be changed; every caller
     * here passes isSelected as false.
     */
    private List<CommentItemViewModel> createItems(List<BiliComment> replies, boolean isSelected) {
        if (replies == null || replies.isEmpty()) {
            return Collections.emptyList();
        } else {
            List<CommentItemViewModel> items = new ArrayList<>();
            for (int i = 0, size = replies.size(); i < size; i++) {
                BiliComment reply = replies.get(i);
                CommentItemViewModel item = new CommentItemViewModel(context, commentContext,
                        watchDog, reply);
                attachListener(item);
                item.setSelected(isSelected);
                items.add(item);
            }
            return items;
        }
    }


    /**
     * A posted reply is appended to the end of replyItems whatever sortMode is, and the count goes
     * up by one; null input is ignored.
     */
    @Override
    public void addReply(BiliComment biliComment) {
        if (biliComment != null) {
            CommentItemViewModel itemVM = new CommentItemViewModel(context, commentContext, watchDog, biliComment);
            attachListener(itemVM);
            replyItems.add(itemVM);
            replyCount.set(replyCount.get() + 1);
            updateEmpty();
        }
    }

    @Nullable
    public CommentItemViewModel getFirstRoot() {
        return rootItems.isEmpty() ? null : rootItems.get(0);
    }

    public boolean getEmpty() {
        return empty.get();
    }

    public boolean getNetworkError() {
        return networkError.get();
    }

    public boolean getContentHidden() {
        return contentHidden.get();
    }

    /**
     * True only when neither networkError nor contentHidden is set.
     */
    public boolean isNormal() {
        return !getNetworkError() && !getContentHidden();
    }

    /**
     * Only replyItems counts: a thread showing just its root is still empty unless primaryFolded
     * reports folded content.
     */
    private void updateEmpty() {
        empty.set(replyItems.isEmpty() && !primaryFolded.isFolded());
    }

    public void setListener(RpIdListener listener) {
        this.listener = listener;
    }

    private void attachListener(CommentItemViewModel item) {
        item.addListener(itemListener);
    }

    private void detachAll(List<CommentItemViewModel> items) {
        for (CommentItemViewModel item : items) {
            detachListener(item);
        }
    }

    private void detachListener(CommentItemViewModel item) {
        item.removeListener(itemListener);
    }

    /**
     * Items by the followed user copy the follow state, and every item, matching or not, gets
     * updateRelation.
     */
    private void dispatchEvent(ObservableList<CommentItemViewModel> items, FollowViewModel followVM) {
        for (CommentItemViewModel itemVM : items) {
            if (itemVM.state.mid == followVM.getMid()) {
                itemVM.relation.copyStateFrom(followVM);
            }
            itemVM.updateRelation(followVM);
        }
    }


    /**
     * Clamps to 0, so a missing or negative cursor is never sent.
     */
    private int getPrevCursor() {
        return prevCursor > 0 ? prevCursor : 0;
    }

    private int getNextCursor() {
        return nextCursor > 0 ? nextCursor : 0;
    }

    /**
     * Receives the root id from each successful page, which may differ from the id the model was
     * built with.
     */
    public interface RpIdListener {
        void onRpIdChanged(long rpId);
    }
}
