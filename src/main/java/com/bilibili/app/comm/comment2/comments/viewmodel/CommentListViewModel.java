/*
 * Loads a comment thread page by page into two observable lists for data binding: pinned comments
 * go in topItems and the rest in items. requestPage fetches through CommentApi, rebuilds both
 * lists on page 1 and appends on later pages, then updates the counts, the empty flag and the load
 * states. Each item is bound so that a change to its top flag moves it between the lists, and its
 * callback removes it and lowers totalCount. While account-subscribed, it listens on the comment
 * event bus and copies like and follow changes onto the matching items.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel;

import android.content.Context;
import android.databinding.Observable;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.databinding.ObservableList;
import android.support.annotation.Nullable;

import app.player.CommentPostListener;
import app.player.GuardedMapper;
import app.player.Mapper;
import app.player.ObservableUtils;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.model.BiliComment;
import com.bilibili.app.comm.comment2.model.BiliCommentList;
import com.bilibili.app.comm.comment2.model.BiliCommentPage;
import com.bilibili.app.comm.comment2.model.BiliCommentUpper;
import com.bilibili.app.comm.comment2.model.CommentApi;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CommentListViewModel extends AccountAwareViewModel implements CommentPostListener {

    /**
     * refreshState tracks page-1 requests, and loadMoreState tracks later pages and whether more
     * pages exist.
     */
    public final LoadState refreshState;
    public final LoadState loadMoreState;
    public final ObservableBoolean loaded;
    public final ObservableBoolean empty;
    public final ObservableInt totalCount;
    public final ObservableList<CommentItemViewModel> topItems;
    public final ObservableList<CommentItemViewModel> items;
    public final GuardedMapper<Void, Boolean> refreshCommand;
    public final GuardedMapper<Void, Boolean> loadMoreCommand;

    /**
     * page is the last page requested. loading blocks a second request until the current one
     * finishes or fails.
     */
    private int page;
    private boolean loading;

    /**
     * Fires when an item's state.isTop changes. Its boolean is read as the top flag and moves
     * the item between topItems and items.
     */
    private Observable.OnPropertyChangedCallback itemChangeCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            boolean top = ObservableUtils.getBoolean(sender);
            CommentItemViewModel itemViewModel = findItemByField(sender);
            if (itemViewModel != null) {
                if (!top) {
                    topItems.remove(itemViewModel);
                    // re-insert ordered by like count, then by reply count
                    for (int i = 0; i < items.size(); i++) {
                        CommentItemViewModel tmp = items.get(i);
                        int p1 = tmp.like.state.count.get();
                        int r1 = tmp.state.replyCount.get();
                        int p2 = itemViewModel.like.state.count.get();
                        int r2 = itemViewModel.state.replyCount.get();
                        // The item goes before the first entry it matches or beats: more likes, or
                        // equal likes and at least as many replies. For likes [10, 5, 3] with
                        // replies [0, 4, 1], an item with 5 likes and 2 replies loses to 10, loses
                        // the tie at 5 on replies, beats 3 and lands at index 2.
                        if (p2 > p1 || p2 == p1 && r2 >= r1) {
                            items.add(i, itemViewModel);
                            break;
                        }
                    }
                    // No slot was found, as when items is empty or every entry ranks higher, so
                    // the item is appended.
                    if (!items.contains(itemViewModel)) {
                        items.add(itemViewModel);
                    }
                } else {
                    // A newly pinned item is placed after any existing pins.
                    topItems.add(itemViewModel);
                    items.remove(itemViewModel);
                }
            }
        }
    };
    private ItemCallback<CommentItemViewModel> itemCallback = new ItemCallback() {

        @Override
        public void onAdd(Object item) {
            removeItem((CommentItemViewModel) item);
        }

        @Override
        public void onRemove(Object item) {
            removeItem((CommentItemViewModel) item);
        }

        // Removes the item from whichever list holds it and releases it there. totalCount drops by
        // the comment plus its replies, so a comment with 3 replies lowers it by 4.
        public void removeItem(CommentItemViewModel itemViewModel) {
            removeFromList(itemViewModel, topItems);
            removeFromList(itemViewModel, items);
            int reduction = itemViewModel.state.replyCount.get() + 1;
            totalCount.set(totalCount.get() - reduction);
            updateEmpty();
        }

        private void removeFromList(CommentItemViewModel oldItem,
                                    List<CommentItemViewModel> list) {
            if (list.remove(oldItem)) {
                oldItem.release();
            }
        }
    };
    private CommentEventBus.EventListener eventListener = new CommentEventBus.DefaultEventListener() {
        @Override
        protected void onActionChanged(CommentActionViewModel actionViewModel) {
            super.onActionChanged(actionViewModel);
            CommentItemViewModel item = findItemById(actionViewModel.getRpid());
            // The identity check skips the model that posted the event, so its state is not copied
            // onto itself. Replies are searched too.
            if (item != null && item.like != actionViewModel) {
                item.like.copyStateFrom(actionViewModel);
            }
        }

        @Override
        protected void onFollowChanged(FollowViewModel followViewModel) {
            super.onFollowChanged(followViewModel);
            updateFollow(topItems, followViewModel);
            updateFollow(items, followViewModel);
        }
    };

    public CommentListViewModel(Context context, CommentContext commentContext) {
        super(context, commentContext);
        this.refreshState = new LoadState();
        this.loadMoreState = new LoadState();
        this.loaded = new ObservableBoolean();
        this.empty = new ObservableBoolean(true);
        this.totalCount = new ObservableInt();
        this.topItems = new ObservableArrayList<>();
        this.items = new ObservableArrayList<>();
        this.refreshCommand = new GuardedMapper<>(v -> refresh());
        this.loadMoreCommand = new GuardedMapper<>(new Mapper<Void, Boolean>() {
            @Override
            public Boolean map(Void input) {
                // Requests the next page only while hasMore is set. requestPage still returns
                // false if a request is already in flight.
                return loadMoreState.isHasMore() && requestPage(page + 1);
            }
        });
    }

    @Override
    public void subscribeAccount() {
        super.subscribeAccount();
        // The bus keeps this listener until unsubscribeAccount removes it under the same context
        // key, so the two calls must be paired.
        CommentEventBus.getInstance().addListener(getCommentContext(), eventListener);
    }

    @Override
    public void unsubscribeAccount() {
        super.unsubscribeAccount();
        CommentEventBus.getInstance().removeListener(getCommentContext(), eventListener);
    }

    public boolean refresh() {
        return requestPage(1);
    }

    public boolean loadMore() {
        // A null result from the command counts as not started.
        Boolean result = loadMoreCommand.apply(null);
        return result != null && result;
    }

    /**
     * Returns true when a request was sent and false when one is already running. Page 1 is a
     * refresh and drives refreshState, while any other page drives loadMoreState. The page number
     * is stored before the call so that onError can step it back.
     */
    private boolean requestPage(int page) {
        if (!loading) {
            loading = true;
            this.page = page;
            final boolean refresh = page == 1;
            final LoadState state = refresh ? refreshState : loadMoreState;
            state.startLoading();
            CommentApi.fetchCommentList(context, commentContext, page,
                    new ApiCallback<BiliCommentList>() {
                        @Override
                        public boolean isCancel() {
                            return !watchDog.isEnabled();
                        }

                        @Override
                        public void onDataSuccess(@Nullable BiliCommentList commentList) {
                            // A null body ends the request as a success and leaves the lists
                            // unchanged.
                            if (commentList == null) {
                                finish();
                                return;
                            }

                            loaded.set(true);
                            BiliCommentPage page = commentList.page;
                            if (page != null) {
                                totalCount.set(page.acount);
                            }
                            BiliCommentUpper upper = commentList.upper;
                            if (upper != null) {
                                commentContext.setTimestamp(upper.mid);
                                long selfMid = BiliAccount.getInstance(context).getMid();
                                commentContext.setVip(selfMid == upper.mid);
                            }
                            commentContext.setReply(commentList.isAssistant());
                            commentContext.setPinned(commentList.isInBlackList());
                            commentContext.setDraft(commentList.isShowUpFlag());
                            List<BiliComment> replies = commentList.replies;
                            if (refresh) {
                                commentContext.setReplyable(commentList.isShowFloor());
                                commentContext.setShareable(commentList.isShowTopic());
                                commentContext.setDeletable(commentList.isReadOnly());
                                commentContext.setSortType(commentList.vote);

                                // Old items are unbound before the lists are cleared, so their
                                // callbacks no longer reach this view model.
                                bindAll(topItems);
                                topItems.clear();
                                bindAll(items);
                                items.clear();
                                // toItems leaves out comments flagged as top, since pinned entries
                                // come only from the top fields handled below.
                                items.addAll(toItems(replies, false));
                            } else {
                                items.addAll(toItems(replies, false));
                            }
                            // Pins are built only when topItems is empty, which is always the case
                            // after a refresh; a later page adds them again only if the list was
                            // emptied in the meantime. commentList.top comes first, then
                            // upper.top.
                            if (topItems.isEmpty()) {
                                List<CommentItemViewModel> list = new ArrayList<>();
                                if (commentList.top != null) {
                                    CommentItemViewModel item =
                                            new CommentItemViewModel(context, commentContext, watchDog, commentList.top);
                                    bindItem(item);
                                    list.add(item);
                                }
                                if (upper != null && upper.top != null) {
                                    // up主置顶评论
                                    CommentItemViewModel item =
                                            new CommentItemViewModel(context, commentContext, watchDog, upper.top);
                                    bindItem(item);
                                    list.add(item);
                                }
                                if (!list.isEmpty()) {
                                    topItems.addAll(list);
                                }
                            }
                            updateEmpty();
                            loaded.set(false);
                            // A page with fewer than 20 replies is taken as the last one: 15
                            // replies marks no more, while 20 marks more.
                            if (replies == null || replies.isEmpty() || replies.size() < 20) {
                                loadMoreState.markNoMore();
                            } else {
                                loadMoreState.markHasMore();
                            }
                            if (refresh) {
                                // A successful refresh also clears any earlier load-more error.
                                loadMoreState.reset();
                            }
                            finish();
                        }

                        @Override
                        public void onError(Throwable error) {
                            // Stepping back makes the next loadMore ask for the failed page again.
                            // After a failed refresh, page is 0, so loadMore asks for page 1.
                            CommentListViewModel.this.page--;
                            handleError(error);
                        }

                        // Keeps the error on the state that started the request and clears the
                        // in-flight flag.
                        private void handleError(Throwable error) {
                            state.fail(error);
                            state.stopLoading();
                            loading = false;
                        }

                        private void finish() {
                            state.reset();
                            state.stopLoading();
                            loading = false;
                        }
                    });
            return true;
        }
        return false;
    }

    private List<CommentItemViewModel> toItems(List<BiliComment> list, boolean showAll) {
        return toItemsFiltered(list, showAll, true);
    }

    /**
     * Creates and binds one item per comment, skipping top-flagged comments when excludeTop is
     * set; showAll is passed to setSelected. Null or empty input yields an immutable empty list.
     */
    private List<CommentItemViewModel> toItemsFiltered(List<BiliComment> list, boolean showAll, boolean excludeTop) {
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }
        final int size = list.size();
        List<CommentItemViewModel> items = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            BiliComment comment = list.get(i);
            if (comment.isTop() && excludeTop) {
                continue;
            }
            CommentItemViewModel itemViewModel =
                    new CommentItemViewModel(context, commentContext, watchDog, comment);
            bindItem(itemViewModel);
            itemViewModel.setSelected(showAll);
            items.add(itemViewModel);
        }
        return items;
    }

    @Override
    public void addReply(BiliComment comment) {
        if (comment != null) {
            CommentItemViewModel itemViewModel =
                    new CommentItemViewModel(context, commentContext, watchDog, comment);
            bindItem(itemViewModel);
            items.add(0, itemViewModel);
            totalCount.set(totalCount.get() + 1);
            updateEmpty();
        }
    }

    private void updateEmpty() {
        empty.set(topItems.isEmpty() && items.isEmpty());
    }

    /**
     * Finds the item whose isTop field fired, checking pinned items first and matching by
     * identity.
     */
    @Nullable
    private CommentItemViewModel findItemByField(Observable field) {
        CommentItemViewModel item = searchByField(field, topItems);
        return item != null ? item : searchByField(field, items);
    }

    @Nullable
    private CommentItemViewModel searchByField(Observable field, List<CommentItemViewModel> list) {
        for (CommentItemViewModel itemViewModel : list) {
            if (itemViewModel.state.isTop == field) {
                return itemViewModel;
            }
        }
        return null;
    }

    /**
     * Every item added to either list passes through here; unbindItem undoes both registrations.
     */
    private void bindItem(CommentItemViewModel itemViewModel) {
        itemViewModel.state.isTop.addOnPropertyChangedCallback(itemChangeCallback);
        itemViewModel.addListener(itemCallback);
    }

    /**
     * Detaches both callbacks from each item in the list.
     */
    private void bindAll(List<CommentItemViewModel> list) {
        for (CommentItemViewModel itemViewModel : list) {
            unbindItem(itemViewModel);
        }
    }

    private void unbindItem(CommentItemViewModel itemViewModel) {
        itemViewModel.state.isTop.removeOnPropertyChangedCallback(itemChangeCallback);
        itemViewModel.removeListener(itemCallback);
    }

    private CommentItemViewModel findItemById(long rpId) {
        CommentItemViewModel item = searchById(topItems, rpId);
        return item != null ? item : searchById(items, rpId);
    }

    /**
     * Checks each item and then its replies through findReply, so like events for nested replies
     * also find their target.
     */
    private CommentItemViewModel searchById(ObservableList<CommentItemViewModel> list, long rpId) {
        for (CommentItemViewModel itemViewModel : list) {
            if (itemViewModel.state.rpId == rpId) {
                return itemViewModel;
            }
            CommentItemViewModel replyViewModel = itemViewModel.findReply(rpId);
            if (replyViewModel != null) {
                return replyViewModel;
            }
        }
        return null;
    }

    /**
     * Copies the follow state into items whose author matches the mid. Every item, matched or not,
     * also gets the event through updateRelation.
     */
    private void updateFollow(ObservableList<CommentItemViewModel> list, FollowViewModel followViewModel) {
        for (CommentItemViewModel item : list) {
            if (item.state.mid == followViewModel.getMid()) {
                item.relation.copyStateFrom(followViewModel);
            }
            item.updateRelation(followViewModel);
        }
    }
}
