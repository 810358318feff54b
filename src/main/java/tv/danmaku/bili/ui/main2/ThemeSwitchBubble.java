/*
 * Shows a theme switch on the main screen in two popups. The first is a full-width popup that
 * plays an animation over a bitmap of the toolbar; the second is a message bubble below the top
 * bar. showThemeBubble checks the theme mode and the switch-animator flag, then posts to the host
 * view, captures the toolbar and shows the first popup. A later handler post switches the theme,
 * sets the animator flag and starts the animation. Ending the animation or touching the popup
 * dismisses it, and its dismiss listener posts showSwitchBubble. The host's suppressed flag blocks
 * both popups and dismisses any that are showing.
 */
package tv.danmaku.bili.ui.main2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import app.player.CallbackRegistry;
import app.player.HandlerFactory;

import tv.danmaku.bili.AppResources;
import tv.danmaku.bili.MainActivityV2;
import tv.danmaku.bili.ui.ViewUtils;
import tv.danmaku.bili.ui.theme.ThemeManager;

/**
 * Two popupWindow will display, one is the switch theme animator effect, another is the message bubble
 * shown after the first one is dismissed.
 * Title would be captured as bitmap before switching.
 */

public class ThemeSwitchBubble {

    /**
     * Supplies the activity, view and toolbar. Set once in the constructor.
     */
    private @NonNull MainFragment host;
    /**
     * Both popups are kept in fields so setBubbleSuppressed can dismiss them.
     */
    private PopupWindow themePopup;
    private PopupWindow bubblePopup;

    // set while the host is stopped; no popup is shown and showing ones are dismissed.
    private boolean suppressed;

    public ThemeSwitchBubble(@NonNull MainFragment host) {
        this.host = host;
    }

    public void showThemeBubble() {
        final Activity activity = host.getActivity();
        // Proceeds only in theme mode 2.
        if (activity == null || ThemeManager.getThemeMode(activity) != 2) {
            return;
        }

        // Once the posted step below has set the animator flag, later calls return here.
        if (ThemeManager.isSwitchAnimatorEnabled(activity)) {
            return;
        }

        final View view = host.getView();
        if (view == null) {
            return;
        }

        // The checks are repeated inside the post, because the drawer, finishing or suppressed
        // state may change before it runs.
        view.post(new Runnable() {
            @Override
            public void run() {
                // Skips if the activity isn't MainActivityV2, its drawer is open, it is finishing,
                // isAttached is true, or the host is suppressed. MainFragment calls
                // showThemeBubble again when the drawer closes.
                if (!(activity instanceof MainActivityV2)
                        || ((MainActivityV2) activity).isDrawerOpen()
                        || activity.isFinishing()
                        || ((MainActivityV2) activity).isAttached()
                        || suppressed) {
                    return;
                }

                // capture
                Bitmap bmp = null;
                if (host != null) {
                    bmp = captureToolbar(activity, host.getToolbar());
                }

                // Without a toolbar snapshot nothing is shown and the flag stays unset, so a later
                // call can try again.
                if (bmp == null) {
                    return;
                }

                final ThemeSwitchView themeView = new ThemeSwitchView(activity);
                ViewGroup bubblePresider;
                // From KitKat on, the popup is placed on the decor view; on older versions, on the
                // coordinator layout inside the host view.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
                    bubblePresider = (ViewGroup) activity.getWindow().getDecorView();
                else
                    bubblePresider = (ViewGroup) view.findViewById(AppResources.AppId.coordinatorLayout);

                themeView.setView(bmp);
                themePopup = new PopupWindow(themeView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                themePopup.setOutsideTouchable(true);
                // With clipping off, the popup is not kept inside the screen bounds when placed at
                // the top.
                themePopup.setClippingEnabled(false);
                themePopup.setTouchable(true);
                themePopup.setFocusable(true);
                themePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                themePopup.showAtLocation(bubblePresider, Gravity.TOP, 0, 0);
                // Any touch dismisses the popup early, which still leads to the bubble. Returning
                // false lets the event go on.
                themePopup.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        themePopup.dismiss();
                        return false;
                    }
                });
                // when themeView is dismiss, can show the switch bubble view.
                themePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // The post runs showSwitchBubble after the dismiss has finished.
                        HandlerFactory.getHandler(0).post(new Runnable() {
                            @Override
                            public void run() {
                                showSwitchBubble(activity, view);
                            }
                        });
                    }
                });
                // Runs after the popup is shown, so the snapshot stays on screen while the theme
                // changes. Setting the animator flag here is what stops later calls.
                HandlerFactory.getHandler(0).post(new Runnable() {
                    @Override
                    public void run() {
                        ThemeManager.setCurrentTheme(activity, 8);
                        CallbackRegistry.getInstance().notifyListeners();
                        ThemeManager.setSwitchAnimatorEnabled(activity, true);
                        ThemeManager.showWhiteThemeGuide();
                        themeView.startAnimation(new ThemeSwitchView.AnimationEndListener() {
                            @Override
                            public void onFinish() {
                                // The popup may already be gone after a touch or suppression,
                                // hence the check.
                                if (themePopup != null && themePopup.isShowing()) {
                                    themePopup.dismiss();
                                }
                            }
                        });
                    }
                });

            }
        });
    }

    private void showSwitchBubble(Activity activity, View view) {
        // Same conditions as before the first popup, plus a null view. If any of them holds, the
        // bubble is skipped and not retried.
        if (!(activity instanceof MainActivityV2)
                || ((MainActivityV2) activity).isDrawerOpen()
                || activity.isFinishing()
                || ((MainActivityV2) activity).isAttached()
                || view == null
                || suppressed) {
            return;
        }

        // For the bubble pop view.
        View anchor = view.findViewById(AppResources.AppId.nav_top_bar);
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View bubbleView = inflater.inflate(AppResources.LayoutRes2.bili_app_layout_theme_switch_bubble, null);
        bubblePopup = new PopupWindow(bubbleView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bubblePopup.setOutsideTouchable(true);
        bubblePopup.setTouchable(true);
        bubblePopup.setFocusable(true);
        bubblePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Drops below the top bar, raised by 8dp so it overlaps the bar's bottom edge.
        bubblePopup.showAsDropDown(anchor, 0, -ViewUtils.dpToPx(8));

        bubbleView.findViewById(AppResources.AppId.image_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bubblePopup.dismiss();
            }
        });
        // Any touch on the bubble dismisses it, and the event goes on.
        bubblePopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                bubblePopup.dismiss();
                return false;
            }
        });
    }

    @Nullable
    private Bitmap captureToolbar(Activity activity, Toolbar toolBar) {
        if (activity == null || toolBar == null) {
            return null;
        }
        Bitmap bmp = null;
        final View view = activity.getWindow().getDecorView();
        // Builds the whole decor view's drawing cache, crops it to the toolbar, then destroys and
        // disables the cache again.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        final Bitmap cache = view.getDrawingCache();
        if (cache != null) {
            final Rect rect = new Rect();
            toolBar.getGlobalVisibleRect(rect);
            // A toolbar with no visible area gives null. From KitKat on, the crop starts at the
            // window origin: rect (0,72,1080,240) gives 1080x240, where older versions give
            // 1080x168 starting at rect.left and rect.top.
            if (rect.right > 0 && rect.bottom > 0)
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
                    bmp = Bitmap.createBitmap(cache, 0, 0, rect.right, rect.bottom);
                else
                    bmp = Bitmap.createBitmap(cache, rect.left, rect.top, rect.width(), rect.height());
        }
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
        return bmp;
    }

    /**
     * The resumed host sets suppressed to false, the stopped host sets it to true;
     * true also dismisses the showing popups.
     */
    public void setBubbleSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
        // Setting false shows nothing by itself; only showThemeBubble starts popups.
        if (this.suppressed) {
            if (themePopup != null && themePopup.isShowing()) {
                themePopup.dismiss();
            }
            if (bubblePopup != null && bubblePopup.isShowing()) {
                bubblePopup.dismiss();
            }
        }
    }

}
