/*
 * Runs onLoggedInClick only for a logged-in account; otherwise it calls routeToLogin, which opens
 * login through PegasusRouter unless overridden, and the click itself is not replayed afterwards.
 */
package app.player

import android.content.Context
import android.view.View
import com.bilibili.lib.account.BiliAccount
import com.bilibili.pegasus.router.PegasusRouter

/**
 * 判断登录状态的点击事件
 */
abstract class LoginRequiredClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        val account = BiliAccount.get(v.context)
        if (account.isLoggedIn) {
            onLoggedInClick(v)
        } else {
            routeToLogin(v.context)
        }
    }

    open fun routeToLogin(context: Context) {
        PegasusRouter.openLogin(context)
    }

    abstract fun onLoggedInClick(v: View?)
}
