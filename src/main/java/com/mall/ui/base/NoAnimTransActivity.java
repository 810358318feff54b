/*
 * Activity that loads fragments with the open transition animation turned off, and fixes portrait
 * orientation only below Android 8.0.
 */
package com.mall.ui.base;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import com.mall.base.context.MallFragmentLoaderActivity;

/**
 * 为了加载fragment 的时候没有动画。
 */
public class NoAnimTransActivity extends MallFragmentLoaderActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero resources mean no enter or exit animation.
        overridePendingTransition(0, 0);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
