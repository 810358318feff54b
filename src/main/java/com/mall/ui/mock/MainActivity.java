package com.mall.ui.mock;

import android.os.Bundle;

import com.mall.base.context.MallFragmentLoaderActivity;

/**
 * The mall's own main screen (activity://mall/main): the mall home, unless the link names another
 * page.
 */
public class MainActivity extends MallFragmentLoaderActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!getIntent().hasExtra("_fragment")) {
            getIntent().putExtra("_fragment", "com.mall.ui.home2.view.HomeFragmentV2");
        }
        super.onCreate(savedInstanceState);
    }
}
