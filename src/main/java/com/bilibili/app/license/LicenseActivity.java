package com.bilibili.app.license;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bilibili.lib.ui.BaseAppCompatActivity;

import tv.danmaku.bili.R;

/**
 * The help screen's open source licences: the libraries the app uses and the licence of each.
 */
public class LicenseActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.pref_title_license);
        TextView text = new TextView(this);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(R.string.license_text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
