package tv.danmaku.bili.ui.login;

import android.app.Activity;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.subscribe.AccountListener;
import com.bilibili.lib.account.subscribe.Topic;

import tv.danmaku.bili.ui.webview.MWebAPActivity;
import tv.danmaku.bili.ui.webview.WebViewDelegate;

/**
 * The account verification page: the page ends the verification by signing the user in (the auth
 * bridge's ticket exchange). Once signed in, the verification is done: the screen closes with
 * RESULT_OK, which the sign-in screen that opened it waits for.
 */
class AccountVerifyWebDelegate extends WebViewDelegate implements AccountListener {

    @Override
    public void attach(MWebAPActivity activity) {
        super.attach(activity);
        BiliAccount.get(activity).subscribe(Topic.SIGN_IN, this);
    }

    @Override
    public void detach() {
        if (activity != null) {
            BiliAccount.get(activity).unsubscribe(Topic.SIGN_IN, this);
        }
        super.detach();
    }

    @Override
    public void onChange(Topic topic) {
        if (activity != null && !activity.isFinishing()) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
