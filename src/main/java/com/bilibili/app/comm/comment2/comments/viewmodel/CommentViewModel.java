/*
 * Base for the comment view models: holds the Android context, the CommentContext and a WatchDog,
 * and rejects a null for any of them. WatchDog groups an enabled flag, a busy flag and a
 * LoginChecker. The action view model's request callbacks treat a disabled WatchDog as
 * cancellation.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel;

import android.content.Context;
import android.databinding.ObservableBoolean;
import android.support.annotation.NonNull;

import app.player.LoginChecker;

import com.bilibili.app.comm.comment2.CommentContext;

public abstract class CommentViewModel {

    protected final Context context;
    protected final CommentContext commentContext;
    protected final WatchDog watchDog;

    public CommentViewModel(Context context, CommentContext commentContext, WatchDog watchDog) {
        this.context = context;
        this.commentContext = commentContext;
        this.watchDog = watchDog;

        // Fields are assigned before the check, but a failure throws IllegalArgumentException, so
        // no instance with a null dependency is returned.
        if (   context == null
                || commentContext == null
                || watchDog == null ) {
            throw new IllegalArgumentException("context/commentContext/watchDog cannot be null");
        }
    }

    @NonNull
    public final Context getContext() {
        return context;
    }

    @NonNull
    public final CommentContext getCommentContext() {
        return commentContext;
    }

    @NonNull
    public final WatchDog getWatchDog() {
        return watchDog;
    }

    /**
     * Derived on each call from the stored context.
     */
    protected Context getAppContext() {
        return context.getApplicationContext();
    }

    public static final class WatchDog {
        public final ObservableBoolean enabled;
        public final ObservableBoolean busy;
        public final LoginChecker tracker;

        public WatchDog() {
            // Starts enabled, so requests are not seen as cancelled until enabled is set to false;
            // busy starts false.
            this.enabled = new ObservableBoolean(true);
            this.busy = new ObservableBoolean();
            this.tracker = new LoginChecker();
        }

        public boolean isEnabled() {
            return enabled.get();
        }
    }

}
