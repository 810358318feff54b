/*
 * Hosts the mall web fragment inside the BizContextFragmentMarker container and binds the mall's
 * business context to it.
 */
package com.mall.ui.bplus;

import android.os.Bundle;

import com.bilibili.opd.app.bizcommon.context.BizContext;
import com.bilibili.opd.app.bizcommon.context.BizContextFragmentMarker;
import com.mall.base.context.MallContext;

public class MallBplusWebFragmentLoadActivity extends BizContextFragmentMarker {
    @Override
    public BizContext getBizContext() {
        return MallContext.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment class name is put into the intent before super.onCreate, so it is already
        // present when the base class runs.
        getIntent().putExtra("_fragment","com.mall.base.web.MallWebFragment");
        super.onCreate(savedInstanceState);
    }

}
