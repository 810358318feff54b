/*
 * A fragment-loader activity that turns off transition animations by calling
 * overridePendingTransition(0, 0) on each pause.
 */
package com.mall.ui.show;

import com.mall.base.context.MallFragmentLoaderActivity;

public class ShowCosNoAnimbLoadActivity extends MallFragmentLoaderActivity {

    @Override
    protected void onPause() {
        overridePendingTransition(0, 0);
        super.onPause();
    }
}
