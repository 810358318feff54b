/*
 * Alert dialog for stopping a live stream, with its left button labeled stop live and two
 * variants, one for an interrupted stream and one for a locked room.
 */
package app.player;

import android.content.Context;

import com.bilibili.bilibililive.ui.common.dialog.NorrariaAlertDialog;

/**
 * 停止直播
 */
public class StopLiveDialog extends NorrariaAlertDialog {
    public StopLiveDialog(Context context) {
        this(context, false);
    }

    public StopLiveDialog(Context context, boolean shouldAutoDismiss) {
        super(context);
        DialogUtils.showDialog(this, shouldAutoDismiss);
        leftButton.setText(ResourceIds3.StringRes2.stop_live);
    }

    public void showInterruptedError(String time) {
        setImageUrl(ImageUrls2.streamingCuttedIcon);
        // The time string is inserted into the interruption message, which replaces the title
        // text.
        String des = getContext().getString(ResourceIds3.StringRes2.error_interrupt_stream, time);
        titleView.setText(des);
    }

    public void setLayoutNoLimits() {
        setImageUrl(ImageUrls2.roomLockedIcon);
        setTitleText(ResourceIds3.StringRes2.error_room_locked);
    }
}
