package com.bilibili.bilienv;

import android.os.Bundle;

import com.bilibili.lib.ui.BaseAppCompatActivity;

/**
 * bilibili://debugenv/settings/:targetUri: the debug tools' list; a targetUri that is one of its
 * links opens that tool on top.
 */
public class BiliEnvActivity extends BaseAppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                    EnvSettingsFragment.Companion.newInstance(getIntent().getStringExtra("targetUri"))).commit();
        }
    }
}
