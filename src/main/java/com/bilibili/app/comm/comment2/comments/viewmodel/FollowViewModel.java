/*
 * Keeps the followed and pending flags for one user, identified by mid, as observables for a
 * follow button. The button adapter reports follow and unfollow clicks. From its toast checks, it
 * publishes a copy carrying the new followed value on the comment event bus under this comment
 * context's key, where list view models copy it onto items by the same user. followCommand runs
 * follow(true) through BlacklistRouter and updates the flags on the UI thread.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel;

import android.content.Context;
import android.databinding.ObservableBoolean;

import app.player.BlacklistRouter;
import app.player.FollowHelper;
import app.player.GuardedMapper;
import app.player.ReplyInfoEyesReporter;

import bolts.Task;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.comments.view.CommentReportTracker;
import com.bilibili.relation.widget.FollowButton;

public final class FollowViewModel extends CommentViewModel {

    public final FollowState state;
    public final FollowHelper.RelationActionAdapter buttonListener = new FollowHelper.RelationActionAdapter() {
        @Override
        public boolean isHostGone() {
            // The host is reported gone once the watch dog is disabled.
            return !getWatchDog().isEnabled();
        }

        @Override
        public boolean isActionEnabled() {
            // Follow actions are enabled only when the tracker's login check passes.
            return getWatchDog().tracker.checkLogin(context);
        }

        @Override
        public void onFollowStart() {
            ReplyInfoEyesReporter.reportCardClick("5");
            CommentReportTracker.ReportClickEvent
                    .create("follow_comment_follow_click", 86, targetId)
                    .send();
        }

        @Override
        public boolean isFollowToastSuppressed() {
            // A snapshot is published rather than this instance, so this model itself is not
            // changed here. This method always returns false.
            FollowViewModel model = copy();
            model.setFollowed(true);
            CommentEventBus.getInstance().onEvent(getCommentContext(), "event_relation", model);
            return false;
        }

        @Override
        public void onUnfollowStart() {
            ReplyInfoEyesReporter.reportCardClick("5");
            CommentReportTracker.ReportClickEvent
                    .create("follow_comment_unfollow_click", 86, targetId)
                    .send();
        }

        @Override
        public boolean isUnfollowToastSuppressed() {
            FollowViewModel model = copy();
            model.setFollowed(false);
            CommentEventBus.getInstance().onEvent(getCommentContext(), "event_relation", model);
            return false;
        }
    };
    public final GuardedMapper<Void, Task<Boolean>> followCommand;

    private long mid;
    private long targetId;

    /**
     * Used by copy. The flags start false and the caller fills them in.
     */
    private FollowViewModel(Context context,
                            CommentContext commentContext,
                            WatchDog dog,
                            long mid,
                            long targetId) {
        super(context, commentContext, dog);
        this.state = new FollowState();
        this.followCommand = new GuardedMapper<>(v -> follow(true));
        this.mid = mid;
        this.targetId = targetId;
    }

    public FollowViewModel(Context context,
                           CommentContext commentContext,
                           WatchDog dog,
                           long mid,
                           long targetId,
                           boolean followed,
                           boolean pending) {
        super(context, commentContext, dog);
        this.state = new FollowState();
        this.followCommand = new GuardedMapper<>(v -> follow(true));
        this.mid = mid;
        this.targetId = targetId;
        state.followed.set(followed);
        state.pending.set(pending);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Copies the flag values, not the state object, so each model keeps its own observables and
     * the views bound to them update.
     */
    public void copyStateFrom(FollowViewModel model) {
        FollowState state = model.state;
        setFollowed(state.followed.get());
        setPending(state.pending.get());
    }

    public long getMid() {
        return mid;
    }

    void setFollowed(boolean followed) {
        state.followed.set(followed);
    }

    void setPending(boolean pending) {
        state.pending.set(pending);
    }

    /**
     * Returns null when BlacklistRouter gives no task. Otherwise the continuation runs on the UI
     * thread and rethrows a failure, so the returned task faults. On success it sets pending to
     * true and followed to false, and yields the flag passed in.
     */
    private Task<Boolean> follow(boolean follow) {
        Task<Void> task = BlacklistRouter.updateBlacklist(context, mid, 80, follow);
        return task == null ? null : task.continueWith(t -> {
            if (t.getError() != null) {
                throw t.getError();
            }
            state.pending.set(true);
            state.followed.set(false);
            return follow;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The copy gets fresh observables holding the same values, so changing it never touches this
     * model's bound state.
     */
    public FollowViewModel copy() {
        FollowViewModel model = new FollowViewModel(context, commentContext, getWatchDog(), mid, targetId);
        model.setFollowed(state.followed.get());
        model.setPending(state.pending.get());
        return model;
    }

    public static void bindButton(FollowButton button, long mid, boolean followed,
                                  int sourceId,
                                  FollowHelper.RelationActionAdapter listener) {
        button.follow(mid, followed, sourceId, listener);
    }

    public static class FollowState {

        public final ObservableBoolean followed;
        public final ObservableBoolean pending;

        public FollowState() {
            this.followed = new ObservableBoolean();
            this.pending = new ObservableBoolean();
        }
    }
}
