/*
 * Activity whose business context is the MallContext singleton; that context is null until
 * MallContext has been created.
 */
package com.mall.base.context;

import com.bilibili.opd.app.bizcommon.context.BizActivity;
import com.bilibili.opd.app.bizcommon.context.BizContext;

public class MallDispatcherActivity extends BizActivity {
    @Override
    public BizContext getBizContext() {
        return MallContext.getInstance();
    }
}
