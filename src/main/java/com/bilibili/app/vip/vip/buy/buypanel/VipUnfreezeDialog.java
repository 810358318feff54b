/*
 * Unfreezes the current account as soon as the dialog view exists, with no controls of its own. On
 * success, unless the activity is finishing, it logs the account out on a background thread, opens
 * the login page with redirectType and closes. On failure it closes, and it shows a failure toast
 * while the activity is still active. The request result is ignored once the dialog stops showing.
 */
package com.bilibili.app.vip.vip.buy.buypanel;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import app.player.R;
import app.player.ToastUtils;

import bolts.Task;

import com.bilibili.app.vip.module.VipApiRequests;
import com.bilibili.app.vip.router.VipRouter;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;

import tv.danmaku.bili.widget.BaseDialog;

public class VipUnfreezeDialog extends BaseDialog<VipUnfreezeDialog> {
    private Activity activity;
    private int redirectType;

    /**
     * Touches outside do not close it; the request callbacks close it.
     */
    VipUnfreezeDialog(Activity activity, int redirectType) {
        super(activity);
        setDimAmount(0.85f);
        this.activity = activity;
        this.redirectType = redirectType;
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View createView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.bili_app_dialog_freeze_with_none_button, null);
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        subscribeUnfreeze();
    }

    private void subscribeUnfreeze() {
        VipApiRequests.unfreeze(BiliAccount.getInstance(activity).getAccessKey()).enqueue(new ApiCallback<Void>() {
            @Override
            public boolean isCancel() {
                return !VipUnfreezeDialog.this.isShowing();
            }

            @Override
            public void onSuccess(@Nullable Void data) {
                // When the activity is finishing, nothing here runs and the dialog is not
                // cancelled.
                if (!activity.isFinishing()) {
                    // Logout runs off the main thread in a bolts Task. Opening login and
                    // cancelling go ahead at once without waiting for it.
                    Task.callInBackground(() -> {
                        BiliAccount.getInstance(activity).logout();
                        return null;
                    });
                    VipRouter.openLogin(activity, redirectType);
                    VipUnfreezeDialog.this.cancel();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                VipUnfreezeDialog.this.cancel();
                if (!activity.isFinishing()) {
                    ToastUtils.show(activity, R.string.vip_unfreeze_dialog_failed_message, 0);
                }
            }
        });
    }

    /**
     * Attaches no listeners.
     */
    @Override
    public void setUiBeforeShow() {

    }
}
