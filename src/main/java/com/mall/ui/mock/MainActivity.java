package com.mall.ui.mock;

import android.os.Bundle;
import android.view.Window;

import com.mall.base.context.MallFragmentLoaderActivity;

/**
 * The mall's own main screen (activity://mall/main): the mall home, unless the link names another
 * page.
 */
public class MainActivity extends MallFragmentLoaderActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // the mall's own bar is its only bar, as on the mall's other screens
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!getIntent().hasExtra("_fragment")) {
            getIntent().putExtra("_fragment", "com.mall.ui.home2.view.HomeFragmentV2");
        }
        super.onCreate(savedInstanceState);
    }
}
