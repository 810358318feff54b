/*
 * Builds and shows player popup panels, either as a bottom sheet (in vertical fullscreen or with
 * BOTTOM orientation) or as a side panel on the right. The create methods chain down to
 * createPopupWindowFull, filling in SIDE orientation and the control-panel background colour. The
 * show methods chain down to showPopupWindowOriented, filling in SIDE and no size limit (-1). Both
 * paths use the same mode/orientation test to pick sizes and animation. Showing is skipped when
 * the anchor's activity is finishing or cannot be found.
 */
package tv.danmaku.biliplayer.features.verticalplayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import app.player.AppResources14;
import app.player.ThemeUtils;

import com.bilibili.base.BiliContext;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.videoplayer.core.android.utils.CpuId;

public class PlayerPopupHelper {

    public static PopupWindow createPopupWindow(PlayerScreenMode playerScreenMode) {
        return createPopupWindowWithView(playerScreenMode, null);
    }

    public static PopupWindow createPopupWindowWithView(PlayerScreenMode playerScreenMode, View contentView) {
        // The colour is read through the application context, so a popup can be created without
        // holding an activity.
        Context activity = BiliContext.getApplication();
        return createPopupWindowFull(playerScreenMode, ScreenCompatPopupWindow.PopOrientation.SIDE, contentView,
                activity.getResources().getColor(AppResources14.Colors.video_play_control_panel_background));
    }

    /**
     * A bottom sheet spans the full width and wraps its height; a side panel wraps its width and
     * spans the full height. With a background, outside touches and focus enabled, the window
     * takes key input and touches outside it. INPUT_METHOD_NEEDED together with ADJUST_RESIZE lets
     * a soft keyboard open over the panel and resize it.
     */
    public static PopupWindow createPopupWindowFull(PlayerScreenMode playerScreenMode, ScreenCompatPopupWindow.PopOrientation orientation, View contentView, @ColorInt int bgColor) {
        ScreenCompatPopupWindow popupWindow;
        if (PlayerScreenMode.VERTICAL_FULLSCREEN.equals(playerScreenMode) || orientation == ScreenCompatPopupWindow.PopOrientation.BOTTOM) {
            popupWindow = new ScreenCompatPopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(AppResources14.Styles.BPlayer_Animation_SidePannel_Bottom);
        } else {
            popupWindow = new ScreenCompatPopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setAnimationStyle(AppResources14.Styles.BPlayer_Animation_SidePannel);
        }
        popupWindow.applyScreenMode(playerScreenMode);
        popupWindow.setPopOrientation(orientation);
        popupWindow.setBackgroundDrawable(new ColorDrawable(bgColor));

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // The content view may be null here and set later, but it must be in place before the
        // popup is shown.
        if (contentView != null) {
            popupWindow.setContentView(contentView);
        }
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return popupWindow;
    }


    /**
     * A maxSize of -1 means no limit, because every cap check requires maxSize > 0.
     */
    public static void showPopupWindow(@NonNull PopupWindow popupWindow, PlayerScreenMode playerScreenMode, @NonNull View anchor) {
        showPopupWindowLimited(popupWindow, playerScreenMode, anchor, -1);
    }

    public static void showPopupWindowLimited(@NonNull PopupWindow popupWindow, PlayerScreenMode playerScreenMode, @NonNull View anchor, int maxSize) {
        showPopupWindowOriented(popupWindow, playerScreenMode, ScreenCompatPopupWindow.PopOrientation.SIDE, anchor, maxSize);
    }


    /**
     * Focus is re-applied on every show. Screen mode is applied only when the window is a
     * ScreenCompatPopupWindow, so a plain PopupWindow is also accepted. maxSize caps the height of
     * a bottom sheet or the width of a side panel.
     */
    public static void showPopupWindowOriented(@NonNull PopupWindow popupWindow, PlayerScreenMode playerScreenMode, ScreenCompatPopupWindow.PopOrientation orientation, @NonNull View anchor, int maxSize) {
        popupWindow.setFocusable(true);
        final View contentView = popupWindow.getContentView();
        if (PlayerScreenMode.VERTICAL_FULLSCREEN.equals(playerScreenMode) || orientation == ScreenCompatPopupWindow.PopOrientation.BOTTOM) {
            if (popupWindow instanceof ScreenCompatPopupWindow) {
                ((ScreenCompatPopupWindow) popupWindow).applyScreenMode(playerScreenMode);
            }
            popupWindow.setAnimationStyle(AppResources14.Styles.BPlayer_Animation_SidePannel_Bottom);
            // WRAP_CONTENT is negative, so a wrapping height can never exceed maxSize directly;
            // the content is measured instead. Example: maxSize 600 and content measuring 900
            // gives height 600, while content measuring 400 keeps WRAP_CONTENT.
            if (maxSize > 0 && (popupWindow.getHeight() > maxSize
                    || (popupWindow.getHeight() == ViewGroup.LayoutParams.WRAP_CONTENT && contentView != null
                    && measureContent(contentView, anchor, true) > maxSize))) {
                popupWindow.setHeight(maxSize);
            }
            showAtLocation(popupWindow, anchor, Gravity.BOTTOM, 0, 0);
        } else {
            if (popupWindow instanceof ScreenCompatPopupWindow) {
                ((ScreenCompatPopupWindow) popupWindow).applyScreenMode(playerScreenMode);
            }
            popupWindow.setAnimationStyle(AppResources14.Styles.BPlayer_Animation_SidePannel);
            if (maxSize > 0 && (popupWindow.getWidth() > maxSize
                    || (popupWindow.getWidth() == ViewGroup.LayoutParams.WRAP_CONTENT && contentView != null
                    && measureContent(contentView, anchor, false) > maxSize))) {
                popupWindow.setWidth(maxSize);
            }
            // On devices flagged by CpuId.isSpecialCpu, the panel is placed at x = anchor right
            // edge minus the content width instead of using Gravity.RIGHT. If the content has not
            // been measured yet (width 0), it first shows at the anchor's right edge and is moved
            // after layout. Example: anchor right 1920 and unmeasured content shows at x 1920;
            // once the content measures 480, the posted update moves it to x 1440.
            if (CpuId.isSpecialCpu()) {
                showAtLocation(popupWindow, anchor, Gravity.NO_GRAVITY, anchor.getRight() - contentView.getMeasuredWidth(), 0);
                if (contentView.getMeasuredWidth() == 0) {
                    contentView.post(() -> popupWindow.update(anchor.getRight() - contentView.getMeasuredWidth(), 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            } else {
                showAtLocation(popupWindow, anchor, Gravity.RIGHT, 0, 0);
            }
        }
    }

    private static int measureContent(@NonNull View contentView, @NonNull View anchor, boolean height) {
        // Measures wrap-content panels against the anchor's root: full width for a sheet, full
        // height for a side panel.
        View root = anchor.getRootView();
        // Exactly one axis is fixed to the root size and the other is left UNSPECIFIED, so the
        // returned value is the content's natural size along the free axis.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(
                height ? View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY) : unspecified,
                height ? unspecified : View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        return height ? contentView.getMeasuredHeight() : contentView.getMeasuredWidth();
    }

    /**
     * When the activity is gone, nothing is shown and only a warning is logged.
     */
    private static void showAtLocation(@NonNull PopupWindow popupWindow, @NonNull View anchor, int gravity, int x, int y) {
        if (!isActivityFinished(anchor.getContext())) {
            popupWindow.showAtLocation(anchor, gravity, x, y);
        } else {
            BLog.w("current page still alive ?");
        }
    }

    private static boolean isActivityFinished(Context context) {
        // Starts as true, so a failed activity lookup, a context with no activity, or an exception
        // all count as finished and suppress the show.
        boolean finish = true;
        try {
            Activity activity = ThemeUtils.findActivity(context);
            if (activity != null && !activity.isFinishing()) {
                finish = false;
            }
        } catch (Exception e) {
            BLog.e(e.getMessage());
        }
        return finish;
    }
}
