package app.player;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Shows and hides the soft keyboard. */
public final class KeyboardUtils {
    private KeyboardUtils() {
    }

    public static void showSoftInput(Context context, View view, int flags) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            view.requestFocus();
            imm.showSoftInput(view, flags);
        }
    }

    public static void hideSoftInput(Context context, View view, int flags) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), flags);
        }
    }

    public static void showKeyboard(View view) {
        if (view != null) {
            showSoftInput(view.getContext(), view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            hideSoftInput(view.getContext(), view, 0);
        }
    }

    /** Hides the keyboard from the view that has the focus in the activity, if any. */
    public static void hideKeyboardInActivity(Activity activity) {
        if (activity != null) {
            hideSoftInput(activity, activity.getCurrentFocus(), 0);
        }
    }
}
