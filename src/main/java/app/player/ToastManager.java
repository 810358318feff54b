package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows a toast's text when the app may not post notifications (the system then hides app
 * toasts): a short-lived label over the activity's content, at the bottom, as a toast would be.
 */
public class ToastManager {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void show(Context context, String msg, int timeout) {
        Activity activity = findActivity(context);
        ViewGroup content = activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            Toast.makeText(context, msg, timeout).show();
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        final TextView label = new TextView(activity);
        label.setText(msg);
        label.setTextColor(Color.WHITE);
        int padding = (int) (12 * density);
        label.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(4 * density);
        label.setBackground(background);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = (int) (64 * density);
        final ViewGroup parent = content;
        parent.addView(label, params);
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                parent.removeView(label);
            }
        }, timeout == Toast.LENGTH_LONG ? 3500 : 2000);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
