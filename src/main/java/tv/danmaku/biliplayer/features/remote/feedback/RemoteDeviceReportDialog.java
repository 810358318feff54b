/*
 * Shows a title, a hint and a button row from a layout, and turns button presses into click
 * events. On confirm it also posts a background report task. Back presses and outside touches
 * cannot dismiss it; only the OK and cancel paths close it, and the neutral button does nothing
 * here. When isNewReport is set, the event carries the public report fields plus local and device
 * addresses; otherwise a shorter event with a different name is sent. show skips displaying once
 * the fragment manager has saved its state, and onStart sizes the window.
 */
package tv.danmaku.biliplayer.features.remote.feedback;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.player.NetworkMonitor;
import app.player.ToastHelper;
import app.player.HandlerFactory;
import app.player.AppResources14;
import app.player.EventReporter3;

import com.bilibili.suiseiseki.DeviceInfo;

import tv.danmaku.biliplayer.features.remote.helper.RemoteCastHelper;
import tv.danmaku.bili.ui.video.feedback.PlayerFeedbackTask;

import java.lang.reflect.Field;

public class RemoteDeviceReportDialog extends DialogFragment {

    protected TextView titleView;
    protected TextView hintView;
    protected Button neutralButton;
    protected Button cancelButton;
    protected Button okButton;

    /**
     * Set by the caller before a button is pressed; these values are copied into the event only
     * when isNewReport is true.
     */
    public boolean isNewReport;
    public String reportSource;
    public String reportScene;
    public String reportTitle;
    public String reportType;
    public String reportExtra;
    public String reportFrom;

    public static RemoteDeviceReportDialog newInstance() {
        RemoteDeviceReportDialog dialog = new RemoteDeviceReportDialog();
        return dialog;
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar is removed before the layout is inflated and before the content is
        // attached to the window.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(AppResources14.Layouts.bili_app_fragment_player_bili_cast_remote_device_search_report, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = (TextView) view.findViewById(AppResources14.Ids.title);
        hintView = (TextView) view.findViewById(AppResources14.Ids.hint);
        View buttonView = view.findViewById(AppResources14.Ids.buttonPanel);
        neutralButton = (Button) buttonView.findViewById(android.R.id.button3);
        cancelButton = (Button) buttonView.findViewById(android.R.id.button2);
        okButton = (Button) buttonView.findViewById(android.R.id.button1);

        // One listener maps the framework button ids to DialogInterface constants, and any unknown
        // id is treated as negative.
        View.OnClickListener onClick = v -> {
            final int which;
            switch (v.getId()) {
                case android.R.id.button1:
                    which = DialogInterface.BUTTON_POSITIVE;
                    break;
                case android.R.id.button3:
                    which = DialogInterface.BUTTON_NEUTRAL;
                    break;
                case android.R.id.button2:
                default:
                    which = DialogInterface.BUTTON_NEGATIVE;
                    break;
            }
            handleButtonResult(which);
        };
        neutralButton.setOnClickListener(onClick);
        cancelButton.setOnClickListener(onClick);
        okButton.setOnClickListener(onClick);

        cancelButton.setText(getString(AppResources14.Strings.remote_feedback_cancel));
        okButton.setText(getString(AppResources14.Strings.remote_feedback_ok));

        // Back presses and outside touches no longer close the dialog, so only handleButtonResult
        // dismisses it.
        setCancelable(false);
    }

    protected void handleButtonResult(int which) {

        String deviceIp = null;
        String deviceType = null;
        // Both values stay null when no device is current; deviceType is filled from the device
        // id.
        DeviceInfo device = RemoteCastHelper.instance.getCurrentDevice();
        if (device != null) {
            deviceIp = device.getIp();
            deviceType = device.getId();
        }

        // A neutral press matches neither branch, so it logs nothing and leaves the dialog open.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            FragmentActivity host = getActivity();
            // With no host activity the report is skipped, but the dialog is still dismissed
            // below.
            if (host != null) {
                NetworkMonitor nm = NetworkMonitor.getInstance();
                // Off Wi-Fi the user gets a toast, no event is sent, and the early return leaves
                // the dialog showing.
                if (!nm.isWifi()) {
                    ToastHelper.showShort(host, getString(AppResources14.Strings.player_feedback_report_network_hint));
                    return;
                }
                if (isNewReport) {
                    // The new-format event sends "2" in the slot where the cancel branch sends
                    // "1". It follows that with the report fields, the local and device addresses
                    // and the current time in milliseconds.
                    EventReporter3
                            .create("001384", RemoteCastHelper.instance.getSessionId(),
                                    "player.screencast-search.error-diag.2.click",
                                    "2",
                                    null,
                                    reportSource,
                                    reportScene,
                                    reportTitle,
                                    reportType,
                                    reportExtra,
                                    reportFrom,
                                    "0",
                                    PlayerFeedbackTask.getLocalIp(),
                                    deviceIp,
                                    deviceType,
                                    String.valueOf(System.currentTimeMillis()))
                            .send();
                }
                else {
                    EventReporter3
                            .create("001384", RemoteCastHelper.instance.getSessionId(), "discovery_error_diag_click", "2")
                            .send();
                }
                // The report task is posted to the handler that HandlerFactory returns for 2, not
                // run during this call.
                HandlerFactory.getHandler(2)
                        .post(new CastReportTask(host, "465", getString(AppResources14.Strings.remote_feedback_not_found)));
            }
            // dismissAllowingStateLoss lets this close even after the host has saved its state.
            dismissAllowingStateLoss();
        } else if(which == DialogInterface.BUTTON_NEGATIVE) {
            if (isNewReport) {
                EventReporter3
                        .create("001384", RemoteCastHelper.instance.getSessionId(),
                                "player.screencast-search.error-diag.2.click",
                                "1",
                                null,
                                reportSource,
                                reportScene,
                                reportTitle,
                                reportType,
                                reportExtra,
                                reportFrom,
                                "0",
                                PlayerFeedbackTask.getLocalIp(),
                                deviceIp,
                                deviceType,
                                String.valueOf(System.currentTimeMillis()))
                        .send();
            }
            else {
                EventReporter3
                        .create("001384", RemoteCastHelper.instance.getSessionId(), "discovery_error_diag_click", "1")
                        .send();
            }
            dismissAllowingStateLoss();
        }
    }


    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null && getView() != null) {
            // 自行设置Dialog的大小规则，占屏幕宽度的7/8，最大1080像素
            Window window = dialog.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            final DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
            // For example, a 720 px screen gives 720 * 7 >> 3 = 630, a 1080 px screen gives 945,
            // and any screen wider than 1080 px gets exactly 1080.
            layoutParams.width = dm.widthPixels > 1080 ? 1080 : dm.widthPixels * 7 >> 3;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The content is measured at that exact width with unbounded height before the
            // attributes are applied.
            getView().measure(
                    View.MeasureSpec.makeMeasureSpec(layoutParams.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
            window.setAttributes(layoutParams);
        }
        // The window is sized before super.onStart, which shows the dialog.
        super.onStart();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // The fragment manager's private mStateSaved flag is read by reflection; when it is
            // true the dialog is not shown at all and no error is raised.
            Field field = manager.getClass().getDeclaredField("mStateSaved");
            field.setAccessible(true);
            boolean mStateSaved = (boolean) field.getBoolean(manager);
            if (!mStateSaved) {
                super.show(manager, tag);
            }
        } catch (Exception e) {
            // 解决Field字段不存在或者反射异常
            super.show(manager, tag);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // 没有Dialog时以普通Fragment方式显示
        if (getDialog() == null) {
            // This must come before super.onActivityCreated, which reads the flag to decide
            // whether to attach the view to a dialog.
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }
}
