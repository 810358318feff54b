/*
 * ApiCallback base for requests tied to a FollowingView. An error resets the view's empty state,
 * switches it to its loading-more display and then reports the failure. Success resets the empty
 * state.
 */
package app.player;

import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;

import com.bilibili.api.BiliApiException;
import com.bilibili.bplus.followingcard.net.ErrorToastHelper;
import com.bilibili.okretro.ApiCallback;

public abstract class RefreshableApiCallback<T> extends ApiCallback<T> {
    private FollowingView view;

    public RefreshableApiCallback(FollowingView view) {
        this.view = view;
    }

    @Override
    public void onError(Throwable throwable) {
        view.setEmptyState(false);
        view.showLoadingMore();
        // API errors with any code other than 500001 show their own message through the view; that
        // code and every other throwable go to ErrorToastHelper.
        if (throwable instanceof BiliApiException && ((BiliApiException) throwable).mCode != 500001) {
            view.onResultMessage(throwable.getMessage());
            return;
        }

        ErrorToastHelper.showError(view, throwable);
    }

    @Override
    public boolean isCancel() {
        return null == view || view.isViewAttached();
    }

    /**
     * Subclasses must call super so the empty state is cleared on every success.
     */
    @CallSuper
    @Override
    public void onSuccess(@Nullable T t) {
        view.setEmptyState(false);
    }
}
