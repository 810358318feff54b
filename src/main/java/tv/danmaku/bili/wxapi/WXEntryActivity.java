/*
 * Receives callbacks from the WeChat SDK. onCreate gets a shared IWXAPI from WxApiHolder and hands
 * it the launching intent, onNewIntent does the same for later intents, and the SDK then calls
 * back into onReq. A request that shows a message from WeChat is routed to the link it carries,
 * and the activity finishes after every request. onDestroy removes the holder's entry for the same
 * app id, so the id used in onCreate, getAppId and onDestroy must match.
 */
package tv.danmaku.bili.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.player.WxApiHolder;

import com.bilibili.socialize.share.core.ui.ShareBaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import tv.danmaku.bili.MainActivityV2;
import tv.danmaku.bili.ui.BiliRouter;

public class WXEntryActivity extends ShareBaseActivity {
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.wxApi = WxApiHolder.getApi(getApplicationContext(), "YOUR_WECHAT_APP_ID");
        this.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Skips the intent when onCreate left no API in this field.
        if (this.wxApi != null) {
            this.wxApi.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        super.onReq(baseReq);
        if (baseReq instanceof ShowMessageFromWX.Req) {
            handleShowMessage((ShowMessageFromWX.Req) baseReq);
        }
        // Runs for every request type, not only message requests, so the activity closes once
        // onReq returns.
        finish();
    }

    @Override
    protected boolean isFeatureEnabled() {
        return false;
    }

    @Override
    protected boolean isOptionEnabled() {
        return false;
    }

    @Override
    protected String getAppId() {
        return "YOUR_WECHAT_APP_ID";
    }

    // Opens the link carried in the message, or falls back to the main screen.
    private void handleShowMessage(ShowMessageFromWX.Req req) {
        // The cast is outside the try. A null mediaObject fails only at the extInfo read below,
        // and the catch turns that into the main-screen fallback.
        WXAppExtendObject extendObject = (WXAppExtendObject) req.message.mediaObject;
        try {
            if (!TextUtils.isEmpty(extendObject.extInfo)) {
                // Adds a from query parameter before routing. A parse or routing exception falls
                // through to the main screen.
                BiliRouter.openUri(this, Uri.parse(extendObject.extInfo).buildUpon().appendQueryParameter("from", "wexin").build());
                return;
            }
        } catch (Exception e) {
        }
        startActivity(new Intent(this, MainActivityV2.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WxApiHolder.removeApi("YOUR_WECHAT_APP_ID");
    }
}
