package tv.danmaku.bili.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bilibili.lib.ui.BaseToolbarActivity;

import tv.danmaku.bili.R;

/**
 * The sign-in screen: the password form (LoginFragment) under the toolbar, whose menu holds the
 * forgotten-password entry. The form finishes this screen once signed in.
 */
public class LoginActivity extends BaseToolbarActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        initToolbar();
        showBackButton();
        getSupportActionBar().setTitle(R.string.login_title);
        if (getSupportFragmentManager().findFragmentByTag("LoginFragment") == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_layout, new LoginFragment(), "LoginFragment")
                    .commit();
        }
    }
}
