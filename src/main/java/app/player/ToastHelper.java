package app.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * The app's toasts. One toast shows at a time: a new one replaces the one on screen, and
 * {@link #cancel()} takes it away. Callable from any thread; the toast is shown on the main one.
 * A null context or an empty text shows nothing.
 */
public final class ToastHelper {

    @Nullable
    private static Toast current;
    private static Handler mainHandler;

    private ToastHelper() {
    }

    public static void show(@Nullable Context context, @Nullable CharSequence text, int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        runOnMain(() -> showCompat(Toast.makeText(appContext, text, duration)));
    }

    public static void show(@Nullable Context context, @StringRes int resId, int duration) {
        if (context == null || resId == 0) {
            return;
        }
        show(context, context.getString(resId), duration);
    }

    public static void showShort(@Nullable Context context, @Nullable CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShort(@Nullable Context context, @StringRes int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showLong(@Nullable Context context, @Nullable CharSequence text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void showLong(@Nullable Context context, @StringRes int resId) {
        show(context, resId, Toast.LENGTH_LONG);
    }

    public static void showToast(@Nullable Context context, @Nullable CharSequence text) {
        showShort(context, text);
    }

    public static void showToast(@Nullable Context context, @StringRes int resId) {
        showShort(context, resId);
    }

    public static void showToast(@Nullable Context context, @Nullable CharSequence text, int duration) {
        show(context, text, duration);
    }

    public static void showToast(@Nullable Context context, @StringRes int resId, int duration) {
        show(context, resId, duration);
    }

    public static void showToastShort(@Nullable Context context, @Nullable CharSequence text) {
        showShort(context, text);
    }

    public static void showToastShort(@Nullable Context context, @StringRes int resId) {
        showShort(context, resId);
    }

    public static void showToastLong(@Nullable Context context, @Nullable CharSequence text) {
        showLong(context, text);
    }

    public static void showToastLong(@Nullable Context context, @StringRes int resId) {
        showLong(context, resId);
    }

    public static void showLongToast(@Nullable Context context, @Nullable CharSequence text) {
        showLong(context, text);
    }

    public static void showLongToast(@Nullable Context context, @StringRes int resId) {
        showLong(context, resId);
    }

    public static void showShortRes(@Nullable Context context, @StringRes int resId) {
        showShort(context, resId);
    }

    public static void showRes(@Nullable Context context, @StringRes int resId, int duration) {
        show(context, resId, duration);
    }

    public static void showToastRes(@Nullable Context context, @StringRes int resId, int duration) {
        show(context, resId, duration);
    }

    public static void showText(@Nullable Context context, @Nullable CharSequence text, int duration) {
        show(context, text, duration);
    }

    /** Shows a toast that the caller built, in place of the one on screen. Main thread only. */
    public static void showCompat(Toast toast) {
        if (current != null) {
            current.cancel();
        }
        current = toast;
        toast.show();
    }

    /** Takes the toast on screen away. */
    public static void cancel() {
        runOnMain(() -> {
            if (current != null) {
                current.cancel();
                current = null;
            }
        });
    }

    private static synchronized void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
            return;
        }
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(action);
    }
}
