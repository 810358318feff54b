package app.player;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.lib.image.ScalableImageView;

import tv.danmaku.bili.R;

/**
 * The small-app runtime's views that are built in code: the more/close capsule of a page
 * (MoreView) and a tab of a tab bar (TabBarWidget), a bottom tab with its icon and red dot or a
 * top tab with its title only. The views carry the ids that their holders look up.
 */
public final class ViewFactory {

    private ViewFactory() {
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /** The capsule: the more button, a divider and the close button. */
    public static View createMoreView(Context context) {
        LinearLayout capsule = new LinearLayout(context);
        capsule.setOrientation(LinearLayout.HORIZONTAL);
        capsule.setGravity(Gravity.CENTER_VERTICAL);
        capsule.setLayoutParams(new FrameLayout.LayoutParams(dp(context, 88), dp(context, 32)));
        capsule.addView(button(context, R.id.left_btn, R.id.left_btn_img, R.drawable.abc_ic_menu_overflow_material));
        View divider = new View(context);
        divider.setId(R.id.divider);
        divider.setBackgroundColor(Color.parseColor("#12ffffff"));
        capsule.addView(divider, new LinearLayout.LayoutParams(dp(context, 1), dp(context, 18)));
        capsule.addView(button(context, R.id.right_btn, R.id.right_btn_img, R.drawable.abc_ic_clear_material));
        return capsule;
    }

    private static View button(Context context, int id, int imageId, int icon) {
        FrameLayout frame = new FrameLayout(context);
        frame.setId(id);
        frame.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        ImageView image = new ImageView(context);
        image.setId(imageId);
        image.setImageResource(icon);
        frame.addView(image, new FrameLayout.LayoutParams(dp(context, 18), dp(context, 18), Gravity.CENTER));
        return frame;
    }

    /** A bottom tab: its icon over its title, the badge and the red dot at the top. */
    public static View createIconView(Context context) {
        FrameLayout tab = new FrameLayout(context);
        tab.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        ScalableImageView icon = new ScalableImageView(context);
        icon.setId(R.id.icon);
        column.addView(icon, new LinearLayout.LayoutParams(dp(context, 24), dp(context, 24)));
        column.addView(title(context, 10));
        tab.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        tab.addView(badge(context));
        View dot = new View(context);
        dot.setId(R.id.red_dot);
        dot.setBackgroundColor(Color.parseColor("#FFFB7299"));
        dot.setVisibility(View.INVISIBLE);
        tab.addView(dot, new FrameLayout.LayoutParams(dp(context, 8), dp(context, 8), Gravity.CENTER_HORIZONTAL));
        return tab;
    }

    /** A top tab: its title and the badge. */
    public static View createTitleView(Context context) {
        FrameLayout tab = new FrameLayout(context);
        tab.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        TextView title = title(context, 14);
        tab.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        tab.addView(badge(context));
        return tab;
    }

    private static TextView title(Context context, int sp) {
        TextView title = new TextView(context);
        title.setId(R.id.text);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        title.setSingleLine(true);
        return title;
    }

    private static TextView badge(Context context) {
        TextView badge = new TextView(context);
        badge.setId(R.id.badge);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        badge.setTextColor(Color.WHITE);
        badge.setBackgroundColor(Color.parseColor("#FFFB7299"));
        badge.setVisibility(View.INVISIBLE);
        badge.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return badge;
    }
}
