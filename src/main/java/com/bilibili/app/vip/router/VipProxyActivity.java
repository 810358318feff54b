/*
 * Short-lived Activity that opens the VIP web home page, sending the user to log in first when
 * needed. If already logged in, it opens the page and finishes at once. Otherwise it starts login
 * with request code 1001 and waits for onActivityResult, which opens the page only after a
 * successful login.
 */
package com.bilibili.app.vip.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.ui.BaseToolbarActivity;

public class VipProxyActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BiliAccount.getInstance(this).isLoggedIn()) {
            VipRouter.openVipWeb(this, "https://vip.example/mobile/home");
            finish();
        } else {
            VipRouter.openLogin(this, 1001);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the code 1001 and RESULT_OK are required, so a cancelled login does not open the
        // page.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            VipRouter.openVipWeb(this, "https://vip.example/mobile/home");
        }
        // Runs for every result, including a cancelled login, so this Activity never stays on
        // screen.
        finish();
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, VipProxyActivity.class);
    }
}
