package com.bilibili.upper.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bilibili.lib.ui.BaseAppCompatActivity;

import app.player.R;
import app.player.ToastHelper;

/**
 * What every uploader link opens in the build whose app secret is "android_i"
 * (UpperRouterHandler): that build has no uploader pages, so it says so and closes.
 */
public class UpperTransparentActivity extends BaseAppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastHelper.showShort(this, R.string.upper_not_in_this_app);
        finish();
    }
}
