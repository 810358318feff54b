/*
 * Shows a network warning before a video download and records the user's choice. setWarningParams
 * supplies the warning type and the title, message and notice string resources, and setListener
 * supplies the callback. Both must be called before the view is created for onViewCreated to use
 * them. The positive button runs checkNetwork, which compares the current network type with the
 * one the warning type expects. On a match it updates DownloadConfirmState and calls onConfirmed,
 * otherwise a toast is shown. Only warningType and contentRes are written to and read back from
 * the saved instance state.
 */
package tv.danmaku.bili.ui.videodownload;

import android.content.Context;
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

import app.DownloadConfirmState;
import app.player.NetworkMonitor;
import app.player.ToastHelper;

import com.bilibili.umeng.UmengEventReporter;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.services.videodownload.utils.VideoDownloadNetworkHelper;
import tv.danmaku.bili.ui.BaseFragment;

public class NetworkWarningDialog extends BaseFragment {

    public static final String TAG = NetworkWarningDialog.class.getSimpleName();
    private VideoDownloadNetworkHelper.NetWorkWarningType warningType;
    /**
     * Zero in any of these resource ids means the caller gave none. The title then falls back to a
     * default, the notice is hidden, and the message is left empty by onStart.
     */
    private int titleRes = 0;
    private int contentRes = 0;
    private int noticeRes = 0;
    private TextView messageView;
    private CheckBox validityCheckBox;
    private WarningListener listener;


    @Override
    @NonNull
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(AppResources.LayoutRes2.bili_app_layout_videodownload_warning, container, false);
        messageView = (TextView) root.findViewById(AppResources.AppId.content);
        validityCheckBox = (CheckBox) root.findViewById(AppResources.AppId.validity_check);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        restoreState(savedInstanceState);
        titleView.setText(titleRes == 0 ? AppResources.StringRes2.network_warning_title : titleRes);
        if (contentRes != 0) {
            messageView.setText(contentRes);
        }
        if (noticeRes == 0) {
            noticeView.setVisibility(View.GONE);
        } else {
            noticeView.setVisibility(View.VISIBLE);
            setNoticeText(getString(noticeRes));
        }

        setPositiveButtonText(getString(AppResources.StringRes2.network_warning_positive_button));

        // Mobile warnings hide the checkbox, because its checked state is read only in the
        // isWifiWarning branch of checkNetwork.
        if (VideoDownloadNetworkHelper.isMobileWarning(warningType)) {
            validityCheckBox.setVisibility(View.GONE);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The message is cleared and set again each time the fragment starts, so with contentRes 0
        // it is empty rather than showing the layout's text.
        messageView.setText("");
        if (contentRes != 0) {
            messageView.setText(contentRes);
        }
    }

    @Override
    protected void onButtonClick(int which) {
        String number = null;
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // checkNetwork may already have muted the warning and called onConfirmed before
                // returning true. Wifi warnings then mark the warning accepted and the state
                // confirmed, and any other type calls confirm(). The event report and dismiss run
                // whether or not the check passed.
                if (checkNetwork()) {
                    if (VideoDownloadNetworkHelper.isWifiWarning(warningType)) {
                        DownloadConfirmState.acceptWarning();
                        DownloadConfirmState.setConfirmed(true);
                    } else {
                        DownloadConfirmState.confirm();
                    }
                } else {
                    ToastHelper.showShort(getHostContext(), AppResources.StringRes2.network_warning_data_change_toast);
                }
                UmengEventReporter.reportEvent(getHostContext(), "app_unicom_download_chargewifi_dialogue");
                number = "1";
                dismiss();
                break;

            case DialogInterface.BUTTON_NEUTRAL:
                // onRetry receives the warning type's code, so warningType must be set whenever a
                // listener is. Without a listener the dialog just closes.
                if (listener != null) {
                    listener.onRetry(warningType.getCode());
                    number = "2";
                }
                dismiss();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                dismiss();
                // Only wifi warnings clear the confirmed flag; declining any other type only
                // closes the dialog.
                if (VideoDownloadNetworkHelper.isWifiWarning(warningType)) {
                    DownloadConfirmState.setConfirmed(false);
                }
                number = "3";
                break;
        }
        if (!TextUtils.isEmpty(number)) {
        }
    }

    public void setWarningParams(VideoDownloadNetworkHelper.NetWorkWarningType warningType, @StringRes int titleRes, @StringRes int contentRes, @StringRes int noticeTextRes) {
        this.warningType = warningType;
        this.titleRes = titleRes;
        this.contentRes = contentRes;
        this.noticeRes = noticeTextRes;
    }

    /**
     * Returns false only when the warning type expects a network type and the current one differs:
     * wifi warnings need fetchNetworkType() to be 1 and mobile warnings need 2. For example, a
     * wifi warning while the type is 2 returns false, so the positive button shows the toast. Any
     * other warning type returns true without calling the listener.
     */
    public boolean checkNetwork() {

        int connectivity = NetworkMonitor.getInstance().fetchNetworkType();
        Context context = getHostContext();
        if (VideoDownloadNetworkHelper.isWifiWarning(warningType)) {
            if (connectivity != 1) {
                return false;
            }
            // Checking the box mutes this warning under its key, and only after the network check
            // has passed.
            if (validityCheckBox.isChecked()) {
                VideoDownloadNetworkHelper.muteWarning(context, warningType.getKey());
            }
            if (listener != null) {
                listener.onConfirmed(connectivity);
            }

            return true;
        } else if (VideoDownloadNetworkHelper.isMobileWarning(warningType)) {
            if (connectivity != 2) {
                return false;
            }

            if (listener != null) {
                listener.onConfirmed(connectivity);
            }
        }

        return true;
    }

    private void restoreState(@Nullable Bundle savedInstanceState) {
        // A null bundle keeps whatever setWarningParams set. The keys match those written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            warningType = savedInstanceState.getParcelable("key_type");
            contentRes = savedInstanceState.getInt("key_content");
        }
    }

    public void setListener(WarningListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("key_type", warningType);
        outState.putInt("key_content", contentRes);
    }

    /**
     * onConfirmed gets the network type that passed checkNetwork; onRetry gets the warning type's
     * code.
     */
    public interface WarningListener {
        void onConfirmed(int connectivity);
        void onRetry(int connectivity);
    }

}
