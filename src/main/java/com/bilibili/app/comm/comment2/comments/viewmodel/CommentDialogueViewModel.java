/*
 * Loads a reply dialogue in pages that can grow both upward and downward by floor number, and
 * exposes it to data binding as observable flags and a list of item view models. Every load goes
 * through loadDialogue. It picks one of four LoadState objects from the prev, next and anchor
 * arguments, then calls CommentApi.fetchCommentDialogue. The callback either replaces the list or
 * adds a page to one end, and updates the end flags and the has-more state of upState and
 * downState. The requesting flag allows one request at a time. Each wrapped item gets
 * itemCallback, so changes reported by an item update items, count and empty.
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

import com.bilibili.api.BiliApiException;
import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.model.BiliComment;
import com.bilibili.app.comm.comment2.model.BiliCommentDialogue;
import com.bilibili.app.comm.comment2.model.CommentApi;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommentDialogueViewModel extends AccountAwareViewModel implements CommentPostListener {
    /**
     * One LoadState per kind of request: head for the first load, up for earlier floors, down for
     * later floors, and full for an anchored reload. Each request starts and stops exactly one of
     * them.
     */
    public final LoadState headState = new LoadState();
    public final LoadState upState = new LoadState();
    public final LoadState downState = new LoadState();
    public final LoadState fullState = new LoadState();

    public final ObservableBoolean error = new ObservableBoolean();
    public final ObservableBoolean failed = new ObservableBoolean();
    public final ObservableBoolean isEnd = new ObservableBoolean();
    public final ObservableBoolean upperEnd = new ObservableBoolean();
    public final ObservableBoolean lowerEnd = new ObservableBoolean();
    public final ObservableBoolean loading = new ObservableBoolean();
    /**
     * Starts true, so a view bound before any response shows the empty state; updateEmpty keeps it
     * equal to items.isEmpty().
     */
    public final ObservableBoolean empty = new ObservableBoolean(true);
    public final ObservableList<CommentItemViewModel> items = new ObservableArrayList<>();
    public final ObservableInt count = new ObservableInt();

    /**
     * Set when a request is sent and cleared only in the callback's finish methods, so any load
     * call made meanwhile returns false without sending anything.
     */
    private boolean requesting;
    private long rootId;
    private long replyId;

    /**
     * Evaluated through canLoadPrev. The && short-circuits, so no request is sent while upState
     * reports no more.
     */
    public final GuardedMapper<Void, Boolean> prevCheck = new GuardedMapper<>(input ->
            upState.isHasMore() && loadUp(findPrevTarget()));

    public final GuardedMapper<Void, Boolean> nextCheck = new GuardedMapper<>(input ->
            downState.isHasMore() && loadDown(findNextTarget()));

    public CommentDialogueViewModel(Context context, CommentContext commentContext, long rootId, long replyId) {
        super(context, commentContext);
        this.rootId = rootId;
        this.replyId = replyId;
    }

    @Override
    public void subscribeAccount() {
        super.subscribeAccount();
        // Registers eventListener on the bus for this comment context, so follow changes reach
        // every item through dispatchEvent.
        CommentEventBus.getInstance().addListener(getCommentContext(), eventListener);
    }

    @Override
    public void unsubscribeAccount() {
        super.unsubscribeAccount();
    }

    /**
     * With both arguments zero this is the initial load while isEnd is false. When isEnd is true,
     * the same call falls to the full-reload branch with anchor 0.
     */
    public boolean loadMore() {
        return loadRange(0, 0);
    }

    public boolean canLoadNext() {
        // GuardedMapper may return null; that is reported as false, the same as when no request
        // was started.
        Boolean result = nextCheck.map(null);
        return result == null ? false : result;
    }

    public boolean canLoadPrev() {
        Boolean result = prevCheck.map(null);
        return result == null ? false : result;
    }

    private boolean loadDown(final int next) {
        return loadRange(0, next);
    }

    private boolean loadUp(final int next) {
        return loadRange(next, 0);
    }

    private boolean loadRange(final int prev, final int next) {
        return loadDialogue(prev, next, 0);
    }

    /**
     * Returns true once a request has been sent and false only when one is already in flight; the
     * outcome arrives later in the callback.
     */
    private boolean loadDialogue(final int prev, final int next, final int anchor) {
        if (requesting) return false;

        requesting = true;

        // The four cases exclude one another. An anchor above 0 forces reset. Otherwise prev > 0
        // with next <= 0 is up, next > 0 with prev <= 0 is down, and both <= 0 is initial while
        // isEnd is false. Any other mix, including both positive, takes the full branch. Example:
        // prev 5, next 0, anchor 0 selects upState.
        final boolean reset = anchor > 0;
        final boolean initial = !reset && !isEnd.get() && next <= 0 && prev <= 0;
        final boolean up = !reset && next <= 0 && prev > 0;
        final boolean down = !reset && next > 0 && prev <= 0;

        int rPrev = prev;
        int rNext = next;

        LoadState target;

        if (initial)
            target = headState;
        else if (up)
            target = upState;
        else if (down)
            target = downState;
        else {
            // full reload: request downwards from the anchor floor
            target = fullState;
            // The full branch sends next = anchor and prev = 0, so with anchor 0 both bounds are
            // zero.
            rNext = anchor;
            rPrev = 0;
        }

        target.startLoading();
        // Holds the chosen LoadState for the callback; both finish methods stop this same state.
        final LoadState state = target;

        CommentApi.fetchCommentDialogue(context, commentContext.getThreadId(), commentContext.getType(), rootId, replyId, rPrev, rNext, new ApiCallback<BiliCommentDialogue>() {
            @Override
            public void onSuccess(@Nullable BiliCommentDialogue dialogue) {
                // A null body ends the request like a success with nothing changed: requesting is
                // cleared and the state is reset.
                if (dialogue == null) {
                    finish();
                    return;
                }

                loading.set(true);

                // A page counts as the last one when it is missing, empty or has fewer than 20
                // replies. Example: 12 replies give pageEnd true; exactly 20 give false.
                boolean pageEnd = dialogue.replies == null || dialogue.replies.isEmpty()
                        || dialogue.replies.size() < 20;

                // isEnd ends up false after the initial load or a short page, and true after any
                // other full page. loadDialogue reads it to choose between the initial and
                // full-reload branches.
                if (pageEnd || initial)
                    isEnd.set(false);
                else
                    isEnd.set(true);

                commentContext.setDraft(dialogue.isShowUpFlag());

                // Initial and reset responses replace the whole list. Old items are detached from
                // itemCallback first, so they stop calling back into this list.
                if (initial || reset) {
                    commentContext.setReplyable(dialogue.isShowFloor());
                    commentContext.setShareable(dialogue.isShowTopic());
                    commentContext.setDeletable(dialogue.isReadOnly());
                    unbindAll(items);
                    items.clear();
                    items.addAll(wrapComments(dialogue.replies));
                } else {
                    // Earlier pages go to the front and later pages to the end; findPrevTarget and
                    // findNextTarget rely on this ordering. The full branch without an anchor adds
                    // nothing here.
                    if (up)
                        items.addAll(0, wrapComments(dialogue.replies));
                    else if (down)
                        items.addAll(wrapComments(dialogue.replies));
                }

                // After the first page the top is treated as reached; only the bottom depends on
                // pageEnd.
                if (initial) {
                    upperEnd.set(true);
                    lowerEnd.set(pageEnd);
                }

                if (up) {
                    upperEnd.set(pageEnd);
                }

                if (down || reset) {
                    lowerEnd.set(pageEnd);
                }

                // count is set from the list size after every load; between loads, addReply and
                // item removals adjust it by one.
                count.set(items.size());
                updateEmpty();

                loading.set(false);

                // After the initial load, upState is closed, downState follows pageEnd, and both
                // are reset. Up and down loads update only their own side. A full reload only
                // closes downState, and only when lowerEnd is set.
                if (initial) {
                    upState.markNoMore();
                    if (pageEnd) downState.markNoMore();
                    else downState.markHasMore();
                    downState.reset();
                    upState.reset();
                } else if (up) {
                    if (pageEnd) upState.markNoMore();
                    else upState.markHasMore();
                } else if (down) {
                    if (pageEnd) downState.markNoMore();
                    else downState.markHasMore();
                } else if (lowerEnd.get()) {
                    downState.markNoMore();
                }

                // Resets the state used for this request and clears requesting so the next load
                // can start.
                finish();
            }

            @Override
            public boolean isCancel() {
                // The request counts as cancelled once watchDog is disabled.
                return !watchDog.isEnabled();
            }

            @Override
            public void onError(Throwable t) {
                // error is cleared first and set only for API code 12002. Any other
                // BiliApiException sets failed, and other throwables set neither flag.
                error.set(false);
                if (t instanceof BiliApiException) {
                    BiliApiException error = (BiliApiException) t;
                    if (error.mCode == 12002) {
                        CommentDialogueViewModel.this.error.set(true);
                    } else {
                        failed.set(true);
                    }
                }
                finish(t);
            }

            private void finish() {
                error.set(false);
                state.reset();
                state.stopLoading();
                requesting = false;
            }

            // The failure path records the throwable on the state instead of resetting it, then
            // frees requesting the same way as the success path.
            private void finish(Throwable t) {
                state.fail(t);
                state.stopLoading();
                requesting = false;
            }
        });

        return true;
    }

    /**
     * Returns an immutable empty list for null or empty input. Each wrapped item is attached to
     * itemCallback and unselected before it is returned.
     */
    private List<CommentItemViewModel> wrapComments(List<BiliComment> comments) {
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

    @Override
    public void addReply(BiliComment comment) {
        if (comment == null) return;
        CommentItemViewModel item = new CommentItemViewModel(context, commentContext, watchDog, comment);
        attachItem(item);
        items.add(item);
        count.set(count.get() + 1);
        updateEmpty();
    }

    public boolean isEmpty() {
        return empty.get();
    }

    public boolean hasError() {
        return error.get();
    }

    public boolean isNotError() {
        return !hasError();
    }

    private void updateEmpty() {
        empty.set(items.isEmpty());
    }

    private void attachItem(CommentItemViewModel item) {
        item.addListener(itemCallback);
    }

    /**
     * Attached to every item. When an item reports itself, it is dropped from items and released
     * only if it was present; count is lowered by one and empty is updated.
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
     * Only removes itemCallback from each item; the caller clears the list afterwards.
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
     * Items whose author mid matches the event get its relation state copied, and every item then
     * gets updateRelation.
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

    /**
     * Scans from the front for the first item with a positive floor and returns the floor before
     * it, skipping items without a floor. Example: floors 0, 7, 8 give 6. A return of 0 makes
     * loadUp request the initial or full-reload path.
     */
    private int findPrevTarget() {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            CommentItemViewModel item = items.get(i);
            int floor = item.state.floor.get();
            if (floor > 0) return floor - 1;
        }
        return 0;
    }

    /**
     * Scans from the end for the last item with a positive floor and returns the floor after it.
     * Example: floors 7, 8, 0 give 9; no floors give 0.
     */
    private int findNextTarget() {
        for (int i = items.size() - 1; i >= 0; i--) {
            CommentItemViewModel item = items.get(i);
            int floor = item.state.floor.get();
            if (floor > 0) return floor + 1;
        }
        return 0;
    }
}
