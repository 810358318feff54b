package tv.danmaku.bili.router;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.bilibili.lib.router.Router;
import com.bilibili.lib.ui.BaseToolbarActivity;

import app.R;
import tv.danmaku.bili.auth.AuthStatusHelper;
import tv.danmaku.bili.ui.AuthEnterFragment;
import tv.danmaku.bili.ui.zhima.ZhimaAuthFragment;

/**
 * The real-name verification entry (activity://auth/launch): a request already submitted shows
 * its notice, else the choice of verification. When it closes, the caller's "callback" route is
 * told the status that the screens set ("state").
 */
public class AuthTransferActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        setupToolbar();
        showBackButton();
        if (savedInstanceState == null) {
            Fragment fragment = AuthStatusHelper.getStatus(this) == 2
                    ? new AuthEnterFragment() : ZhimaAuthFragment.newInstance(null);
            getSupportFragmentManager().beginTransaction().add(R.id.content_layout, fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        String callback = getIntent().getStringExtra("callback");
        if (isFinishing() && !TextUtils.isEmpty(callback)) {
            Router.getGlobal().withExtra("state", AuthStatusHelper.getStatus(this)).call(callback);
        }
        super.onDestroy();
    }
}
