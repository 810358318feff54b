/*
 * Warns the user about the current network before a download goes ahead. The caller sets the
 * warning type and string resources with setWarning and a listener with setListener, then shows
 * the dialog. On the positive button, confirmAction checks the live network against the warning
 * type, may save the Wi-Fi network as safe, and calls onConfirm. The neutral button calls
 * onCancel. The type and resource ids are kept across recreation through the saved-state bundle.
 * The listener is not kept there, so it stays null after recreation until setListener is called
 * again.
 */
package com.bilibili.bangumi.ui.page.detail.download;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import app.player.NetworkMonitor;
import app.player.ResourceIds2;
import app.player.ToastHelper;

import com.bilibili.bangumi.service.videodownload.utils.VideoDownloadNetworkHelper;
import com.bilibili.base.BiliContext;

import tv.danmaku.bili.ui.BaseFragment;

public class NetworkWarningDialog extends BaseFragment {
    public static final String TAG = NetworkWarningDialog.class.getSimpleName();
    private VideoDownloadNetworkHelper.NetWorkWarningType networkType;
    /**
     * Zero means unset: the title falls back to the default warning title, the content is left
     * blank, and the notice line is hidden.
     */
    private int titleRes = 0;
    private int contentRes = 0;
    private int extraRes = 0;
    private TextView contentView;
    private CheckBox validityCheck;
    private NetworkWarningListener listener;

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds2.LayoutIds.bili_app_layout_videodownload_warning, container, false);
        contentView = (TextView) view.findViewById(ResourceIds2.Id.content);
        validityCheck = (CheckBox) view.findViewById(ResourceIds2.Id.validity_check);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fields must be restored before they are read below, because a recreated fragment starts
        // with default field values.
        restoreState(savedInstanceState);

        titleView.setText(titleRes == 0 ? ResourceIds2.Strings.network_warning_title : titleRes);
        if (contentRes != 0) contentView.setText(contentRes);
        if (extraRes == 0) {
            noticeView.setVisibility(View.GONE);
        } else {
            noticeView.setVisibility(View.VISIBLE);
            setNoticeText(getString(extraRes));
        }
        setPositiveButtonText(getString(ResourceIds2.Strings.bangumi_common_confirm));
        // The checkbox is hidden for mobile warnings; only the Wi-Fi branch of confirmAction reads
        // it.
        if (VideoDownloadNetworkHelper.isMobile(networkType)) {
            validityCheck.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The content is cleared and set again each time the dialog starts. When contentRes is 0,
        // whatever text the layout supplied ends up empty.
        contentView.setText("");
        if (contentRes != 0) contentView.setText(contentRes);
    }

    @Override
    protected void onButtonClick(int which) {
        String action = null;
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // A false result means the network no longer matches the warning. The user gets a
                // toast, and the dialog is still dismissed.
                if (confirmAction()) {
                    if (VideoDownloadNetworkHelper.isWifi(networkType)) {
                    }
                } else {
                    ToastHelper.showShort(BiliContext.getApplication(), ResourceIds2.Strings.network_warning_data_change_toast);
                }
                action = "1";
                dismiss();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dismiss();
                if (VideoDownloadNetworkHelper.isWifi(networkType)) {
                }
                action = "3";
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                // onCancel gets the warning type's own int, and action "2" is set only when a
                // listener exists.
                if (listener != null) {
                    listener.onCancel(networkType.getType());
                    action = "2";
                }
                dismiss();
                break;
        }
        // the click source is not reported anywhere
        if (!TextUtils.isEmpty(action)) {
        }
    }

    /**
     * 设置对应网络弹窗
     */
    public void setWarning(VideoDownloadNetworkHelper.NetWorkWarningType type, @StringRes int title, @StringRes int contentView, @StringRes int extra) {
        networkType = type;
        this.titleRes = title;
        this.contentRes = contentView;
        this.extraRes = extra;
    }

    /**
     * The local networkType is the monitor's live value, while this.networkType is the warning
     * type. For the Wi-Fi warning the live value must equal 1, and for the mobile warning it must
     * equal 2. Any other warning type returns true without calling the listener. The listener
     * receives the live value, not the warning type.
     */
    public boolean confirmAction() {
        NetworkMonitor nm = NetworkMonitor.getInstance();
        int networkType = nm.fetchNetworkType();
        Application application = BiliContext.getApplication();
        if (VideoDownloadNetworkHelper.isWifi(this.networkType)) {
            if (networkType != 1) {
                return false;
            }
            // This reads the checkbox, so it needs the view to have been created first. The saved
            // network comes from the warning type's extra info.
            if (validityCheck.isChecked()) {
                VideoDownloadNetworkHelper.saveSafeWifiNetwork(application, this.networkType.getExtraInfo());
            }
            if (listener != null) {
                listener.onConfirm(networkType);
            }
        } else if (VideoDownloadNetworkHelper.isMobile(this.networkType)) {
            if (networkType != 2) {
                return false;
            }
            if (listener != null) {
                listener.onConfirm(networkType);
            }
        }
        return true;
    }

    /**
     * The keys must match those written in onSaveInstanceState. Without a bundle, the values from
     * setWarning are kept.
     */
    private void restoreState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            networkType = savedInstanceState.getParcelable("key_type");
            contentRes = savedInstanceState.getInt("key_content");
            titleRes = savedInstanceState.getInt("key_title");
            extraRes = savedInstanceState.getInt("key_extra");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("key_type", networkType);
        outState.putInt("key_content", contentRes);
        outState.putInt("key_title", titleRes);
        outState.putInt("key_extra", extraRes);
    }

    public void setListener(NetworkWarningListener listener) {
        this.listener = listener;
    }

    public interface NetworkWarningListener {
        void onConfirm(int netType);

        void onCancel(int netType);
    }
}
