/*
 * Router action that opens a VipFreezeDialog on the requesting Activity, passing it a request code
 * and callback URL taken from the route extras.
 */
package com.bilibili.app.vip.router;

import android.app.Activity;

import com.bilibili.app.vip.vip.buy.buypanel.VipFreezeDialog;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.android.log.BLog;

public class VipBuyPanelAction implements Action {

    @Override
    public Object act(RouteRequest2 request) {
        return showBuyPanel(request);
    }

    public Void showBuyPanel(RouteRequest2 request) {
        // A null request logs nothing and simply returns null.
        if (request != null) {
            if (request.context instanceof Activity) {
                final Activity activity = (Activity) request.context;
                // A finishing Activity is skipped, so no dialog is shown on a window that is going
                // away.
                if (!activity.isFinishing()) {
                    // A missing request_code gives -1, and a missing unique_callback_url gives
                    // null.
                    int requestCode = request.extras.getInt("request_code", -1);
                    String uniqueCallbackUrl = request.extras.getString("unique_callback_url", null);
                    VipFreezeDialog freezeDialog = new VipFreezeDialog(activity, requestCode, uniqueCallbackUrl);
                    freezeDialog.show();
                }
            } else {
                BLog.e("FreezeDialogAction", "context must be instanceof Activity");
            }
        }
        // Always returns null, whether or not a dialog was shown.
        return null;
    }

}
