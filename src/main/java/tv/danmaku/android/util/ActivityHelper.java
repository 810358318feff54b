package tv.danmaku.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * What a destroyed activity leaves behind in process-wide objects. The input method manager keeps
 * the last focused views of a window; once their activity is destroyed they are dropped so that
 * the activity can be collected.
 */
public final class ActivityHelper {
    private static final String[] IMM_VIEW_FIELDS = {"mServedView", "mNextServedView", "mCurRootView"};

    private ActivityHelper() {
    }

    public static void onActivityDestroyed(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (String name : IMM_VIEW_FIELDS) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                if (value instanceof View && activityOf(((View) value).getContext()) == activity) {
                    field.set(imm, null);
                }
            } catch (Exception | LinkageError ignored) {
                // This platform version keeps no such field.
            }
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
