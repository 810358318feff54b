package tv.danmaku.bili.report.platform.neuron.redirect;

import android.os.Bundle;

import com.bilibili.lib.ui.BaseAppCompatActivity;

/**
 * bilibili://debugger/setting/neuron (the debug tools' list): hosts the event redirect page, which
 * shows the redirect config that the intent's extras hold.
 */
public class RedirectActivity extends BaseAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            RedirectConfigFragment fragment = new RedirectConfigFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
