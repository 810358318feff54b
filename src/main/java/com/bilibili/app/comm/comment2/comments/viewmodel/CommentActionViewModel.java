/*
 * Holds the interaction state of one comment, identified by rpid, and exposes its actions as
 * GuardedMapper commands. Like, dislike, stick and delete each go through a request method that
 * refuses to start while its own request is pending. The method then calls the CommentApi endpoint
 * and returns a Bolts Task completed from the ApiCallback. ActionState observables change only in
 * onSuccess, after the server accepts the call, and errors leave them untouched. Toggle commands
 * pick the on or off command from the current state. The stick commands need a topSource injected
 * with setTopSource first; otherwise they log a warning and return null.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel;

import android.content.Context;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.support.annotation.Nullable;
import android.util.Log;

import app.player.CommentRouter;
import app.player.GuardedMapper;
import app.player.Mapper;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.model.CommentApi;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;

public final class CommentActionViewModel extends CommentViewModel {
    /**
     * Observables a view binds to; copy and copyStateFrom carry their values into another
     * instance.
     */
    public final ActionState state = new ActionState();
    public final GuardedMapper<Void, Task<Boolean>> toggleLike;
    public final GuardedMapper<Void, Task<Boolean>> like;
    public final GuardedMapper<Void, Task<Boolean>> unlike;
    public final GuardedMapper<Void, Task<Boolean>> toggleHate;
    public final GuardedMapper<Void, Task<Boolean>> hate;
    public final GuardedMapper<Void, Task<Boolean>> unhate;
    public final GuardedMapper<Void, Task<Boolean>> toggleTop;
    public final GuardedMapper<Void, Task<Boolean>> top;
    public final GuardedMapper<Void, Task<Boolean>> untop;
    public final GuardedMapper<Void, Task<Boolean>> delete;
    public final GuardedMapper<Void, Void> report;
    /**
     * Comment id sent with every request; the constructor rejects zero or negative values.
     */
    private long rpid;
    /**
     * One pending flag per action, set before the API call and cleared in both onSuccess and
     * onError. While a flag is set, the matching request method returns null instead of a Task. A
     * copy starts with all flags false.
     */
    private boolean likeInFlight;
    private boolean hateInFlight;
    private boolean topInFlight;
    private boolean deleteInFlight;
    /**
     * Passed as they are to the report screen when report runs. They stay null unless set through
     * the setters or carried over by copy.
     */
    private String reportReason;
    private String reportDetail;

    public CommentActionViewModel(Context context, CommentContext commentContext, WatchDog watchDog, long rpid) {
        super(context, commentContext, watchDog);
        this.rpid = rpid;
        // Checked after super, so a null context, commentContext or watchDog is reported before a
        // bad rpid.
        if (this.rpid <= 0) {
            throw new IllegalArgumentException("invalid rpid");
        }
        // Resolves like or unlike when invoked, not now, so it can refer to fields assigned on the
        // following lines. Example: liked is true, so unlike runs and sends 0 to the server.
        this.toggleLike = new GuardedMapper<Void, Task<Boolean>>(new Mapper<Void, Task<Boolean>>() {
            @Override
            public Task<Boolean> map(Void v) {
                return state.liked.get() ? unlike.apply(v) : like.apply(v);
            }
        });
        this.like = new GuardedMapper<>(v -> requestLike(true));
        this.unlike = new GuardedMapper<>(v -> requestLike(false));
        this.toggleHate = new GuardedMapper<Void, Task<Boolean>>(new Mapper<Void, Task<Boolean>>() {
            @Override
            public Task<Boolean> map(Void v) {
                return state.disliked.get() ? unhate.apply(v) : hate.apply(v);
            }
        });
        this.hate = new GuardedMapper<>(v -> requestHate(true));
        this.unhate = new GuardedMapper<>(v -> requestHate(false));
        this.toggleTop = new GuardedMapper<Void, Task<Boolean>>(new Mapper<Void, Task<Boolean>>() {
            @Override
            public Task<Boolean> map(Void v) {
                // Without a topSource there is no current stick state to toggle, so the command
                // logs and yields null rather than a Task.
                if (state.topSource == null) {
                    Log.w("comment.vm.action", "toggle sticky command was called without 'mIsTop' init.");
                    return null;
                }
                return state.topSource.get() ? untop.apply(v) : top.apply(v);
            }
        });
        // top and untop log their own warning here before requestTop makes the same null check.
        this.top = new GuardedMapper<>(v -> {
            if (state.topSource == null) {
                Log.w("comment.vm.action", "stick command was called without 'mIsTop' init.");
                return null;
            }
            return requestTop(true);
        });
        this.untop = new GuardedMapper<>(v -> {
            if (state.topSource == null) {
                Log.w("comment.vm.action", "cancel stick command was called without 'mIsTop' init.");
                return null;
            }
            return requestTop(false);
        });
        this.delete = new GuardedMapper<>(v -> requestDelete());
        // Opens the report screen through CommentRouter with the thread id, type, rpid and the
        // stored reason and detail. It changes no state and returns null.
        this.report = new GuardedMapper<>(new Mapper<Void, Void>() {
            @Override
            public Void map(Void v) {
                final CommentContext commentContext = getCommentContext();
                CommentRouter.openReport(context,
                        commentContext.getThreadId(), commentContext.getType(), rpid,
                        reportReason, reportDetail);
                return null;
            }
        });
    }

    /**
     * Copies count, liked, disliked, sticky and the topped and pinned values from another
     * instance; flagged and the report texts are not copied. Topped and pinned are written through
     * this instance's own sources, so they are dropped when those sources are unset. The local
     * named state shadows the field, which is why the targets use this.state.
     */
    public void copyStateFrom(CommentActionViewModel source) {
        final ActionState state = source.state;
        this.state.count.set(state.count.get());
        this.state.liked.set(state.liked.get());
        this.state.disliked.set(state.disliked.get());
        this.state.setTopped(state.isTopped());
        this.state.setPinned(state.isPinned());
        this.state.sticky.set(state.sticky.get());
    }

    public long getRpid() {
        return rpid;
    }

    /**
     * Package-private setters used by copy and by code in this package to seed state. They write
     * the observables directly, with no server call.
     */
    void setCount(int count) {
        state.count.set(count);
    }

    void setLiked(boolean liked) {
        state.liked.set(liked);
    }

    void setDisliked(boolean disliked) {
        state.disliked.set(disliked);
    }

    void setFlagged(boolean flagged) {
        state.flagged.set(flagged);
    }

    /**
     * The observable is stored by reference, so requestTop writes into the caller's object and the
     * caller sees the change.
     */
    void setTopSource(ObservableBoolean source) {
        this.state.topSource = source;
    }

    /**
     * Stored by reference; requestDelete clears it on success.
     */
    void setPinSource(ObservableBoolean source) {
        this.state.pinSource = source;
    }

    void setReportReason(String reason) {
        reportReason = reason;
    }

    void setReportDetail(String detail) {
        reportDetail = detail;
    }

    void setSticky(boolean sticky) {
        state.sticky.set(sticky);
    }

    /**
     * Returns null, not a Task, when a like request is already pending, so callers must handle a
     * null result.
     */
    @Nullable
    private Task<Boolean> requestLike(final boolean like) {
        if (likeInFlight) {
            return null;
        }
        likeInFlight = true;
        final TaskCompletionSource<Boolean> task = new TaskCompletionSource<>();
        final ApiCallback<Void> callback = new ApiCallback<Void>() {
            @Override
            public void onSuccess(@Nullable Void data) {
                likeInFlight = false;
                state.liked.set(like);
                // Liking adds one to the count and clears disliked. Unliking subtracts one but
                // never goes below zero: with count 0, max(-1, 0) leaves 0.
                if (like) {
                    state.count.set(state.count.get() + 1);
                    state.disliked.set(false);
                } else {
                    state.count.set(Math.max(state.count.get() - 1, 0));
                }
                // In a VIP context sticky follows the like state.
                if (commentContext.isVip()) {
                    state.sticky.set(like);
                }
                task.setResult(like);
            }

            @Override
            public void onError(Throwable t) {
                // The pending flag is cleared so the action can be retried; ActionState is left as
                // it was.
                likeInFlight = false;
                task.setError((Exception) t);
            }

            // Reports the request as cancelled once the WatchDog is disabled.
            @Override
            public boolean isCancel() {
                return !getWatchDog().isEnabled();
            }
        };
        BiliAccount account = BiliAccount.getInstance(context);
        // The server flag is 1 to set the like and 0 to remove it.
        CommentApi.likeComment(account.getAccessKey(), commentContext.getThreadId(), commentContext.getType(),
                rpid, like ? 1 : 0, callback);
        return task.getTask();
    }

    @Nullable
    private Task<Boolean> requestHate(final boolean hate) {
        if (hateInFlight) {
            return null;
        }
        hateInFlight = true;
        final TaskCompletionSource<Boolean> task = new TaskCompletionSource<>();
        final ApiCallback<Void> callback = new ApiCallback<Void>() {
            @Override
            public void onSuccess(@Nullable Void data) {
                hateInFlight = false;
                state.disliked.set(hate);
                // Only a new dislike on a liked comment drops the like and its count. Example:
                // count 5 and liked, a dislike succeeds, so liked becomes false, disliked true and
                // count 4. Undoing a dislike leaves liked and count alone.
                if (hate && state.liked.get()) {
                    state.liked.set(false);
                    state.count.set(Math.max(state.count.get() - 1, 0));
                    if (commentContext.isVip()) {
                        state.sticky.set(false);
                    }
                }
                task.setResult(hate);
            }

            @Override
            public void onError(Throwable t) {
                hateInFlight = false;
                task.setError((Exception) t);
            }

            @Override
            public boolean isCancel() {
                return !getWatchDog().isEnabled();
            }
        };
        BiliAccount account = BiliAccount.getInstance(context);
        CommentApi.dislikeComment(account.getAccessKey(), commentContext.getThreadId(), commentContext.getType(),
                rpid, hate ? 1 : 0, callback);
        return task.getTask();
    }

    @Nullable
    private Task<Boolean> requestTop(final boolean top) {
        // Also returns null when topSource is missing, since onSuccess writes to it.
        if (topInFlight || state.topSource == null) {
            return null;
        }
        topInFlight = true;
        final TaskCompletionSource<Boolean> task = new TaskCompletionSource<>();
        final ApiCallback<Void> callback = new ApiCallback<Void>() {
            @Override
            public void onSuccess(@Nullable Void data) {
                topInFlight = false;
                // Stick state lives only in the injected topSource; ActionState has no field of
                // its own for it.
                state.topSource.set(top);
                task.setResult(top);
            }

            @Override
            public void onError(Throwable t) {
                topInFlight = false;
                task.setError((Exception) t);
            }

            @Override
            public boolean isCancel() {
                return !getWatchDog().isEnabled();
            }
        };
        BiliAccount account = BiliAccount.getInstance(context);
        CommentApi.stickComment(account.getAccessKey(), commentContext.getThreadId(), commentContext.getType(),
                rpid, top ? 1 : 0, callback);
        return task.getTask();
    }

    @Nullable
    private Task<Boolean> requestDelete() {
        if (deleteInFlight) {
            return null;
        }
        deleteInFlight = true;
        final TaskCompletionSource<Boolean> task = new TaskCompletionSource<>();
        final ApiCallback<Void> callback = new ApiCallback<Void>() {
            @Override
            public void onSuccess(@Nullable Void data) {
                deleteInFlight = false;
                // Success clears the pin when a pinSource is set, and the Task result is true. The
                // other state fields are left unchanged.
                if (state.pinSource != null) {
                    state.pinSource.set(false);
                }
                task.setResult(true);
            }

            @Override
            public void onError(Throwable t) {
                deleteInFlight = false;
                task.setError((Exception) t);
            }

            @Override
            public boolean isCancel() {
                return !getWatchDog().isEnabled();
            }
        };
        BiliAccount account = BiliAccount.getInstance(context);
        CommentApi.deleteComment(account.getAccessKey(), commentContext.getThreadId(), commentContext.getType(),
                rpid, callback);
        return task.getTask();
    }

    /**
     * Returns a new instance built by copy, not a field-wise clone from Object.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * The copy shares context, commentContext and WatchDog and gets the same rpid. topSource and
     * pinSource are not carried over, so its stick commands return null until setTopSource is
     * called, and isTopped and isPinned read false.
     */
    public CommentActionViewModel copy() {
        CommentActionViewModel copy = new CommentActionViewModel(context, commentContext, getWatchDog(), rpid);
        copy.setCount(this.state.count.get());
        copy.setLiked(this.state.liked.get());
        copy.setDisliked(this.state.disliked.get());
        copy.setFlagged(this.state.flagged.get());
        copy.setReportReason(this.reportReason);
        copy.setReportDetail(this.reportDetail);
        copy.setSticky(this.state.sticky.get());
        return copy;
    }

    /**
     * topSource and pinSource are private yet assigned by the enclosing class, and both may stay
     * null. The accessors below treat null as not topped or not pinned and ignore writes.
     */
    public static class ActionState {
        public final ObservableInt count;
        public final ObservableBoolean liked;
        public final ObservableBoolean disliked;
        public final ObservableBoolean flagged;
        public final ObservableBoolean sticky;
        private ObservableBoolean topSource;
        private ObservableBoolean pinSource;

        public ActionState() {
            this.count = new ObservableInt();
            this.liked = new ObservableBoolean();
            this.disliked = new ObservableBoolean();
            this.flagged = new ObservableBoolean();
            this.sticky = new ObservableBoolean();
        }

        public void setTopped(boolean value) {
            if (this.topSource != null) {
                this.topSource.set(value);
            }
        }

        public boolean isTopped() {
            return this.topSource != null && this.topSource.get();
        }

        public void setPinned(boolean value) {
            if (this.pinSource != null) {
                this.pinSource.set(value);
            }
        }

        public boolean isPinned() {
            return this.pinSource != null && this.pinSource.get();
        }

    }
}
