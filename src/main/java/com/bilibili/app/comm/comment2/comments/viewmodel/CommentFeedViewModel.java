/*
 * Loads a cursor-paged comment feed for rootId and exposes it to data binding. loadFirst sends
 * page 0 through refreshState and replaces the list. hasMoreCheck evaluates canLoadMore, which
 * sends the cursor's next value through topState and appends the result. Each response stores the
 * cursor, updates several commentContext flags, and sets topState's has-more from the cursor's
 * isEnd. requesting allows one request at a time; posted replies go to the top, and item callbacks
 * keep count and showContent in step with removals.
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
import com.bilibili.app.comm.comment2.model.BiliCommentFeed;
import com.bilibili.app.comm.comment2.model.BiliCommentUpper;
import com.bilibili.app.comm.comment2.model.CommentApi;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommentFeedViewModel extends CommentStatesViewModel implements CommentPostListener {
    public final ObservableBoolean topLoaded = new ObservableBoolean();
    public final ObservableBoolean endReached = new ObservableBoolean();
    /**
     * Holds the last cursor received. A response without a cursor leaves the previous one in
     * place, so getNextCursor keeps returning its old next value.
     */
    public final ObservableField<BiliCommentCursor> cursor = new ObservableField<>();
    public final ObservableList<CommentItemViewModel> items = new ObservableArrayList<>();
    public final ObservableInt count = new ObservableInt();
    /**
     * Set when a request is sent and cleared only by the callback's finish methods, so overlapping
     * loadPage calls return false.
     */
    private boolean requesting;

    public long rootId;

    public CommentFeedViewModel(Context context, CommentContext commentContext, long rootId) {
        super(context, commentContext);
        this.rootId = rootId;
    }

    /**
     * Sends the next page only while topState has more. Before any cursor arrives, getNextCursor
     * gives 0, which loadPage treats as a first load.
     */
    public final GuardedMapper<Void, Boolean> canLoadMore = new GuardedMapper<>(input ->
            topState.isHasMore() && loadPage(getNextCursor()));

    @Override
    public void subscribeAccount() {
        super.subscribeAccount();
        CommentEventBus.getInstance().addListener(getCommentContext(), eventListener);
    }

    public boolean loadFirst() {
        return loadPage(0);
    }

    public boolean hasMoreCheck() {
        Boolean result = canLoadMore.map(null);
        return result == null ? false : result;
    }

    /**
     * Any nextPage <= 0 is a first load using refreshState; positive values append using topState.
     * The page size sent is always 20. Returns false only when a request is already in flight.
     */
    private boolean loadPage(int nextPage) {
        if (requesting) return false;

        requesting = true;

        boolean first = nextPage <= 0;
        boolean more = nextPage > 0;

        LoadState target;

        if (first) {
            target = refreshState;
        } else {
            target = topState;
        }

        target.startLoading();
        final LoadState state = target;

        CommentApi.fetchFeedList(context, rootId, nextPage, 20, new ApiCallback<BiliCommentFeed>() {
            @Override
            public void onSuccess(@Nullable BiliCommentFeed feed) {
                if (feed == null) {
                    finish();
                    return;
                }

                // showFooter stays true while the response is applied and is lowered before
                // topState changes.
                showFooter.set(true);

                BiliCommentCursor newCursor = feed.cursor;
                if (newCursor != null) {
                    cursor.set(newCursor);
                }

                // setVip is true only when the upper's mid equals the signed-in account's mid from
                // BiliAccount.
                BiliCommentUpper upper = feed.upper;
                if (upper != null) {
                    commentContext.setTimestamp(upper.mid);
                    BiliAccount account = BiliAccount.getInstance(context);
                    commentContext.setVip(account.getMid() == upper.mid);
                }

                commentContext.setPinned(feed.isInBlackList());
                commentContext.setReply(feed.isAssistant());

                // Without a cursor, pageEnd is false, so topState stays open for more.
                boolean pageEnd = feed.cursor != null && feed.cursor.isEnd;

                // A first page detaches itemCallback from the old items before clearing the list;
                // later pages are appended at the end.
                if (first) {
                    commentContext.setReplyable(false);
                    commentContext.setShareable(feed.isShowTopic());
                    commentContext.setDeletable(feed.isReadOnly());
                    unbindAll(items);
                    items.clear();
                    items.addAll(toItems(feed.replies));
                } else {
                    items.addAll(toItems(feed.replies));
                }

                // first and more exclude each other, so endReached is set exactly once per
                // response from pageEnd.
                if (first) {
                    topLoaded.set(true);
                    endReached.set(pageEnd);
                }

                if (more) {
                    endReached.set(pageEnd);
                }

                count.set(items.size());
                updateEmpty();

                showFooter.set(false);

                // topState's has-more follows pageEnd after both first and later pages and is then
                // reset, even when the request ran on refreshState.
                if (pageEnd) {
                    topState.markNoMore();
                } else {
                    topState.markHasMore();
                }
                topState.reset();

                finish();
            }

            @Override
            public boolean isCancel() {
                return !watchDog.isEnabled();
            }

            @Override
            public void onError(Throwable t) {
                // hasError is cleared and set again only for API code 12002; every error then goes
                // to finish(Throwable).
                CommentFeedViewModel.this.hasError.set(false);
                if (t instanceof BiliApiException) {
                    if (((BiliApiException) t).mCode == 12002) {
                        CommentFeedViewModel.this.hasError.set(true);
                    }
                }
                finish(t);
            }

            // Success path: resets and stops the state used for this request, then frees
            // requesting for the next load.
            private void finish() {
                CommentFeedViewModel.this.hasError.set(false);
                state.reset();
                state.stopLoading();
                requesting = false;
            }

            private void finish(Throwable t) {
                state.fail(t);
                state.stopLoading();
                requesting = false;
            }
        });

        return true;
    }

    /**
     * Returns an immutable empty list for null or empty input. Each new item is attached to
     * itemCallback and unselected.
     */
    private List<CommentItemViewModel> toItems(List<BiliComment> comments) {
        if (comments == null || comments.isEmpty()) {
            return Collections.emptyList();
        }
        List<CommentItemViewModel> items = new ArrayList<>();
        int size = comments.size();
        for (int i = 0; i < size; i++) {
            BiliComment comment = comments.get(i);
            CommentItemViewModel item = new CommentItemViewModel(context, commentContext, watchDog, comment);
            attachItem(item);
            item.setSelected(false);
            items.add(item);
        }
        return items;
    }

    public boolean isEmpty() {
        return showContent.get();
    }

    public boolean hasError() {
        return hasError.get();
    }

    public boolean isNotError() {
        return !hasError();
    }

    /**
     * showContent is set to whether items is empty, and isEmpty reads it back.
     */
    private void updateEmpty() {
        showContent.set(items.isEmpty());
    }

    private void attachItem(CommentItemViewModel item) {
        item.addListener(itemCallback);
    }

    /**
     * Attached to every item. A reporting item is removed and released only if present; count
     * drops by one and showContent is updated.
     */
    private ItemCallback<CommentItemViewModel> itemCallback = new ItemCallback<CommentItemViewModel>() {
        @Override
        public void onRemove(CommentItemViewModel child) {
            removeItem(child);
        }

        @Override
        public void onAdd(CommentItemViewModel child) {
            removeItem(child);
        }

        public void removeItem(CommentItemViewModel child) {
            removeIn(child, items);
            count.set(count.get() - 1);
            updateEmpty();
        }

        private void removeIn(CommentItemViewModel child, List<CommentItemViewModel> siblings) {
            if (siblings.remove(child)) {
                child.release();
            }
        }
    };

    /**
     * Only detaches itemCallback; clearing the list is left to the caller.
     */
    private void unbindAll(List<CommentItemViewModel> items) {
        for (CommentItemViewModel item : items) {
            unbindItem(item);
        }
    }

    private void unbindItem(CommentItemViewModel item) {
        item.removeListener(itemCallback);
    }

    private CommentEventBus.EventListener eventListener = new CommentEventBus.DefaultEventListener() {
        @Override
        protected void onFollowChanged(FollowViewModel event) {
            super.onFollowChanged(event);
            dispatchEvent(items, event);
        }
    };

    /**
     * Items whose author mid matches the event copy its relation state, and every item then gets
     * updateRelation.
     */
    private void dispatchEvent(ObservableList<CommentItemViewModel> items,
                               FollowViewModel event) {
        for (CommentItemViewModel item : items) {
            // update user relation
            if (item.state.mid == event.getMid()) {
                item.relation.copyStateFrom(event);
            }

            // update item relation
            item.updateRelation(event);
        }
    }

    @Override
    public void addReply(BiliComment comment) {
        if (comment == null) return;
        CommentItemViewModel item = new CommentItemViewModel(context, commentContext, watchDog, comment);
        attachItem(item);
        items.add(0, item);
        count.set(count.get() + 1);
        updateEmpty();
    }

    /**
     * Returns 0 before any cursor is stored, which turns the next loadPage into a first load.
     */
    private int getNextCursor() {
        BiliCommentCursor cursor = this.cursor.get();
        return cursor != null ? cursor.next : 0;
    }
}
