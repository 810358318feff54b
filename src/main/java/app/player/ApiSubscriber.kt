/*
 * Base Rx subscriber that links each emission and error to an optional FollowingView host and runs
 * onBefore, then the success or failure hook, then onAfter. Errors are also shown through
 * ErrorToastHelper, and showLoading and hideLoading forward to the host when there is one.
 */
package app.player

import android.support.annotation.CallSuper
import com.bilibili.bplus.followingcard.net.ErrorToastHelper
import rx.Subscriber

abstract class ApiSubscriber<T>(private val host: FollowingView?) : Subscriber<T>() {

    /**
     * A null host counts as alive; otherwise the view's attachment state decides.
     */
    fun isHostAlive(): Boolean {
        return host == null || host.isViewAttached
    }

    open fun hideLoading() {
        if (null != host) {
            host.setEmptyState(false)
        }
    }

    open fun onBefore() {}

    open fun onAfter() {}

    abstract fun onSuccess(item: T)

    open fun onFailure(t: Throwable) {}

    open fun showLoading() {
        if (null != host) {
            host.showLoadingMore()
        }
    }

    override fun onCompleted() {

    }

    /**
     * Subclasses that override onNext must call super, or onSuccess and its hooks never run.
     */
    @CallSuper
    override fun onNext(t: T) {
        if (!isHostAlive()) {
            onBefore()
            onSuccess(t)
            onAfter()
        }
    }

    override fun onError(t: Throwable) {
        if (!isHostAlive()) {
            // The host is non-null here because a null host counts as alive. It must also be a
            // ResultListener, or the cast throws.
            ErrorToastHelper.showError(host!! as ResultListener, t)
            onBefore()
            onFailure(t)
            onAfter()
        }
    }
}
