/*
 * Settings screen that inflates a fixed layout and routes taps on its rows through one onClick,
 * which switches on the view id. The notification row is shown and wired only for a logged-in
 * user; the feedback row and the four contact rows are always wired. Notification and feedback
 * taps send a report and navigate to their screens. Each contact row copies the text of its own
 * child TextView to the clipboard and confirms with a toast.
 */
package com.bilibili.biligame.ui.mine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.AppResources6.IdRes2;
import app.player.AppResources6.LayoutIds;
import app.player.AppResources6.StringIds;
import app.player.GameNavigator;
import app.player.ListUtils;
import app.player.ToastUtils;

import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.widget.FragmentContainerActivity;
import com.bilibili.biligame.widget.SafeFragment;
import com.bilibili.lib.account.BiliAccount;

public class MineSettingFragment extends SafeFragment implements View.OnClickListener, FragmentContainerActivity.TitleProvider {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.biligame_fragment_mine_setting, container, false);
    }

    @Override
    protected boolean isReportEnabled() {
        return true;
    }

    @Override
    public void onSafeViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        // Login is checked only here, when the view is created, so the notification row's
        // visibility reflects the state at that moment.
        if (BiliAccount.getInstance(getContext()).isLoggedIn()) {
            View notify = view.findViewById(IdRes2.tv_notify);
            notify.setVisibility(View.VISIBLE);
            notify.setOnClickListener(this);
        }
        view.findViewById(IdRes2.tv_feedback).setOnClickListener(this);
        view.findViewById(IdRes2.ll_group_qq).setOnClickListener(this);
        view.findViewById(IdRes2.rl_service_qq).setOnClickListener(this);
        view.findViewById(IdRes2.rl_service_phone).setOnClickListener(this);
        view.findViewById(IdRes2.ll_service_email).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // When ListUtils.allowCall returns false, the tap is dropped before any report, navigation
        // or copy.
        if (!ListUtils.allowCall()) {
            return;
        }

        int i = v.getId();
        if (i == IdRes2.tv_notify) {
            ReportHelper.getInstance(getContext())
                    .setGaData("1070103")
                    .setModule("track-config-msg").reportClick();
            GameNavigator.openUserNotice(getContext());
        } else if (i == IdRes2.tv_feedback) {
            ReportHelper.getInstance(getContext())
                    .setGaData("1070101")
                    .setModule("track-config-feedback").reportClick();
            GameNavigator.openFeedback(getContext());
        } else if (i == IdRes2.ll_group_qq) {
            // The label is looked up inside the clicked row v, not the fragment root, so each row
            // copies its own child text.
            TextView tvGroupQQ = v.findViewById(IdRes2.tv_group_qq);
            ReportHelper.getInstance(getContext())
                    .setGaData("1070102")
                    .setModule("track-config-QQ").reportClick();
            // Of the four copy rows, only the group-QQ row also sends a click report.
            ClipData mClipData = ClipData.newPlainText("", tvGroupQQ.getText());
            ClipboardManager mClipboardManager = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // getSystemService can return null; in that case nothing is copied and no toast is
            // shown.
            if (null != mClipboardManager) {
                mClipboardManager.setPrimaryClip(mClipData);
                ToastUtils.showShort(getContext(), StringIds.biligame_setting_toast_copy);
            }
        } else if (i == IdRes2.rl_service_qq) {
            TextView tvServiceQQ = v.findViewById(IdRes2.tv_service_qq);
            ClipData mClipData = ClipData.newPlainText("", tvServiceQQ.getText());
            ClipboardManager mClipboardManager = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (null != mClipboardManager) {
                mClipboardManager.setPrimaryClip(mClipData);
                ToastUtils.showShort(getContext(), StringIds.biligame_setting_qq_toast_copy);
            }
        } else if (i == IdRes2.rl_service_phone) {
            TextView tvServicePhone = v.findViewById(IdRes2.tv_service_phone);
            // Dashes are stripped before copying, so "12-34" goes to the clipboard as "1234";
            // other characters are kept.
            ClipData mClipData = ClipData.newPlainText("", tvServicePhone.getText().toString().replaceAll("-",""));
            ClipboardManager mClipboardManager = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (null != mClipboardManager) {
                mClipboardManager.setPrimaryClip(mClipData);
                ToastUtils.showShort(getContext(), StringIds.biligame_setting_phone_toast_copy);
            }
        } else if (i == IdRes2.ll_service_email) {
            TextView tvServiceEmail = v.findViewById(IdRes2.tv_service_email);
            // The email text is copied exactly as displayed.
            ClipData mClipData = ClipData.newPlainText("", tvServiceEmail.getText());
            ClipboardManager mClipboardManager = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (null != mClipboardManager) {
                mClipboardManager.setPrimaryClip(mClipData);
                ToastUtils.showShort(getContext(), StringIds.biligame_setting_email_toast_copy);
            }
        }

    }

    @Override
    public CharSequence getToolbarTitle(@NonNull Context context) {
        // The title is resolved from the supplied context rather than from the fragment.
        return context.getString(StringIds.biligame_setting_toolbar_title);
    }
}
