/*
 * Shows a modal dialog with two action buttons and a close icon. show builds a new dialog on each
 * call, stores the mode on it and displays it. A click first resolves the hosting Activity, then
 * opens a route for the left or right button and closes the dialog. Every dismissal then fires the
 * one static callback that all these dialogs share.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.danmaku.bili.widget.BaseDialog;

public class AttentionLimitDialogHelper {

    /**
     * Static and shared by every dialog this helper creates, so setting it affects all later
     * dismissals until it is replaced or set to null.
     */
    public static DismissCallback listener;

    public static void show(Context context, int mode) {
        // A null context is ignored, so no dialog appears and the callback is never fired.
        if (context == null) {
            return;
        }

        AttentionLimitDialog dialog = new AttentionLimitDialog(context);
        dialog.setMode(mode);
        dialog.show();
    }

    static class AttentionLimitDialog extends BaseDialog<AttentionLimitDialog> implements View.OnClickListener {


        private TextView leftButton;
        private TextView rightButton;
        private ImageView cancelButton;

        private int mode;

        AttentionLimitDialog(Context context) {
            super(context);
            widthScale(0.85f);

            // The show listener is an empty body, so showing the dialog triggers no extra work
            // here.
            setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                }
            });
        }

        @Override
        public View createView() {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.bili_app_dialog_attention_limit, null);
            // All three clickable views are routed to this dialog's onClick, which tells them
            // apart by view id.
            leftButton = (TextView) v.findViewById(R.id.btn_left);
            rightButton = (TextView) v.findViewById(R.id.btn_right);
            cancelButton = (ImageView) v.findViewById(R.id.cancel);
            leftButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            return v;
        }

        @Override
        public void setUiBeforeShow() {
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        @Override
        public void onClick(View v) {
            // If no Activity can be resolved from the dialog's context, every click is ignored,
            // including the close icon, so the dialog stays open.
            Activity activity = ThemeUtils.getActivity(getContext());
            if (activity == null) {
                return;
            }

            if (v.getId() == R.id.btn_left) {
                // Each action button requests its route first and dismisses afterwards, so the
                // dismiss callback runs after navigation has been started.
                LiveRoomRoutes.openAnswer(activity, 12450);
                dismiss();
            } else if (v.getId() == R.id.btn_right) {
                LiveRoomRoutes.openBindPhone(activity);
                dismiss();
            } else if (v.getId() == R.id.cancel) {
                dismiss();
            }
        }

        @Override
        public void dismiss() {
            // The base dismissal runs before the listener is told, and this applies to every call
            // of dismiss, not only to button clicks.
            super.dismiss();

            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    public interface DismissCallback {

        void onDismiss();

    }
}
