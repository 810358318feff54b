/*
 * Keeps a paged list of folded comments, or of folded replies under one root comment, as
 * observable state for data binding. loadFirst, canLoadNext and canLoadPrevious all go through
 * loadPage. loadPage picks a LoadState, configures the one shared CursorCallback and starts a
 * single fetch of 20 entries, and the requesting flag turns away further loads until that callback
 * finishes. On success the callback replaces, prepends or appends item view models and stores the
 * server cursor that the next page request reads. It also updates the has-more flags and load
 * states. Item removals and follow events from the event bus change the same items list.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel;

import android.content.Context;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ObservableList;
import android.support.annotation.Nullable;

import app.player.CommentPostListener;
import app.player.GuardedMapper;

import com.bilibili.api.BiliApiException;
import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.model.BiliComment;
import com.bilibili.app.comm.comment2.model.BiliCommentCursor;
import com.bilibili.app.comm.comment2.model.BiliCommentCursorList;
import com.bilibili.app.comm.comment2.model.CommentApi;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Also serves as a CommentPostListener, so a newly posted reply is appended to the end of the list
 * through addReply.
 */
public class TopListViewModel extends CommentStatesViewModel implements CommentPostListener {
    /**
     * Set true when a request fails with an API exception whose code is not 12002.
     */
    public final ObservableBoolean loadFailed = new ObservableBoolean();
    /**
     * Written by CursorCallback after each successful refresh or prepend, from the response
     * cursor's begin marker; a refresh always sets it true.
     */
    public final ObservableBoolean hasPrevious = new ObservableBoolean();
    /**
     * Written by CursorCallback after a refresh or append; true only when the page looked final
     * and the cursor reported its end.
     */
    public final ObservableBoolean hasNext = new ObservableBoolean();

    /**
     * Holds the cursor from the latest response that carried one. It starts as an empty cursor so
     * nextCursor and prevCursor have something to read before the first load.
     */
    public final ObservableField<BiliCommentCursor> cursor = new ObservableField();

    public final ObservableList<CommentItemViewModel> items = new ObservableArrayList();
    /**
     * Set to items.size() after every page, and moved by one when a single reply is added or an
     * item removes itself.
     */
    public final ObservableInt count = new ObservableInt();

    /**
     * True from loadPage until the callback's finish or finishError runs; while it is set, every
     * load call returns false without sending a request.
     */
    private boolean requesting;
    /**
     * One instance serves every request, and configure overwrites its mode each time; this relies
     * on requesting allowing only one request in flight.
     */
    private CursorCallback callback = new CursorCallback();

    /**
     * Zero selects the folded comment list; any other value selects folded replies under that root
     * comment.
     */
    public long rootId;

    /**
     * Used by canLoadPrevious. It is true only when loadMoreState reports more and loadPrevious
     * actually starts a request, so true means a prepend is now in flight.
     */
    public final GuardedMapper<Void, Boolean> prevLoadable = new GuardedMapper<>(v -> {
        return loadMoreState.isHasMore() && loadPrevious(prevCursor());
    });

    /**
     * Used by canLoadNext. It is true only when topState reports more and loadNext starts an
     * append with the stored next cursor.
     */
    public final GuardedMapper<Void, Boolean> nextLoadable = new GuardedMapper<>(v -> {
        return topState.isHasMore() && loadNext(nextCursor());
    });

    /**
     * Attached to every item by attachItem; add and remove notifications from an item both run
     * onItemRemoved.
     */
    private ItemCallback<CommentItemViewModel> itemCallback = new ItemCallback<CommentItemViewModel>() {
        @Override
        public void onAdd(CommentItemViewModel item) {
            onItemRemoved(item);
        }

        @Override
        public void onRemove(CommentItemViewModel item) {
            onItemRemoved(item);
        }

        // Decrements count whether or not the item was found in the list, then recomputes
        // showEmpty from the list.
        public void onItemRemoved(CommentItemViewModel item) {
            removeFromList(item, items);
            count.set(count.get() - 1);
            updateEmpty();
        }

        private void removeFromList(CommentItemViewModel item, List<CommentItemViewModel> items) {
            // The item is released only when it was actually in the list, so a repeated
            // notification does not release it twice.
            if (items.remove(item)) {
                item.release();
            }
        }
    };

    /**
     * After the default handling, pushes each follow-state change to all loaded items.
     */
    private CommentEventBus.EventListener eventListener = new CommentEventBus.DefaultEventListener() {
        @Override
        protected void onFollowChanged(FollowViewModel follow) {
            super.onFollowChanged(follow);
            dispatchEvent(items, follow);
        }
    };


    /**
     * Starts with an empty cursor, so nextCursor and prevCursor read its fields instead of falling
     * back to 0.
     */
    public TopListViewModel(Context context, CommentContext commentContext, long rootId) {
        super(context, commentContext);
        this.cursor.set(new BiliCommentCursor());
        this.rootId = rootId;
    }

    @Override
    public void subscribeAccount() {
        super.subscribeAccount();
        // Listens for follow events on this comment context only after the base account
        // subscription is in place.
        CommentEventBus.getInstance().addListener(getCommentContext(), eventListener);
    }

    /**
     * Zero for both cursors makes loadPage treat the call as a refresh; the result is false if a
     * request is already running.
     */
    public boolean loadFirst() {
        return loadPage(0, 0);
    }

    /**
     * Calling this starts an append when one is possible; a null result from the mapper counts as
     * false.
     */
    public boolean canLoadNext() {
        Boolean result = nextLoadable.map(null);
        return result == null ? false : result.booleanValue();
    }

    /**
     * Calling this starts a prepend when one is possible; a null result from the mapper counts as
     * false.
     */
    public boolean canLoadPrevious() {
        Boolean result = prevLoadable.map(null);
        return result == null ? false : result.booleanValue();
    }

    private boolean loadNext(int next) {
        return loadPage(next, 0);
    }

    private boolean loadPrevious(int prev) {
        return loadPage(0, prev);
    }

    /**
     * The mode comes from which cursors are positive. With next=0 and prev=0 the call is a refresh
     * on refreshState; next=0 and prev=15 prepends on loadMoreState; next=40 and prev=0 appends on
     * topState; and both positive falls through to upperState.
     */
    private boolean loadPage(int next, int prev) {
        if (requesting) {
            return false;
        }
        // Set before the fetch, so a synchronous callback or a reentrant call sees the request as
        // running.
        requesting = true;
        boolean isRefresh = next <= 0 && prev <= 0;
        boolean isPrepend = next <= 0 && prev > 0;
        boolean isAppend = next > 0 && prev <= 0;

        LoadState loadState;
        if (isRefresh) {
            loadState = refreshState;
        } else if (isPrepend) {
            loadState = loadMoreState;
        } else if (isAppend) {
            loadState = topState;
        } else {
            loadState = upperState;
        }
        loadState.startLoading();
        // The callback must be configured before the fetch, because onSuccess reads the mode and
        // LoadState stored here.
        callback.configure(loadState, isRefresh, isPrepend, isAppend);

        // Both endpoints receive the same cursors and the same page size of 20, which onSuccess
        // compares against when deciding whether a page looked final.
        if (rootId == 0) {
            CommentApi.fetchFoldedCommentList(context, commentContext, next, prev, 20, callback);
        } else {
            CommentApi.fetchFoldedReplyList(context, commentContext, rootId, next, prev, 20, callback);
        }

        return true;
    }

    /**
     * Null or empty input returns the shared immutable empty list. Otherwise every comment becomes
     * an attached, deselected item view model.
     */
    private List<CommentItemViewModel> toItems(List<BiliComment> comments) {
        if (comments == null || comments.isEmpty()) {
            return Collections.emptyList();
        }
        List<CommentItemViewModel> result = new ArrayList<>();
        for (int i = 0, size = comments.size(); i < size; ++i) {
            BiliComment comment = comments.get(i);
            CommentItemViewModel item = new CommentItemViewModel(context, commentContext, watchDog, comment);
            attachItem(item);
            item.setSelected(false);
            result.add(item);
        }
        return result;
    }

    /**
     * A null comment is ignored. Otherwise the reply is attached and appended at the end, and
     * count goes up by one.
     */
    @Override
    public void addReply(BiliComment comment) {
        if (comment != null) {
            CommentItemViewModel item = new CommentItemViewModel(context, commentContext, watchDog, comment);
            attachItem(item);
            items.add(item);

            count.set(count.get() + 1);
            updateEmpty();
        }
    }

    public boolean isEmptyShown() {
        return showEmpty.get();
    }

    public boolean isError() {
        return hasError.get();
    }

    public boolean isNotError() {
        return !isError();
    }


    private void updateEmpty() {
        showEmpty.set(items.isEmpty());
    }

    private void attachItem(CommentItemViewModel item) {
        item.addListener(itemCallback);
    }

    private void detachItem(CommentItemViewModel item) {
        item.removeListener(itemCallback);
    }

    private void detachAll(List<CommentItemViewModel> items) {
        for (CommentItemViewModel item : items) {
            detachItem(item);
        }
    }

    /**
     * Copies the event's state into the relation of items whose author mid matches the event's
     * mid, then calls updateRelation on every item regardless of mid.
     */
    private void dispatchEvent(ObservableList<CommentItemViewModel> items, FollowViewModel event) {
        for (CommentItemViewModel item : items) {
            CommentItemViewModel.CommentState state = item.state;
            FollowViewModel relation = item.relation;
            if (state.mid == event.getMid()) {
                relation.copyStateFrom(event);
            }
            item.updateRelation(event);
        }
    }

    /**
     * Returns 0 when no cursor is stored; when both cursors are 0, loadPage treats the request as
     * a refresh.
     */
    private int nextCursor() {
        BiliCommentCursor cursor = this.cursor.get();
        return cursor == null ? 0 : cursor.next;
    }

    private int prevCursor() {
        BiliCommentCursor cursor = this.cursor.get();
        return cursor == null ? 0 : cursor.prev;
    }

    private class CursorCallback extends ApiCallback<BiliCommentCursorList> {
        LoadState loadState;
        boolean isRefresh;
        boolean isPrepend;
        boolean isAppend;

        public void configure(LoadState loadState, boolean isRefresh, boolean isPrepend, boolean isAppend) {
            this.loadState = loadState;
            this.isRefresh = isRefresh;
            this.isPrepend = isPrepend;
            this.isAppend = isAppend;
        }

        @Override
        public void onSuccess(@Nullable BiliCommentCursorList cursorList) {
            if (cursorList == null) {
                finish();
                return;
            }
            showFooter.set(true);
            BiliCommentCursor cursor = cursorList.cursor;
            // A response without a cursor keeps the previous one, so the next page request still
            // has positions to send.
            if (cursor != null) {
                TopListViewModel.this.cursor.set(cursor);
            }
            boolean isEmpty = cursorList.replies == null || cursorList.replies.isEmpty();
            boolean totalEnd = cursorList.cursor != null && cursorList.cursor.isEnd;
            boolean totalBegin = cursorList.cursor != null && cursorList.cursor.isBegin;
            // True when the page looks final: it is empty, its cursor is marked as beginning or
            // end, or it holds fewer than the 20 requested. For example, 12 replies with isEnd
            // false give firstTime true but totalEnd false, so an append leaves hasNext false and
            // marks topState as having more.
            boolean firstTime = isEmpty || totalBegin || totalEnd || cursorList.replies.size() < 20;

            if (isRefresh) {
                // A refresh also copies these response flags into the shared comment context:
                // replyable from isShowFloor, shareable from isShowTopic and deletable from
                // isReadOnly.
                commentContext.setReplyable(cursorList.isShowFloor());
                commentContext.setShareable(cursorList.isShowTopic());
                commentContext.setDeletable(cursorList.isReadOnly());
                // Old items are detached before clearing, so they no longer call back into this
                // list.
                detachAll(items);
                items.clear();
                items.addAll(toItems(cursorList.replies));
            } else if (isPrepend) {
                // Inserting at index 0 places the earlier page above the entries already shown.
                items.addAll(0, toItems(cursorList.replies));
            } else if (isAppend) {
                items.addAll(toItems(cursorList.replies));
            }
            if (isRefresh) {
                hasPrevious.set(true);
                hasNext.set(firstTime && totalEnd);
            }
            if (isPrepend) {
                hasPrevious.set(firstTime && totalBegin);
            }
            if (isAppend) {
                hasNext.set(firstTime && totalEnd);
            }
            // count is taken from the list size rather than from the response, so it matches what
            // is shown.
            TopListViewModel.this.count.set(TopListViewModel.this.items.size());
            updateEmpty();
            showFooter.set(false);

            // A refresh marks loadMoreState as having no more, sets topState from the end marker
            // and then resets both. Prepend and append update only their own state. When both
            // cursors were positive, topState is marked as having no more if hasNext is set.
            if (isRefresh) {
                loadMoreState.markNoMore();
                if (firstTime && totalEnd) {
                    topState.markNoMore();
                } else {
                    topState.markHasMore();
                }
                topState.reset();
                loadMoreState.reset();
            } else if (isPrepend) {
                if (firstTime && totalBegin) {
                    loadMoreState.markNoMore();
                } else {
                    loadMoreState.markHasMore();
                }
            } else if (isAppend) {
                if (firstTime && totalEnd) {
                    topState.markNoMore();
                } else {
                    topState.markHasMore();
                }
            } else if (hasNext.get()) {
                topState.markNoMore();
            }

            finish();
        }

        @Override
        public void onError(Throwable throwable) {
            hasError.set(false);
            if (throwable instanceof BiliApiException) {
                if (((BiliApiException) throwable).mCode == 12002) {
                    hasError.set(true);
                } else {
                    loadFailed.set(true);
                }
            }
            finishError(throwable);
        }

        /**
         * Clearing requesting comes last, after the state is reset, so the next load can start
         * cleanly.
         */
        private void finish() {
            hasError.set(false);
            loadState.reset();
            loadState.stopLoading();
            requesting = false;
        }

        /**
         * Records the failure on the LoadState that started the request, then releases the request
         * guard.
         */
        private void finishError(Throwable err) {
            loadState.fail(err);
            loadState.stopLoading();
            requesting = false;
        }

        @Override
        public boolean isCancel() {
            return !watchDog.isEnabled();
        }
    }
}
