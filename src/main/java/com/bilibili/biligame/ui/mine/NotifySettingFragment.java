/*
 * Lets the user view and change a notification on/off status held on the server. On view creation
 * it fetches the current status into selectedStatus and the label. Tapping anywhere on the root
 * view opens a single-choice dialog preselected at selectedStatus. Picking an entry dismisses the
 * dialog and, when online, sends modifyNotifyStatus with the chosen index. selectedStatus and the
 * label change only after a successful response, so a failed request leaves both as they were.
 * Both requests share one lazily created API service.
 */
package com.bilibili.biligame.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ApiServiceFactory;
import app.player.AppResources6.Arrays2;
import app.player.AppResources6.IdRes2;
import app.player.AppResources6.LayoutIds;
import app.player.AppResources6.StringIds;
import app.player.NetworkMonitor;
import app.player.SafeClickListener;
import app.player.ToastUtils;

import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameApiService;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.widget.FragmentContainerActivity;
import com.bilibili.biligame.widget.SafeFragment;
import com.bilibili.okretro.OkRetroGeneralCallback;

public class NotifySettingFragment extends SafeFragment implements FragmentContainerActivity.TitleProvider {

    private BiligameApiService apiService;
    /**
     * Index into the notify-status string array. It stays 0 until the initial fetch succeeds, so
     * after a failed fetch the dialog preselects entry 0.
     */
    private int selectedStatus = 0;
    private TextView notifyStatusView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.biligame_fragment_settings_notify, container, false);
    }

    @Override
    protected boolean isReportEnabled() {
        return true;
    }

    @Override
    public void onSafeViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onSafeViewCreated(view, savedInstanceState);
        notifyStatusView = view.findViewById(IdRes2.tv_notify_status);

        // The whole root view is the click target that opens the dialog.
        view.setOnClickListener(new SafeClickListener(v -> {
            // Returns before the dialog is built whenever activityDie reports true.
            if (activityDie()) {
                return;
            }
            String[] notifyStatus = getResources().getStringArray(Arrays2.biligame_setting_notify_status);
            new AlertDialog.Builder(getActivity())
                    .setSingleChoiceItems(notifyStatus, selectedStatus, (dialog, which) -> {
                        dialog.dismiss();
                        // Offline, no request is sent and only a toast appears. The report block
                        // below still runs, so the choice is reported even though nothing was
                        // changed.
                        if (NetworkMonitor.getInstance().isOnlineNetwork()) {
                            getApiService().modifyNotifyStatus(which).enqueue(new OkRetroGeneralCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                    BiligameApiResponse response = (BiligameApiResponse) data;

                                    if (response.isSuccess()) {
                                        // Updated only on success, so the next dialog preselects
                                        // the value the server accepted.
                                        selectedStatus = which;
                                        // Here the label comes from the array entry at which,
                                        // while the initial fetch below uses separate open/close
                                        // string resources.
                                        notifyStatusView.setText(notifyStatus[which]);
                                    } else {
                                        ToastUtils.showShort(getContext(), StringIds.biligame_network_error);
                                    }
                                }

                                @Override
                                public void onError(Throwable t) {
                                    ToastUtils.showShort(getContext(), StringIds.biligame_network_error);
                                }
                            });
                        } else {
                            ToastUtils.showShort(getContext(), StringIds.biligame_network_none);
                        }
                        // Reports fire for indices 0 and 1 whatever the network state or request
                        // outcome; any other index sends none.
                        if (which == 0) {
                            // 关闭
                            ReportHelper.getInstance(getContext())
                                    .setGaData("1280102")
                                    .setModule("track-close").reportClick();
                        } else if (which == 1) {
                            // 开启
                            ReportHelper.getInstance(getContext())
                                    .setGaData("1280101")
                                    .setModule("track-open").reportClick();
                        }

                    }).create()
                    .show();
        }));
        getApiService().getNotifyStatus().enqueue(new OkRetroGeneralCallback() {
            @Override
            public void onSuccess(Object data) {
                BiligameApiResponse<Integer> response = (BiligameApiResponse<Integer>) data;
                // The getActivity check skips the update when the response arrives after the
                // fragment has left its activity.
                if (response.isSuccess() && getActivity() != null) {
                    // Compared with the boxed Integer 1: data 1 gives 1, and 0, 2 or any other
                    // value gives 0.
                    selectedStatus = response.data.equals(1) ? 1 : 0;
                    notifyStatusView.setText(selectedStatus == 1 ? StringIds.biligame_setting_notify_open : StringIds.biligame_setting_notify_close);
                }
            }

            // A failed fetch is ignored, leaving selectedStatus at 0 and the label as the layout
            // sets it.
            @Override
            public void onError(Throwable t) {

            }
        });
    }

    /**
     * Created on first use and then reused by both the fetch and the modify calls.
     */
    private BiligameApiService getApiService() {
        if (apiService == null) {
            apiService = ApiServiceFactory.createService(BiligameApiService.class);
        }
        return apiService;
    }

    @Override
    public CharSequence getToolbarTitle(@NonNull Context context) {
        return context.getString(StringIds.biligame_setting_notify_toolbar_title);
    }
}
