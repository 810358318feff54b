/*
 * Shows toasts while remembering the last one through a weak reference, and cancels it before each
 * new message so toasts do not queue. If notifications are enabled, the toast goes through
 * showCompat. Otherwise the message goes to ToastManager.show. On Android 7.1 (API 25) the context
 * is wrapped in ToastContextWrapper, and the toast view's mContext is replaced by reflection,
 * before the toast is shown.
 */
package app.player;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import tv.danmaku.android.log.BLog;

/**
 * Toast show safe
 */
public class ToastUtils {

    /**
     * showing toast message
     */
    public static void showLong(@Nullable Context context, @StringRes int msgId) {
        show(context, msgId, Toast.LENGTH_LONG);
    }

    /**
     * showing toast message
     */
    public static void showLong(@Nullable Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * showing toast message
     */
    public static void showShort(@Nullable Context context, @StringRes int msgId) {
        show(context, msgId, Toast.LENGTH_SHORT);
    }

    /**
     * showing toast message
     */
    public static void showShort(@Nullable Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * showing toast message
     *
     * @param msgId   a appResource id
     * @param timeout 0 for STD, 1 for Long
     */
    public static void show(@Nullable Context context, @StringRes int msgId, int timeout) {
        // A null context silently shows nothing; the resource id is resolved to a string only when
        // there is a context.
        if (context != null) {
            String s = context.getString(msgId);
            show(context, s, timeout);
        }
    }

    /**
     * A weak reference, so the remembered toast does not keep its view and context alive after it
     * is gone.
     */
    @Nullable
    private static WeakReference<Toast> lastToast;

    /**
     * showing toast message
     *
     * @param msg     message content
     * @param timeout 0 for STD, 1 for Long
     */
    public static void show(
            @Nullable Context ctx,
            String msg,
            int timeout) {
        if (ctx == null) {
            return;
        }
        // Cancels the previous toast before creating the new one, so a burst of calls shows only
        // the latest message.
        if (lastToast != null) {
            Toast lastToast = ToastUtils.lastToast.get();
            if (lastToast != null) {
                lastToast.cancel();
                ToastUtils.lastToast.clear();
            }
        }
        ctx = createToastContext(ctx);
        final Toast toast = Toast.makeText(ctx, msg, timeout);
        // When notifications are disabled, the message goes to ToastManager. lastToast is not
        // reassigned then, so cancel() cannot reach that message.
        if (NotificationManagerCompat.from(ctx).areNotificationsEnabled()) {
            showCompat(toast);
            lastToast = new WeakReference<>(toast);

        } else {
            ToastManager.show(ctx, msg, timeout);
        }

    }


    /**
     * Cancels without clearing the reference, so calling it again just cancels the same toast
     * again.
     */
    public static void cancel() {
        if (lastToast != null) {
            Toast lastToast = ToastUtils.lastToast.get();
            if (lastToast != null) {
                lastToast.cancel();
            }
        }
    }



    /**
     * for android 7.1.x
     * fix toast context
     */
    private static Context createToastContext(Context ctx) {
        // Wraps the context only when the SDK level is exactly API 25; every other version gets
        // the context unchanged.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            return new ToastContextWrapper(ctx);
        } else {
            return ctx;
        }
    }


    /**
     * fix view context
     */
    private static void fixToastContext(View view) {
        //fix mContext
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            Context viewContext = view.getContext();
            // A view whose context is already a ToastContextWrapper is left alone. The Field
            // lookup is cached in contextField after the first success, and any reflection failure
            // is ignored, leaving the view unchanged.
            if (!(viewContext instanceof ToastContextWrapper)) {
                try {
                    if (contextField == null) {
                        contextField = View.class.getDeclaredField("mContext");
                        contextField.setAccessible(true);
                    }
                    contextField.set(view, new ToastContextWrapper(viewContext));
                } catch (Exception ignore) {
                }
            }
        }

    }

    private static Field contextField;

    /**
     * On API 26 and 27, a toast whose view is already showing is cancelled before show is called
     * again. Any exception from showing is logged and passed to CrashReporter instead of reaching
     * the caller.
     */
    public static void showCompat(@NonNull Toast toast) {
        fixToastContext(toast.getView());
        try {
            if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.O)
                    && toast.getView() != null && toast.getView().isShown()) {
                //check if toast shown cancel current toast first
                toast.cancel();
            }
            toast.show();
        } catch (Exception e) {
            BLog.d("ToastHelper", e.getMessage());
            CrashReporter.INSTANCE.reportException(e);
        }
    }

}
