package com.bilibili.lib.fasthybrid.biz.debug;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * The small apps' developer page (bilibili://smallapp/test/setting/manager, .../deviceinfo): the
 * device facts that a developer reports with an app's problem.
 */
public class SmallAppDebugActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView info = new TextView(this);
        info.setText("Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")\n"
                + Build.MANUFACTURER + " " + Build.MODEL + "\n" + Build.SUPPORTED_ABIS[0]);
        setContentView(info);
        setTitle("Small app device info");
    }
}
