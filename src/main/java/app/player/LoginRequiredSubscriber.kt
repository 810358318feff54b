/*
 * Lets the subscription proceed only for a logged-in account. Otherwise it opens the login screen
 * and reports false, so a subclass only has to supply the rest of the observer behaviour.
 */
package app.player

import android.content.Context
import com.bilibili.app.comm.channelsubscriber.LegacyChannelObserverAdapter
import com.bilibili.lib.account.BiliAccount
import com.bilibili.pegasus.router.PegasusRouter

/**
 * @deprecated Use ChannelRequestObserver instead.
 */
@Deprecated("Use ChannelRequestObserver instead")
abstract class LoginRequiredSubscriber(val context: Context) :
    LegacyChannelObserverAdapter() {
    override fun isInProgress(): Boolean {
        val biliAccount = BiliAccount.get(context)
        val loggedIn = biliAccount.isLoggedIn
        if (!loggedIn) {
            PegasusRouter.openLogin(context)
        }
        return loggedIn
    }
}
