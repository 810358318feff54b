package tv.danmaku.bili.ui.reply;

import android.os.Bundle;

import com.bilibili.lib.ui.BaseToolbarActivity;

import app.R;

/**
 * Where the verification service returns (bilibili://auth.zhima): the success screen.
 */
public class AuthReplyActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        setupToolbar();
        showBackButton();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_layout, new AuthSuccessFragment()).commit();
        }
    }
}
