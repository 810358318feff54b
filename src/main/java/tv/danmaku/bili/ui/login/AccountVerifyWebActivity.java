/*
 * A web activity for account verification that differs from its parent only in supplying
 * AccountVerifyWebDelegate.
 */
package tv.danmaku.bili.ui.login;

import android.support.annotation.NonNull;

import tv.danmaku.bili.ui.webview.MWebAPActivity;
import tv.danmaku.bili.ui.webview.WebViewDelegate;

/**
 * 账号验证使用的WebActivity
 */

public class AccountVerifyWebActivity extends MWebAPActivity {
    @NonNull
    @Override
    protected WebViewDelegate createWebDelegate() {
        return new AccountVerifyWebDelegate();
    }
}
