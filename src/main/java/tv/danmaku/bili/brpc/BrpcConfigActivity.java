package tv.danmaku.bili.brpc;

import android.os.Bundle;

import com.bilibili.lib.ui.BaseAppCompatActivity;

/** bilibili://debugger/setting/brpc (the debug tools' list): hosts the brpc settings page. */
public class BrpcConfigActivity extends BaseAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new BrpcConfigFragment()).commit();
        }
    }
}
