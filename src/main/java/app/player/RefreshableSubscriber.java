/*
 * Rx Subscriber base tied to a FollowingView. Each value and each error first reset the view's
 * empty state and then reach the subclass hooks onSuccess or onFailed, but only while isDetached()
 * returns false.
 */
package app.player;

import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;

import com.bilibili.bplus.followingcard.net.ErrorToastHelper;

import rx.Subscriber;

public abstract class RefreshableSubscriber<T> extends Subscriber<T> {
    private FollowingView view;

    public RefreshableSubscriber(FollowingView view) {
        this.view = view;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // The error toast is shown before onFailed runs, and onFailed does nothing by default.
        if (!isDetached()) {
            view.setEmptyState(false);
            view.showLoadingMore();
            ErrorToastHelper.showError(view, e);
            onFailed(e);
        }
    }

    /**
     * Overrides must call super, since the isDetached check and the onSuccess dispatch live here.
     */
    @CallSuper
    @Override
    public void onNext(T t) {
        if (!isDetached()) {
            view.setEmptyState(false);
            onSuccess(t);
        }
    }

    public boolean isDetached() {
        return null == view || view.isViewAttached();
    }

    public void onFailed(Throwable e) {

    }

    public abstract void onSuccess(@Nullable T t);
}
