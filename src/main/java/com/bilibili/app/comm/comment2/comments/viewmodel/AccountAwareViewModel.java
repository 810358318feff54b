/*
 * Ties a comment view model to sign-in state: while subscribed it listens for sign-in and
 * sign-out, and on each change it recomputes the context's vip flag and refreshes watchDog.busy
 * from the tracker's login check. Callers pair subscribeAccount with unsubscribeAccount, and
 * overrides must call super.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel;

import android.content.Context;
import android.support.annotation.CallSuper;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;

public abstract class AccountAwareViewModel extends CommentViewModel implements AccountListener {

    public AccountAwareViewModel(Context context,
                                 CommentContext commentContext) {
        // Supplies a fresh WatchDog when the caller has none to share.
        this(context, commentContext, new WatchDog());
    }

    public AccountAwareViewModel(Context context,
                                 CommentContext commentContext,
                                 WatchDog watchDog) {
        super(context, commentContext, watchDog);
        this.watchDog.busy.set(watchDog.tracker.isLoggedIn(context));
    }

    @CallSuper
    public void subscribeAccount() {
        watchDog.enabled.set(true);
        BiliAccount.getInstance(getAppContext()).subscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT);
        // Re-reads login state after subscribing, since it may have changed while no listener was
        // registered.
        watchDog.busy.set(getWatchDog().tracker.isLoggedIn(context));
    }

    @CallSuper
    public void unsubscribeAccount() {
        watchDog.enabled.set(false);
        BiliAccount.getInstance(getAppContext()).unsubscribe(this, Topic.SIGN_IN, Topic.SIGN_OUT);
    }

    @CallSuper
    @Override
    public void onChange(Topic topic) {
        final long timestamp = commentContext.getTimestamp();
        // A timestamp of zero or less leaves the vip flag as it was.
        if (timestamp > 0) {
            commentContext.setVip(BiliAccount.getInstance(context).getMid() == timestamp);
        }
        watchDog.busy.set(getWatchDog().tracker.isLoggedIn(context));
    }
}
