/*
 * Shows or hides the on-screen keyboard through the InputMethodManager system service, doing
 * nothing when that service is unavailable. hideKeyboard hides it for a whole activity by passing
 * the window's decor view, whose window token names the window.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils2 {
    public static void showSoftInput(final Context context, final View view, final int flags) {
        final InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, flags);
        }
    }

    public static void hideSoftInput(final Context context, final View view, final int flags) {
        // A view with no window token is not attached to a window, and hideSoftInputFromWindow
        // needs that token, so the call is skipped.
        if (view == null || view.getWindowToken() == null) {
            return;
        }
        final InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), flags);
        }
    }

    public static void hideKeyboard(final Activity activity) {
        final Window window = activity.getWindow();
        if (window == null || window.getDecorView() == null) {
            return;
        }
        // Any exception from the input method service is swallowed, so a failure simply leaves the
        // keyboard as it was.
        try {
            hideSoftInput(activity, window.getDecorView(), 0);
        } catch (Exception e) {
            // just ignore.
        }
    }
}
