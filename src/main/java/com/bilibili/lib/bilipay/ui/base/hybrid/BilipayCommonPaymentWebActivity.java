/*
 * Payment web screen with JavaScript and popups enabled and a JsBridge attached under "bilipay".
 * The page ends the flow through that bridge, which calls finishWithResult. The caller then gets
 * RESULT_OK with extra "webPayResultCode", or RESULT_CANCELED when the screen closes without
 * finishWithResult.
 */
package com.bilibili.lib.bilipay.ui.base.hybrid;

import android.content.Intent;
import android.webkit.WebSettings;

public class BilipayCommonPaymentWebActivity extends BilipayBaseWebActivity {
    private int resultCode = -1;
    @Override
    protected void setupToolbar() {
        // Removing any earlier "bilipay" interface first keeps a single bridge under that name.
        JsBridge jsBridge = new JsBridge(webView);
        webView.removeJavascriptInterface("bilipay");
        webView.addJavascriptInterface(jsBridge, "bilipay");
    }

    @Override
    protected void configureWebSettings() {
        super.configureWebSettings();
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        // Turned on after super, so the base settings still apply and only these override them.
        mWebSettings.setSavePassword(false);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setSupportMultipleWindows(true);

    }


    public void finishWithResult(int resultCode){
        this.resultCode = resultCode;
        Intent intent = new Intent();
        intent.putExtra("webPayResultCode", this.resultCode);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (resultCode == -1)
           setResult(RESULT_CANCELED);
        super.onDestroy();
    }
}
