/*
 * Shows a one-off tip bubble just above an anchor view and records in preferences that the tip has
 * been shown. The PopupWindow is built on the first call and reused on later ones. The bubble is
 * measured first, then placed after the anchor's pending layout, and it dismisses itself after
 * three seconds.
 */
package tv.danmaku.bili.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.player.ScreenUtils2;

import com.bilibili.base.BiliPreferences;

import tv.danmaku.bili.AppResources;

public class ThemeTipsBubble {
    private Context context;
    private PopupWindow popupWindow;

    public ThemeTipsBubble(Context context) {
        this.context = context;
    }

    public void showThemeTips(@NonNull final View view) {
        if (popupWindow == null) {
            View inflate = LayoutInflater.from(context).inflate(AppResources.LayoutRes2.bili_app_layout_navigation_theme_tips_bubble, null);
            popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A focusable, outside-touchable popup with a background drawable can also be
            // dismissed by tapping outside it.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // A repeat call while the bubble is visible does nothing and does not touch the
        // preferences.
        if (popupWindow.isShowing()) {
            return;
        }
        DisplayMetrics displayMetrics = ScreenUtils2.getDisplayMetrics(context);
        if (displayMetrics == null) {
            return;
        }
        // AT_MOST screen-sized specs let the content measure to its wrap size, so its width and
        // height are known before it is shown.
        final int height = View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.AT_MOST);
        final int width = View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST);

        View contentView = popupWindow.getContentView();
        contentView.measure(width, height);
        final int measuredHeight = contentView.getMeasuredHeight();
        final int measuredWidth = contentView.getMeasuredWidth();
        // Posting defers positioning until the anchor has been laid out, so its screen location
        // and width are valid.
        view.post(() -> {
            int[] mLocation = new int[2];
            view.getLocationOnScreen(mLocation);
            // This 5dp value is added to the y coordinate, so the bubble's bottom overlaps the
            // anchor's top slightly; for example, an anchor at x=100, 200 wide, with a 120-wide
            // bubble puts the bubble at x=140.
            int xOffset = (int) (5 * Resources.getSystem().getDisplayMetrics().density);
            // Centered horizontally above the anchor view
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, mLocation[0] + view.getWidth() / 2 - measuredWidth / 2, mLocation[1] - measuredHeight + xOffset);
            new Handler().postDelayed(() -> popupWindow.dismiss(), 3000);
            // Both flags are written only after the bubble has actually been shown.
            BiliPreferences.getInstance(context).setBoolean("theme_notify_success", true);
            BiliPreferences.getInstance(context).setBoolean("theme_first_show", false);
        });
    }
}
