package com.bilibili.socialize.share.core.ui;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The screen that a share platform's SDK calls back into (WeChat's WXEntryActivity extends it): a
 * request has nothing to do here, a response ends the share and the screen.
 */
public abstract class ShareBaseActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        finish();
    }

    protected abstract boolean isFeatureEnabled();

    protected abstract boolean isOptionEnabled();

    protected abstract String getAppId();
}
