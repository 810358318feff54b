package app.player;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Texts for dialogs and logs: the app's name, a string resource filled with it, a stack trace.
 */
public final class DialogUtils2 {
    private DialogUtils2() {
    }

    /** The app's label as the launcher shows it. */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        return label == null ? context.getPackageName() : label.toString();
    }

    /** The string resource with the app's name as its format argument. */
    public static String getStringWithAppName(Context context, int resId) {
        return context.getString(resId, getAppName(context));
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }
}
