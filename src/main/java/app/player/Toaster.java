package app.player;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * Keeps what the last toast held: its text and, when showing it failed (a window gone with its
 * activity), the error; ToastHelper shows it. A failed toast is shown again from the application once the
 * activity is gone.
 */
public final class Toaster {

    public static final Toaster instance = new Toaster();

    private ToastContent content;
    private ToastContent failed;

    private Toaster() {
    }

    public ToastContent getContent() {
        return content;
    }

    public static void showToast(Context context, String text) {
        instance.show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, @StringRes int resId) {
        instance.show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String text) {
        instance.show(context, text, Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context context, @StringRes int resId) {
        instance.show(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    /** Shows the toast that failed, if one did, from the given (application) context. */
    public static void showFallbackIfBlocked(Context context) {
        ToastContent last = instance.failed;
        instance.failed = null;
        if (last != null) {
            instance.show(context.getApplicationContext(), last.text, last.duration);
        }
    }

    private void show(Context context, String text, int duration) {
        ToastContent shown = new ToastContent(text, duration);
        try {
            ToastHelper.show(context, text, duration);
        } catch (RuntimeException e) {
            shown.exception = e.toString();
            failed = shown;
        }
        content = shown;
    }
}
