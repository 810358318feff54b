/*
 * Sets up the verify flow for registration: page type 1 selects the register hints and analytics
 * in the shared fragments. Obtaining and verifying the captcha each wrap a BiliAccount credential
 * call in a Callable and pass it with the caller's callback to AsyncCallableRunner.
 */
package tv.danmaku.bili.ui.account.register;

import android.os.Bundle;

import app.player.AppResources15;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.umeng.UmengEventReporter;

import java.util.concurrent.Callable;

import tv.danmaku.bili.ui.account.AsyncCallableRunner;
import tv.danmaku.bili.ui.account.BaseAccountVerifyActivity;

public class RegisterActivity extends BaseAccountVerifyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UmengEventReporter.reportEvent(getApplicationContext(), "register_show");
    }

    // 1: register page
    @Override
    public int getPageType() {
        // Type 1 makes VerifyCaptchaFragment report register events and show the register captcha
        // hint.
        return 1;
    }

    @Override
    public int getTitleResId() {
        return AppResources15.string.register_account;
    }

    @Override
    protected void obtainCaptcha(final String userName, final String password, final String channelId, VerifyCallback<Void> callback) {
        // Saves the user name, password and channel id with the flag false; the Callable returns
        // null because its type is Void.
        AsyncCallableRunner.runWithCallback(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                BiliAccount.getInstance(RegisterActivity.this).saveCredentials(userName, password, false, channelId);
                return null;
            }
        }, callback);
    }

    @Override
    protected void verifyCaptcha(final String userName, final String password, final String captcha, VerifyCallback<Void> callback) {
        // Sends the entered captcha together with the same credentials through updateCredentials,
        // with the flag false.
        AsyncCallableRunner.runWithCallback(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                BiliAccount.getInstance(RegisterActivity.this).updateCredentials(userName, password, false, captcha);
                return null;
            }
        }, callback);
    }
}
