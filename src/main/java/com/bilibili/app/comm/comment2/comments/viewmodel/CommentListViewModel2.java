/*
 * Loads a paged comment list and keeps it in three observable sections: pinned top items, hot
 * items and ordinary replies. loadPageByRoot is the single entry point; it allows one request at a
 * time, picks a LoadState from the next and previous cursor values, and its callback merges the
 * result into the sections, cursors, counters and child view models. Each created item is bound to
 * two listeners. One moves the item between sections when its top flag flips, and the other
 * removes it on add or remove events. Shared events from CommentEventBus copy like and follow
 * state onto matching items between subscribeAccount and unsubscribeAccount.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel;

import android.content.Context;
import android.databinding.Observable;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.databinding.ObservableList;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import app.player.AppResources2;
import app.player.CommentPostListener;
import app.player.CommentRouter;
import app.player.GuardedMapper;
import app.player.ObservableUtils;

import com.bilibili.api.BiliApiException;
import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.attachment.ShareContent;
import com.bilibili.app.comm.comment2.model.BiliComment;
import com.bilibili.app.comm.comment2.model.BiliCommentCursor;
import com.bilibili.app.comm.comment2.model.BiliCommentCursorList;
import com.bilibili.app.comm.comment2.model.BiliCommentTop;
import com.bilibili.app.comm.comment2.model.CommentApi;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.danmaku.android.log.BLog;

public final class CommentListViewModel2 extends AccountAwareViewModel implements CommentPostListener {


    /**
     * Set while a request is in flight. Every callback path must clear it, or all later loads
     * return false.
     */
    private boolean requesting;
    /**
     * The cursor values from the last response. Zero means none, and the getters below clamp
     * negative values to zero.
     */
    private int prevCursor;
    private int nextCursor;

    /**
     * One load state per request kind: first page, earlier page, later page, and root or other.
     */
    public final LoadState rootState = new LoadState();
    public final LoadState prevState = new LoadState();
    public final LoadState nextState = new LoadState();
    public final LoadState subState = new LoadState();

    public final ObservableBoolean loading = new ObservableBoolean();
    public final ObservableBoolean isEmptyState = new ObservableBoolean(true);
    public final ObservableBoolean hasMoreHots = new ObservableBoolean();
    public final ObservableBoolean hasMore = new ObservableBoolean();
    public final ObservableBoolean refreshing = new ObservableBoolean();
    public final ObservableBoolean forbidden = new ObservableBoolean(false);
    public final ObservableInt totalCount = new ObservableInt();

    public final ObservableList<CommentItemViewModel> topItems = new ObservableArrayList<>();
    public final ObservableList<CommentItemViewModel> hotItems = new ObservableArrayList<>();
    public final ObservableList<CommentItemViewModel> replyItems = new ObservableArrayList<>();

    public final GuardedMapper<Void, Boolean> loadRootAction = new GuardedMapper<Void, Boolean>(v -> loadReplies());
    /**
     * The top edge loads via nextState and loadNext, the bottom edge via prevState and
     * loadPrevious. Each runs only while its state reports more data.
     */
    public final GuardedMapper<Void, Boolean> topLoadable = new GuardedMapper<Void, Boolean>(
            v -> nextState.isHasMore() && loadNext(getNextCursor()));
    public final GuardedMapper<Void, Boolean> bottomLoadable = new GuardedMapper<Void, Boolean>(
            v -> prevState.isHasMore() && loadPrevious(getPrevCursor()));

    /**
     * Copies the comment context's values and the attachment's bundle (when there is one) into a
     * router bundle, titled with the hots string, and opens the hot-comments screen.
     */
    public final GuardedMapper<Void, Void> openHotsAction = new GuardedMapper<Void, Void>(v -> {

        ShareContent content = getCommentContext().getAttachment();
        CommentRouter.Builder builder = new CommentRouter.Builder();
        Bundle params = builder.setOid(commentContext.getThreadId())
                .setType(commentContext.getType())
                .setSubType(commentContext.getSourceType())
                .setSyncFollowing(commentContext.isTop())
                .setFollowingType(commentContext.getMode())
                .setDynamicType(commentContext.getAttachType())
                .setFloatInput(commentContext.isEnabled())
                .setDisableInput(commentContext.isHot())
                .setDisableInputDesc(commentContext.getExtra())
                .setAssistant(commentContext.isReply())
                .setBlocked(commentContext.isPinned())
                .setShowFloor(commentContext.isReplyable())
                .setReadOnly(commentContext.isDeletable())
                .setShowUpFlag(commentContext.isDraft())
                .setWebFullScreen(commentContext.isLikeable())
                .setUpperId(commentContext.getTimestamp())
                .setUpperDesc(commentContext.getContent())
                .setTitle(context.getString(AppResources2.StringResources.comment2_hots_title))
                .setFrom(commentContext.getOffset()).setManuscriptInfo(content == null ? null : content.getBundle())
                .build();
        CommentRouter.openHotIntent(context, params);
        return null;
    });

    /**
     * Fires when an item's top flag changes. The sender is that flag, which is how findItem
     * locates the item.
     */
    private Observable.OnPropertyChangedCallback fieldChangedListener =
            new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    boolean same = ObservableUtils.getBoolean(sender);
                    CommentItemViewModel vm = findItem(sender);
                    if (vm != null) {
                        // Becoming top moves the item into topItems and out of both other
                        // sections.
                        if (same) {
                            topItems.add(vm);
                            hotItems.remove(vm);
                            replyItems.remove(vm);
                        } else {
                            topItems.remove(vm);


                            // non-hot items go back into the reply list by sort order
                            if(!vm.state.isSelected.get()){
                                // Assumes replyItems runs in descending floor order and inserts
                                // before the first item with a lower floor. Example: floors [10,
                                // 7, 3] and an item of floor 5 give index 2, before the 3.
                                for (int i = 0; i < replyItems.size(); i++) {
                                    CommentItemViewModel vm1 = replyItems.get(i);
                                    int position = vm1.state.floor.get();
                                    if (vm.state.floor.get() > position) {
                                        replyItems.add(i, vm);
                                        break;
                                    }

                                }
                                // No lower floor was found, or the list is empty, so the item is
                                // appended at the end.
                                if (!replyItems.contains(vm)) {
                                    replyItems.add(vm);
                                }
                            }else {
                                // A selected item was shown as hot, so it goes back to the end of
                                // hotItems.
                                hotItems.add(vm);
                            }

                        }
                    }
                }
            };

    public final Observable.OnPropertyChangedCallback changeListener;

    public final NoticeViewModel noticeVm;
    public final CommentConfigViewModel configVm;
    public final PrimaryFoldedViewModel foldVm;

    /**
     * The child view models share this context, comment context and watch dog, and configVm gets
     * the same totalCount observable.
     */
    public CommentListViewModel2(Context context, CommentContext content, @NonNull Observable.OnPropertyChangedCallback changeListener) {
        super(context, content);
        this.changeListener = changeListener;

        noticeVm = new NoticeViewModel(this.context, commentContext, watchDog);
        configVm = new CommentConfigViewModel(this.context, commentContext, watchDog, totalCount);
        foldVm = new PrimaryFoldedViewModel(this.context, commentContext, watchDog, PrimaryFoldedViewModel.FoldType.COMMENT);
    }


    @Override
    public void subscribeAccount() {
        super.subscribeAccount();
        // The bus listener is keyed by the comment context. unsubscribeAccount must remove it with
        // the same context.
        CommentEventBus.getInstance().addListener(getCommentContext(), eventListener);
    }

    @Override
    public void unsubscribeAccount() {
        super.unsubscribeAccount();
        CommentEventBus.getInstance().removeListener(getCommentContext(), eventListener);
    }


    public boolean loadReplies() {
        return loadPage(0, 0);
    }

    public boolean loadRepliesByRoot(long root) {
        return loadPageByRoot(0, 0, root);
    }


    /**
     * A null result from the mapper counts as false.
     */
    public boolean canLoadTop() {
        Boolean result = topLoadable.map(null);
        return result == null ? false : result;
    }

    public boolean canLoadBottom() {
        Boolean result = bottomLoadable.map(null);
        return result == null ? false : result;
    }

    private boolean loadNext(int next) {
        return loadPage(next, 0);
    }

    private boolean loadPrevious(int prev) {
        return loadPage(0, prev);
    }

    private boolean loadPage(int next, int prev) {
        return loadPageByRoot(next, prev, 0);
    }

    /**
     * Returns false without requesting when a load is already running, and true once a request has
     * been sent. Example: next 0 and prev 0 give first (rootState); prev 5 gives pre (prevState);
     * next 5 gives next_ (nextState). Any root above 0, or both cursors positive, uses subState.
     * The root value itself only chooses this branch and the byRoot handling below.
     */
    private boolean loadPageByRoot(int next, int prev, long root) {
        boolean byRoot = false;
        if (requesting) return byRoot;
        requesting = true;
        byRoot = root > 0;
        final boolean first = !byRoot && next <= 0 && prev <= 0;
        final boolean pre = !byRoot && next <= 0 && prev > 0;
        final boolean next_ = !byRoot && next > 0 && prev <= 0;
        LoadState state;
        if (first) {
            state = rootState;
        } else if (pre) {
            state = prevState;
        } else if (next_) {
            state = nextState;
        } else {
            state = subState;
        }
        state.startLoading();
        // Final copies let the anonymous callback read the request kind. Inside onSuccess, the
        // names pre and next are reused for the cursor's begin and end flags.
        final LoadState finalState = state;
        final boolean finalNext = next_;
        final boolean finalPre = pre;
        final boolean finalByRoot = byRoot;

        CommentApi.fetchCursorListByContext(context, commentContext, configVm.getType(), next, prev, new ApiCallback<BiliCommentCursorList>() {

            @Override
            public void onSuccess(@Nullable BiliCommentCursorList list) {
                // A null body just ends the load, leaving lists, cursors and flags as they were.
                if (list == null) {
                    finishLoading();
                    return;
                }
                refreshing.set(true);
                BiliCommentCursorList.Upper upper = list.upper;
                if (upper != null) {
                    commentContext.setTimestamp(upper.mid);
                    // Marks the context when the signed-in account's mid equals the upper's mid.
                    commentContext.setVip(BiliAccount.getInstance(context).getMid() == upper.mid);

                }
                commentContext.setReply(list.isAssistant());
                commentContext.setPinned(list.isInBlackList());
                commentContext.setDraft(list.isShowUpFlag());
                // Notice, config and cursor settings are taken from the first page only.
                if (first) {
                    commentContext.setShareable(list.isShowTopic());
                    commentContext.setSortType(list.vote);
                    commentContext.setReplyable(list.isShowFloor());
                    commentContext.setDeletable(list.isReadOnly());
                    noticeVm.setNotice(list.notice);
                    configVm.setConfig(list.config);
                    configVm.applyCursor(list.cursor, changeListener);
                }
                BiliCommentCursor cursor = list.cursor;
                if (cursor != null) {
                    totalCount.set(cursor.allCount);
                    // set() does not notify when the value is unchanged. A zero count arriving
                    // over an existing zero is pushed to observers explicitly.
                    if (totalCount.get() == 0 && cursor.allCount == 0) {
                        totalCount.notifyChange();
                    }
                }
                List<BiliComment> replies = list.replies;
                boolean noData = replies == null || replies.isEmpty();
                boolean pre = list.cursor != null && list.cursor.isBegin;
                boolean next = list.cursor != null && list.cursor.isEnd;
                // The list is treated as ended when the page is empty, the cursor is at its
                // beginning or end, or the last reply is at floor 1 or lower.
                boolean terminied = noData || pre || next || replies.get(replies.size() - 1).mFloor <= 1;
                if (terminied || first) {
                    hasMore.set(false);
                } else if (finalByRoot) {
                    hasMore.set(true);
                }

                // Type 3 creates the list's reply items as selected, the same flag hot items get.
                boolean useHot = configVm.getType() == 3;

                // The first page and root loads replace everything, including both cursors.
                // Earlier pages are prepended and later pages appended, each updating only its own
                // cursor.
                if (first || finalByRoot) {
                    clearAll();
                    replyItems.addAll(convertReplies(replies, useHot));
                    foldVm.updateFolder(list.folder, next);
                    prevCursor = cursor == null ? prevCursor : cursor.prev;
                    nextCursor = cursor == null ? nextCursor : cursor.next;
                } else if (finalPre) {
                    prevCursor = cursor == null ? prevCursor : cursor.prev;
                    replyItems.addAll(0, convertReplies(replies, useHot));

                } else if (finalNext) {
                    nextCursor = cursor == null ? nextCursor : cursor.next;
                    replyItems.addAll(convertReplies(replies, useHot));
                    foldVm.updateFolder(list.folder, next);
                } else {
                    foldVm.updateFolder(list.folder, next);
                }

                // Top and hot sections refill only on the first page, or on an earlier page that
                // reached the beginning, and only when the section is still empty.
                boolean fillUpdate = first || (finalPre && terminied && pre);
                BiliCommentTop top = list.top;
                // top and hot sections are only filled on the first page or at the start of the list
                if (fillUpdate && topItems.isEmpty() && top != null) {
                    List<CommentItemViewModel> tops = new ArrayList<>();
                    // Pinned items are ordered admin, upper, vote, skipping null ones.
                    if (top.admin != null) tops.add(createItem(top.admin, false));
                    if (top.upper != null) tops.add(createItem(top.upper, false));
                    if (top.vote != null) tops.add(createItem(top.vote, false));
                    if (!tops.isEmpty()) {
                        topItems.addAll(tops);
                    }
                }
                if (fillUpdate && hotItems.isEmpty()) {
                    List<BiliComment> hots = list.hots;
                    int limit = commentContext.getPageSize();
                    if (hots == null || hots.isEmpty()) {
                        hasMoreHots.set(false);
                    } else {
                        hotItems.addAll(convertReplies(hots, true));
                        // More hots are assumed when a full page came back. Example: page size 20
                        // with 20 hots gives true, with 5 hots gives false.
                        hasMoreHots.set(hots.size() >= limit);
                    }

                }
                updateEmpty();
                refreshing.set(false);
                // After the first page, nothing lies before it, and later pages exist unless the
                // list ended at its end cursor.
                if (first) {
                    prevState.markNoMore();
                    if (terminied && next) {
                        nextState.markNoMore();
                    } else {
                        nextState.markHasMore();
                    }
                    nextState.reset();
                    prevState.reset();
                } else if (finalPre) {
                    if (terminied && pre) {
                        prevState.markNoMore();
                    } else {
                        prevState.markHasMore();
                    }
                } else if (finalNext) {
                    if (terminied && next) {
                        nextState.markNoMore();
                    } else {
                        nextState.markHasMore();
                    }
                } else {
                    boolean reachedFirstFloor = replies != null && replies.size() > 0 &&
                            replies.get(replies.size() - 1).mFloor <= 1;
                    if (reachedFirstFloor) {
                        //楼层为1无更多
                        nextState.markNoMore();
                    }
                }

                finishLoading();
                if (replies != null) {
                    Log.d("PrimaryCommentListVM", String.valueOf(replies.size()));
                }
            }

            // Clears the in-flight flag and resets the forbidden flag, notifying even when it was
            // already false.
            private void finishLoading() {
                finalState.reset();
                finalState.stopLoading();
                loading.set(false);
                forbidden.set(false);
                forbidden.notifyChange();
                requesting = false;
            }

            @Override
            public void onError(Throwable throwable) {
                loading.set(false);
                if (throwable instanceof BiliApiException) {
                    BiliApiException api = (BiliApiException) throwable;
                    // For code 12002 on a first-page request, all sections and cursors are
                    // cleared. The method then still falls through to finishWithError.
                    if (api.mCode == 12002) {
                        if (first) {
                            clearAll();
                            reset();
                        }
                        loading.set(true);
                    } else if (api.mCode == 12055) {
                        forbidden.set(true);
                        finalState.reset();
                        finalState.stopLoading();
                        requesting = false;
                        return;
                    }
                }
                finishWithError(throwable);
                BLog.efmt("PrimaryCommentListVM", "error:%s", throwable);
            }

            private void finishWithError(Throwable throwable) {
                finalState.fail(throwable);
                finalState.stopLoading();
                requesting = false;
            }

            @Override
            public boolean isCancel() {
                // The request counts as cancelled once the watch dog is disabled.
                return !watchDog.isEnabled();
            }
        });
        return true;
    }

    private List<CommentItemViewModel> convertReplies(List<BiliComment> replies, boolean useHot) {
        return convertRepliesFiltered(replies, useHot, true);
    }

    /**
     * Returns an empty immutable list for null or empty input. With filter on, top comments are
     * skipped because they belong in topItems.
     */
    private List<CommentItemViewModel> convertRepliesFiltered(List<BiliComment> replies, boolean useHot, boolean filter) {
        final boolean noData = replies == null || replies.isEmpty();
        if (noData) {
            return Collections.emptyList();
        }
        List<CommentItemViewModel> items = new ArrayList<>(replies.size());
        for (int i = 0, size = replies.size(); i < size; i++) {
            BiliComment reply = replies.get(i);
            if (reply.isTop() && filter) {
                continue;
            }
            CommentItemViewModel item = createItem(reply, useHot);
            items.add(item);
        }
        return items;
    }

    /**
     * A newly posted reply goes to the top of replyItems and raises the total by one.
     */
    @Override
    public void addReply(BiliComment reply) {
        if (reply != null) {
            CommentItemViewModel viewModel = createItem(reply, false);
            replyItems.add(0, viewModel);
            totalCount.set(totalCount.get() + 1);
            updateEmpty();
        }
    }

    /**
     * Every created item is bound to both listeners. Items must pass through unbindItem before
     * being dropped.
     */
    private CommentItemViewModel createItem(BiliComment comment, boolean hot) {
        CommentItemViewModel vm = new CommentItemViewModel(context, commentContext, watchDog, comment);
        bindItem(vm);
        vm.setSelected(hot);
        return vm;
    }

    public boolean isEmpty() {
        return isEmptyState.get();
    }

    public boolean isLoading() {
        return loading.get();
    }

    /**
     * Unbinding has to happen before clearing, or the listeners stay attached to items no longer
     * held.
     */
    public void clearAll() {
        unbindAll(topItems);
        unbindAll(hotItems);
        unbindAll(replyItems);
        topItems.clear();
        hotItems.clear();
        replyItems.clear();
    }

    public void reset() {
        prevCursor = 0;
        nextCursor = 0;
        hasMoreHots.set(false);
        foldVm.updateFolder(null, false);
        configVm.setConfig(null);
        noticeVm.setNotice(null);
        updateEmpty();
    }

    /**
     * Empty only when all three sections are empty and no folded entry is shown.
     */
    private void updateEmpty() {
        isEmptyState.set(topItems.isEmpty() && hotItems.isEmpty() && replyItems.isEmpty() && !foldVm.isFolded());
    }


    @Nullable
    private CommentItemViewModel findItem(Observable sender) {
        CommentItemViewModel vm = findItemIn(sender, topItems);
        if (vm == null) vm = findItemIn(sender, hotItems);
        return vm == null ? findItemIn(sender, replyItems) : vm;
    }

    @Nullable
    private CommentItemViewModel findItemIn(Observable sender, List<CommentItemViewModel> items) {
        for (CommentItemViewModel vm : items) {
            if (vm.state.isTop == sender) {
                return vm;
            }
        }
        return null;
    }

    private void bindItem(CommentItemViewModel vm) {
        vm.state.isTop.addOnPropertyChangedCallback(fieldChangedListener);
        vm.addListener(itemListener);
    }

    private void unbindAll(List<CommentItemViewModel> items) {
        for (CommentItemViewModel vm : items) {
            unbindItem(vm);
        }
    }

    private void unbindItem(CommentItemViewModel vm) {
        vm.state.isTop.removeOnPropertyChangedCallback(fieldChangedListener);
        vm.removeListener(itemListener);
    }

    private CommentItemViewModel findById(long rpid) {
        CommentItemViewModel item = findByIdIn(topItems, rpid);
        if (item == null) {
            item = findByIdIn(hotItems, rpid);
        }
        return item == null ? findByIdIn(replyItems, rpid) : item;

    }

    /**
     * Checks each item, then its nested replies through findReply, and returns the first match.
     */
    private CommentItemViewModel findByIdIn(ObservableList<CommentItemViewModel> items, long rpid) {
        for (CommentItemViewModel one : items) {
            if (one.state.rpId == rpid) {
                return one;
            }
            CommentItemViewModel item = one.findReply(rpid);
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    /**
     * Items by the followed user copy its state. Every item, matching or not, gets updateRelation.
     */
    private void notifyItemEvent(ObservableList<CommentItemViewModel> items, FollowViewModel followViewModel) {
        for (CommentItemViewModel vm : items) {
            if (vm.state.mid == followViewModel.getMid()) {
                vm.relation.copyStateFrom(followViewModel);
            }
            vm.updateRelation(followViewModel);
        }
    }

    private CommentEventBus.EventListener eventListener = new CommentEventBus.DefaultEventListener() {
        @Override
        protected void onActionChanged(CommentActionViewModel action) {
            super.onActionChanged(action);
            CommentItemViewModel item = findById(action.getRpid());
            // The identity check skips copying when the event object is the item's own like view
            // model.
            if (item != null && item.like != action) {
                item.like.copyStateFrom(action);
            }
        }

        @Override
        protected void onFollowChanged(FollowViewModel followViewModel) {
            super.onFollowChanged(followViewModel);
            notifyItemEvent(topItems, followViewModel);
            notifyItemEvent(hotItems, followViewModel);
            notifyItemEvent(replyItems, followViewModel);
        }
    };

    /**
     * onAdd and onRemove both remove the item from every section.
     */
    private ItemCallback<CommentItemViewModel> itemListener = new ItemCallback() {
        @Override
        public void onAdd(Object params) {
            removeFromAll((CommentItemViewModel) params);
        }

        @Override
        public void onRemove(Object params) {
            removeFromAll((CommentItemViewModel) params);
        }

        // Subtracts the item plus its replies from the total. Example: a comment with 4 replies
        // lowers it by 5. An item is released only for a section it was actually removed from.
        public void removeFromAll(CommentItemViewModel vm) {
            removeFrom(vm, topItems);
            removeFrom(vm, hotItems);
            removeFrom(vm, replyItems);
            int total = vm.state.replyCount.get() + 1;
            totalCount.set(totalCount.get() - total);
            CommentListViewModel2.this.updateEmpty();
        }

        private void removeFrom(CommentItemViewModel vm, List<CommentItemViewModel> items) {
            boolean removed = items.remove(vm);
            if (removed) {
                vm.release();
            }
        }
    };

    /**
     * Zero means "no cursor", so a negative value becomes 0. loadPrevious(0) is then classified as
     * a first-page load.
     */
    private int getPrevCursor() {
        return prevCursor > 0 ? prevCursor : 0;
    }

    private int getNextCursor() {
        return nextCursor > 0 ? nextCursor : 0;
    }


}
