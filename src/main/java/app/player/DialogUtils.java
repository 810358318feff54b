package app.player;

import android.app.Dialog;

/**
 * Shows a streaming dialog; an auto-dismissing one closes when the user touches outside it.
 */
public final class DialogUtils {
    private DialogUtils() {
    }

    public static void showDialog(Dialog dialog, boolean autoDismiss) {
        dialog.setCanceledOnTouchOutside(autoDismiss);
        dialog.show();
    }
}
