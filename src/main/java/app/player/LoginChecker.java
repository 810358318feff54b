package app.player;

import android.content.Context;

import com.bilibili.lib.account.BiliAccount;

/**
 * 登录检查器
 * 封装登录状态查询与登录跳转逻辑
 *
 * <p>主要能力：
 * <ul>
 *   <li>{@link #isLoggedIn(Context)} — 静默查询登录状态</li>
 *   <li>{@link #checkLogin(Context)} — 检查并自动触发登录</li>
 *   <li>{@link #startLogin(Context)} — 直接跳转登录页</li>
 * </ul>
 */
public final class LoginChecker {

    /**
     * 查询当前登录状态（不触发跳转）
     *
     * @param context 上下文，用于获取账号信息
     * @return {@code true} 已登录，{@code false} 未登录
     */
    public boolean isLoggedIn(Context context) {
        return BiliAccount.getInstance(context).isLoggedIn();
    }

    /**
     * 检查登录状态，未登录时自动跳转登录页
     *
     * @param context 上下文
     * @return {@code true} 已登录，{@code false} 未登录并已触发跳转
     */
    public boolean checkLogin(Context context) {
        // This is the state read before the login page opens. false means the caller should stop,
        // because the result of the login is not awaited.
        boolean loggedIn = isLoggedIn(context);
        if (!loggedIn) {
            startLogin(context);
        }
        return loggedIn;
    }

    /**
     * 跳转至登录页
     *
     * @param context 上下文
     */
    public void startLogin(Context context) {
        FollowingRouter.openLogin(context);
    }
}
