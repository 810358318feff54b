/*
 * Connects follow and unfollow actions to a FollowButton. An action proceeds only for a logged-in
 * account; otherwise the login page opens. When either action starts or fails, the button is
 * redrawn from stateChangeCallback before the base class's handling runs.
 */
package app.player

import android.content.Context
import android.support.annotation.CallSuper
import com.bilibili.lib.account.BiliAccount
import com.bilibili.relation.widget.FollowButton
import com.bilibili.search.SearchRouter

abstract class FollowButtonController(private val context: Context,
                                      private val btn: FollowButton, private val stateChangeCallback: () -> Boolean) : FollowHelper.RelationActionAdapter() {
    override fun isActionEnabled(): Boolean {
        // Returning false here both blocks the action and sends the user to login.
        val result = BiliAccount.get(context).isLoggedIn
        if (!result) {
            SearchRouter.openLogin(context)
        }
        return result
    }

    @CallSuper
    override fun onFollowStart() {
        updateFollowState()
        super.onFollowStart()
    }

    @CallSuper
    override fun handleFollowError(e: Throwable?): Boolean {
        updateFollowState()
        return super.handleFollowError(e)
    }

    @CallSuper
    override fun onUnfollowStart() {
        updateFollowState()
        super.onUnfollowStart()
    }

    @CallSuper
    override fun handleUnfollowError(e: Throwable?): Boolean {
        updateFollowState()
        return super.handleUnfollowError(e)
    }

    private fun updateFollowState() {
        // The callback is called again at each start and error, so it must return the state the
        // button should show at that moment.
        btn.updateState(stateChangeCallback())
    }
}
