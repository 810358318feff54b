package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The editor's guide bubbles: a short tip under (or, with a negative y offset, over) a view, shown
 * once per key and gone on a tap. Offsets are in pixels; the arrow offset places the bubble's pointer
 * along its edge, which the plain bubble has none of.
 */
public class GuideBubbleHelper {
    private static final String PREFS = "editor_guide_bubbles";

    public static void show(Activity activity, View anchor, int textRes, String key,
                            boolean outsideTouchDismisses, int xOffset, int yOffset, int arrowOffset) {
        if (activity == null || activity.isFinishing() || anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(key, false)) {
            return;
        }
        prefs.edit().putBoolean(key, true).apply();
        TextView text = new TextView(activity);
        text.setText(textRes);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int padding = dp(activity, 8);
        text.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE6FB7299);
        background.setCornerRadius(dp(activity, 4));
        text.setBackground(background);
        final PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(outsideTouchDismisses);
        text.setOnClickListener(v -> popup.dismiss());
        popup.showAsDropDown(anchor, xOffset, yOffset);
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
