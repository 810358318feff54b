/*
 * Shows a dialog with how long the current account stays frozen, fetched as soon as the view
 * exists. While the request runs only the loading view shows. A positive result reveals the
 * content with the remaining minutes. Zero or less closes the dialog, shows an unfrozen toast and
 * follows redirectUrl when it is set. An error just closes the dialog. Close and confirm dismiss
 * it, while the unfreeze action first opens a VipUnfreezeDialog with the same activity and
 * targetType.
 */
package com.bilibili.app.vip.vip.buy.buypanel;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.R;
import app.player.ToastUtils;

import com.bilibili.app.vip.module.VipApiRequests;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.router.Router;
import com.bilibili.okretro.ApiCallback;

import tv.danmaku.bili.widget.BaseDialog;
import tv.danmaku.bili.widget.LoadingImageView;

public class VipFreezeDialog extends BaseDialog<VipFreezeDialog> {
    private Activity activity;
    private int targetType;
    private TextView contentText;
    private TextView confirmText;
    private TextView unfreezeText;
    private ImageView closeButton;
    private LoadingImageView loadingView;
    private ConstraintLayout contentLayout;
    private String redirectUrl;

    /**
     * Touches outside do not close it. targetType is only passed on to the unfreeze dialog, and
     * redirectUrl is followed once the account is found unfrozen.
     */
    public VipFreezeDialog(Activity activity, int targetType, String redirectUrl) {
        super(activity);
        setDimAmount(0.85f);
        this.targetType = targetType;
        this.activity = activity;
        this.redirectUrl = redirectUrl;
        setCanceledOnTouchOutside(false);
    }

    @Override
    public View createView() {
        // showLoading and showContent rely on the views bound here.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.bili_app_dialog_freeze_with_two_button, null);
        closeButton = view.findViewById(R.id.close);
        contentText = view.findViewById(R.id.text2);
        confirmText = view.findViewById(R.id.text3);
        unfreezeText = view.findViewById(R.id.text4);
        loadingView = view.findViewById(R.id.loading);
        contentLayout = view.findViewById(R.id.contentConstraintLayout);
        return view;
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        // The content stays hidden until the frozen time arrives.
        showLoading();
        subscribeFreezeState();
    }

    private void subscribeFreezeState() {
        VipApiRequests.fetchFrozenTime(BiliAccount.getInstance(activity).getAccessKey()).enqueue(new ApiCallback<Integer>() {
            @Override
            public boolean isCancel() {
                return !VipFreezeDialog.this.isShowing();
            }

            @Override
            public void onSuccess(@Nullable Integer time) {
                // A null time leaves the dialog loading. Minutes round up: 61 gives 2, 60 gives 1,
                // and 0 gives 0, which takes the unfrozen branch.
                if (time != null) {
                    int minutes = (int)Math.ceil(time / 60D);
                    if (minutes > 0) {
                        showContent(String.valueOf(minutes));
                    } else {
                        VipFreezeDialog.this.cancel();
                        // The toast and routing are skipped if the activity is finishing, but the
                        // dialog is cancelled either way.
                        if (!activity.isFinishing()) {
                            ToastUtils.show(activity, R.string.vip_is_unfreezed, 0);
                            if (!TextUtils.isEmpty(VipFreezeDialog.this.redirectUrl)) {
                                Router.getGlobal().get(VipFreezeDialog.this.redirectUrl);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                VipFreezeDialog.this.cancel();
            }
        });
    }

    @Override
    public void setUiBeforeShow() {
        closeButton.setOnClickListener(v -> dismiss());
        confirmText.setOnClickListener(v -> dismiss());
        unfreezeText.setOnClickListener(v -> {
            // The unfreeze dialog is shown before this one is dismissed.
            showUnfreezeDialog();
            dismiss();
        });
    }

    private void showUnfreezeDialog() {
        new VipUnfreezeDialog(activity, targetType).show();
    }

    private void setContentText(String time) {
        // An empty time leaves the existing text in place.
        if (!TextUtils.isEmpty(time)) {
            contentText.setText(getContext().getString(R.string.vip_freeze_dialog_content, time));
        }
    }

    public void showLoading() {
        loadingView.startLoading();
        contentLayout.setVisibility(View.INVISIBLE);
    }

    public void showContent(String time) {
        loadingView.stopLoading();
        contentLayout.setVisibility(View.VISIBLE);
        setContentText(time);
    }
}
