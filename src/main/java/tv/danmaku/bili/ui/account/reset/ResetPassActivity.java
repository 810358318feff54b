/*
 * Supplies the reset-password screen on top of BaseAccountVerifyActivity. Its two captcha hooks
 * each wrap one BiliAccount call in a Callable and pass it, with the caller's callback, to
 * AsyncCallableRunner.runWithCallback. The remaining overrides give a title and fixed tracking
 * values.
 */
package tv.danmaku.bili.ui.account.reset;

import android.os.Bundle;

import app.player.AppResources15;
import app.player.PageTrackUtils;
import app.player.TrackablePage;

import com.bilibili.lib.account.BiliAccount;

import java.util.concurrent.Callable;

import tv.danmaku.bili.ui.account.AsyncCallableRunner;
import tv.danmaku.bili.ui.account.BaseAccountVerifyActivity;

public class ResetPassActivity extends BaseAccountVerifyActivity implements TrackablePage {

    @Override
    public int getPageType() {
        return 2;
    }

    @Override
    public int getTitleResId() {
        return AppResources15.Strings.reset_password;
    }

    @Override
    protected void obtainCaptcha(final String account, final String password, final String captcha, VerifyCallback<Void> callback) {
        // call() returns null because the result type is Void, so the callback gets no data. Any
        // exception thrown by saveCredentials leaves call() and goes to the runner.
        AsyncCallableRunner.runWithCallback(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                BiliAccount.getInstance(ResetPassActivity.this).saveCredentials(account, password, true, captcha);
                return null;
            }
        }, callback);
    }

    @Override
    protected void verifyCaptcha(final String account, final String password, final String captcha, VerifyCallback<Void> callback) {
        // Same shape as obtainCaptcha, with the same argument order and the fixed true flag, but
        // it calls updateCredentials instead.
        AsyncCallableRunner.runWithCallback(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                BiliAccount.getInstance(ResetPassActivity.this).updateCredentials(account, password, true, captcha);
                return null;
            }
        }, callback);
    }
    @Override
    public String getPageName() {
        return "main.password-reset.0.0.pv";
    }

    @Override
    public Bundle getPageParams() {
        // No extra parameters go with the tracked page name.
        return null;
    }

    @Override
    public boolean isTrackable() {
        // Whether the page is tracked is decided by PageTrackUtils for this activity, not fixed
        // here.
        return PageTrackUtils.isTrackable(this);
    }
}
