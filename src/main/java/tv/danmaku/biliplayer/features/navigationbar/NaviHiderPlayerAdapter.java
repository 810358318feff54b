/*
 * Keeps the system navigation bar hidden while the player runs, and pads the player container so
 * the controller stays clear of the bar. onActivityCreate grabs the container and sets up an
 * ActivityHelper whose visibility callback, along with controller show/hide, window focus and
 * popup events, posts mCheckNavigationRunnable to hide the bar again. retrivePaddings works out
 * the bar's side and size in landscape or vertical full screen. It stores the result in the
 * mPadding fields, which later calls apply to the container. The container's own padding is saved
 * once and acts as a lower bound for every computed side.
 */
package tv.danmaku.biliplayer.features.navigationbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import app.player.ActivityHelper;
import app.player.ScreenUtils2;
import app.player.EventArgs;
import app.player.EventHub;
import app.player.FlymeDetector;
import app.player.PlayerContext2;
import app.player.SystemProperties;
import app.player.SystemUiHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.danmaku.android.log.BLog;
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode;
import tv.danmaku.biliplayer.basic.adapter.ViewProvider;
import tv.danmaku.biliplayer.basic.context.ParamsBundle;
import tv.danmaku.biliplayer.context.controller.DemandVerticalController;

/**
 * Listens on the event hub for popup windows, which shorten the next re-hide delay, and for the
 * interact options panel flag, which the visibility callback reads.
 */
public final class NaviHiderPlayerAdapter extends PlayerAdapter implements EventHub.EventListener {
    protected static final String TAG = NaviHiderPlayerAdapter.class.getSimpleName();
    /**
     * Default wait before re-hiding after the window regains focus; SHORT_DELAY replaces it once
     * after a popup event.
     */
    private static final long COMMON_DELAY = 3000;
    private static final long SHORT_DELAY = 500;

    private ActivityHelper mNavHider;
    private ViewGroup mControllerViewGroup;
    private View.OnLayoutChangeListener mOnLayoutChangeListener;
    private int mPaddingLeft;
    private int mPaddingTop;
    private int mPaddingRight;
    private int mPaddingBottom;
    private int mOriginalPaddingLeft;
    private int mOriginalPaddingTop;
    private int mOriginalPaddingRight;
    private int mOriginalPaddingBottom;
    /**
     * Hides the bar and applies the cached paddings, but only when the window has focus and the
     * player is not in vertical thumb mode. It also needs a pre-roll ad to be playing, or the
     * controllers hidden while hiding is enabled.
     */
    private Runnable mCheckNavigationRunnable = new Runnable() {
        @Override
        public void run() {
            Activity activity = getActivity();
            if (activity != null && !isInVerticalThumbScreenMode() && mNavHider != null && activity.hasWindowFocus()) {
                if (mIsPreAdPlaying || (!isMediaControllersShown() && mNavHider.isEnabled())) {
                    mNavHider.hide();
                    if (mControllerViewGroup != null) {
                        mControllerViewGroup.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
                    }
                }
            }
        }
    };
    /**
     * Runs after the controllers show: if the container's measured width differs from its first
     * child's by more than 300 px, it logs this and requests a new layout pass.
     */
    private Runnable mCheckControllerWidthRunnable = new Runnable() {
        @Override
        public void run() {
            final Activity activity = getActivity();
            if (activity == null || !activity.hasWindowFocus() || isInVerticalThumbScreenMode()) {
                return;
            }
            if (mControllerViewGroup != null) {
                View childView = mControllerViewGroup.getChildAt(0);
                if (childView != null) {
                    int childWidth = childView.getMeasuredWidth();
                    int controllerWidth = mControllerViewGroup.getMeasuredWidth();
                    if (Math.abs(controllerWidth - childWidth) > 300) {
                        BLog.w(TAG, "controller width error: " + childWidth + ", " + controllerWidth);
                        mControllerViewGroup.requestLayout();
                    }
                }
            }
        }
    };
    /**
     * Set by saveOriginalPadding on its first run with a container; nothing in this class clears
     * it, so the originals are captured once.
     */
    private boolean mPaddingSaved = false;
    private boolean mIsPreAdPlaying;
    /**
     * Consumed by onWindowFocusChanged, which then puts it back to COMMON_DELAY, so a shortened
     * delay lasts for one focus gain only.
     */
    private long mCheckDelay = COMMON_DELAY;
    /**
     * Mirrors the boolean of the last interact-options-panel event; with live video the visibility
     * callback recomputes paddings while it is true.
     */
    private boolean mInteractEndPageShow = false;
    /**
     * Cache for readEmuiVersion; null means the property has not been read yet.
     */
    private String mEmuiVersion = null;

    /**
     * Taken once at activity creation, so onMediaControllersShow still recomputes paddings for a
     * vertical start even when hiding is disabled.
     */
    private boolean isInitVerticalPlaying;

    public NaviHiderPlayerAdapter(@NonNull PlayerContext2 context) {
        super(context);
    }


    @Override
    public void onAttached() {
        super.onAttached();
        registerEvent(this, "BasePlayerEventPopupWindow", "DemandPlayerEventOnInteractOptionsPanelIsShowing");
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        // The container has to be captured before initNaviHider, because fitEmuiNavigationBar
        // attaches its listener only when mControllerViewGroup is non-null.
        isInitVerticalPlaying = isVerticalPlaying();
        ViewProvider viewProvider = getViewProvider();
        if (viewProvider != null) {
            mControllerViewGroup = viewProvider.getPlayerContainer();
        }
        initNaviHider();
        super.onActivityCreate(savedInstanceState);
    }

    private void initNaviHider() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Hiding is turned on or off from the player option read by hideNavigationEnabled, whose
        // default is false.
        mNavHider = ActivityHelper.getInstance(activity);
        mNavHider.setEnabled(hideNavigationEnabled());
        mNavHider.setVisibilityListener(new ActivityHelper.VisibilityChangeListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                // When the bar becomes visible and hiding is enabled, any pending re-hide is
                // dropped and a new one is queued 4000 ms out, so repeated callbacks never stack
                // up.
                if (visibility == View.VISIBLE) {
                    if (mNavHider.isEnabled()) {
                        removeCallbacks(mCheckNavigationRunnable);
                        postDelay(mCheckNavigationRunnable, 4000);
                    }
                } else if ((visibility & 2) == 0) {
                    if (mNavHider.isEnabled() && mNavHider.isHidden()) {
                        mNavHider.restoreHidden();
                    }
                }
                if (getPlayerParams() != null && getPlayerParams().videoParams.isLive()) {
                    if (mInteractEndPageShow) {
                        retrivePaddings();
                    }
                }
                // Every visibility change is rebroadcast together with the current cached
                // paddings, so listeners get whatever the last computation produced.
                postEvent("BasePlayerEventNavigationVisibility", visibility, mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
            }
        });

        // Runs only when the version property read by readEmuiVersion is non-empty.
        if (isEMUI()) {
            clearHuaweiNavigationColor();
            fitEmuiNavigationBar();
        }
    }

    /**
     * Picks the bar state when the controllers appear. Vertical thumb clears the padding. During a
     * pre-roll ad each call toggles the bar. A DemandVerticalController hides it and zeroes the
     * padding, and any other controller shows it. The width check runs in every mode.
     */
    @Override
    public void onMediaControllersShow() {
        if (isInVerticalThumbScreenMode()) {
            if (mControllerViewGroup != null) {
                mControllerViewGroup.setPadding(0, 0, 0, 0);
            }
        } else if (isEnableHide()) {
            retrivePaddings();
            removeCallbacks(mCheckNavigationRunnable);
            if (mIsPreAdPlaying) {
                if (mNavHider.isHidden()) {
                    mNavHider.show();
                } else {
                    mNavHider.hide();
                }
            } else if (getMediaController() instanceof DemandVerticalController) {
                if (isMediaControllersShown()) {
                    mNavHider.hide();
                    if (mControllerViewGroup != null) {
                        mControllerViewGroup.setPadding(0, 0, 0, 0);
                    }
                }
            } else {
                mNavHider.show();
            }
        } else if (isInitVerticalPlaying) {
            retrivePaddings();
        }
        // Removing before posting keeps at most one width check in the queue.
        removeCallbacks(mCheckControllerWidthRunnable);
        post(mCheckControllerWidthRunnable);
        super.onMediaControllersShow();
    }

    /**
     * 保存ControllerViewGroup的padding，在横屏或者全屏时恢复padding
     */
    private void saveOriginalPadding() {
        // Runs only once a container exists; later calls keep the first values even if the
        // container's padding has changed since.
        if (mControllerViewGroup != null && !mPaddingSaved) {
            mOriginalPaddingLeft = mControllerViewGroup.getPaddingLeft();
            mOriginalPaddingTop = mControllerViewGroup.getPaddingTop();
            mOriginalPaddingRight = mControllerViewGroup.getPaddingRight();
            mOriginalPaddingBottom = mControllerViewGroup.getPaddingBottom();
            mPaddingSaved = true;
        }
    }

    /**
     * Changes padding only when the container's shape fits the mode: landscape mode needs width ≥
     * height, vertical full screen needs width < height; otherwise nothing changes.
     */
    private void retrivePaddings() {
        int width = mControllerViewGroup.getWidth(),
                height = mControllerViewGroup.getHeight();
        boolean isLandscape = ((isInLandscapeScreenMode() && width >= height) ||
                (isInVerticalFullScreenMode() && width < height));

        if (isLandscape) {
            saveOriginalPadding();
            if (hideNavigationEnabled()) {
                // API levels below N use the display-size difference; N and later read the bar
                // view itself, which needs isInMultiWindowMode.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    retrievePadding();
                } else {
                    retrievePadding71();
                }
            } else {
                // With hiding disabled the saved originals are restored, which undoes any earlier
                // bar padding.
                mPaddingLeft = mOriginalPaddingLeft;
                mPaddingTop = mOriginalPaddingTop;
                mPaddingRight = mOriginalPaddingRight;
                mPaddingBottom = mOriginalPaddingBottom;
            }
            mControllerViewGroup.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom );
        }
    }

    /**
     * Finds the bar through the decor view's navigationBarBackground and turns its bounds into one
     * padding side, never below the saved originals.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void retrievePadding71() {
        Activity activity = getActivity();
        if (activity != null) {
            int bL = 0, bR = 0, bT = 0, bB = 0;
            // In multi-window mode all four sides stay 0, so the Math.max lines below yield the
            // original paddings.
            if (!activity.isInMultiWindowMode()) {
                try {
                    final View bar = activity.getWindow().getDecorView().findViewById(android.R.id.navigationBarBackground);
                    // With no bar view the method returns early and leaves the mPadding fields as
                    // they were; only isEMUIBelow9 devices get the size-based fallback.
                    if (bar == null) {
                        if (isEMUIBelow9()) {
                            BLog.w(TAG, "navigation bar is null, try retrievePadding()");
                            retrievePadding();
                        }
                        return;
                    }
                    int barLeft = bar.getLeft(),
                            barRight = bar.getRight(),
                            barTop = bar.getTop(),
                            barBottom = bar.getBottom();
                    int barWidth = Math.abs(barRight - barLeft);
                    int barHeight = Math.abs(barBottom - barTop);

                    Point appScreenSize = SystemUiHelper.getUsableScreenSize(activity);
                    // A bar whose width equals the usable short side is a horizontal strip; it is
                    // recast as a vertical strip at the left or right edge. For a usable size of
                    // 2160×1080 and a strip from 0 to 1080 wide, top 2034 and bottom 2160,
                    // barHeight is 126; top ≥ 1080 and bottom ≥ 1080, so it becomes left 2034,
                    // right 2160, top 0, bottom 1080.
                    if (barWidth == appScreenSize.y) {
                        if (barTop < appScreenSize.x / 2) {
                            barTop = 0;
                            barLeft = 0;
                            barRight = barHeight;
                            barBottom = barWidth;
                        } else if (barBottom >= appScreenSize.x / 2) {
                            barBottom = barWidth;
                            barLeft = appScreenSize.x - barHeight;
                            barRight = appScreenSize.x;
                            barTop = 0;
                        }
                    }
                    // On a landscape screen where FlymeDetector reports true, the size-based
                    // retrievePadding is used instead; it updates only the right and bottom
                    // fields.
                    if (appScreenSize.x > appScreenSize.y
                            && FlymeDetector.isFlymeDevice()) {
                        retrievePadding();
                        return;
                    }
                    // The first matching test wins, in the order left, right, top, bottom, and the
                    // bar's extent on that edge becomes the padding. With usable 2160×1080 and a
                    // bar from 2034 to 2160, the right test matches and bR = 126. If no test
                    // matches, all sides stay 0.
                    if (barLeft <= 0 && barRight < appScreenSize.x / 2) {
                        bL = barRight - barLeft;
                        bT = 0;
                        bR = 0;
                        bB = 0;
                    } else if (barRight >= appScreenSize.x / 2 && barLeft > 0) {
                        bL = 0;
                        bT = 0;
                        bR = barRight - barLeft;
                        bB = 0;
                    } else if (barTop <= 0 && barBottom < appScreenSize.y / 2) {
                        bL = 0;
                        bT = barBottom - barTop;
                        bR = 0;
                        bB = 0;
                    } else if (barBottom >= appScreenSize.y / 2 && barTop > 0) {
                        bL = 0;
                        bT = 0;
                        bR = 0;
                        bB = barBottom - barTop;
                    }
                } catch (Exception e) {
                    // Any failure while reading the bar leaves zero insets, so only the original
                    // paddings apply.
                    bL = 0;
                    bT = 0;
                    bR = 0;
                    bB = 0;
                }
            }
            // Taking the max keeps the container's own padding whenever it already exceeds the
            // bar's size.
            mPaddingLeft = Math.max(bL, mOriginalPaddingLeft);
            mPaddingTop = Math.max(bT, mOriginalPaddingTop);
            mPaddingRight = Math.max(bR, mOriginalPaddingRight);
            mPaddingBottom = Math.max(bB, mOriginalPaddingBottom);
        }
    }

    /**
     * 判断 EMUI 主版本号是否低于 9，无法解析出版本号时按低于 9 处理
     */
    private boolean isEMUIBelow9() {
        // An absent or empty property returns false. A property with no match, or a major part
        // that is not a number, leaves major at 0 and returns true.
        String version = readEmuiVersion();
        boolean ret = false;
        if (TextUtils.isEmpty(version)) {
            ret = false;
        } else {
            // group(1) is the leading digit run of the first three-part match; for "x_10.1.0"
            // major is 10, so the method returns false.
            Pattern pattern = Pattern.compile("(\\d+).\\d+.\\d+");
            Matcher matcher = pattern.matcher(version);
            String result = "";
            int major = 0;
            if (matcher.find()) {
                result = matcher.group(1);
                if (TextUtils.isEmpty(result)) {
                    return true;
                }
                try {
                    major = Integer.parseInt(result);
                } catch (Exception e) {
                }
            }
            if (major < 9) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * EMUI 下在布局变化时通过{@link View.OnLayoutChangeListener}重新计算 padding
     */
    private void fitEmuiNavigationBar() {
        if (hideNavigationEnabled() && mControllerViewGroup != null) {
            // The listener is created once and reused; each call to this method adds it to the
            // container again.
            if (mOnLayoutChangeListener == null) {
                mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Recomputes on every layout pass except in vertical screen mode, so the
                        // padding follows rotation and changes in bar size.
                        if (!isInVerticalScreenMode()) {
                            retrivePaddings();
                        }
                    }
                };
            }
            mControllerViewGroup.addOnLayoutChangeListener(mOnLayoutChangeListener);
        }
    }

    private String readEmuiVersion() {
        if (mEmuiVersion == null) {
            // An empty result is cached too, and isEMUI then keeps returning false without reading
            // the property again.
            mEmuiVersion = SystemProperties.getProperty("ro.build.version.emui");
        }
        return mEmuiVersion;
    }

    private boolean isEMUI() {
        return !TextUtils.isEmpty(readEmuiVersion());
    }

    /**
     * Infers the bar from the gap between the full screen size and the usable display size. Equal
     * heights mean the bar is on the right; equal widths mean it is at the bottom. With real
     * 2160×1080 and usable width 2034, mPaddingRight becomes max(original, 126).
     */
    private void retrievePadding() {
        Context context = getContext();
        if (context != null && mControllerViewGroup != null && !isInVerticalThumbScreenMode()) {
            saveOriginalPadding();

            Point realPoint = ScreenUtils2.getScreenSize(context);

            int realWidth = realPoint.x,
                realHeight = realPoint.y,
                usableWidth = ScreenUtils2.getDisplayWidth(context),
                usableHeight = ScreenUtils2.getDisplaySize(context).y;
            // Only one side is padded at a time, and the container is updated only when its
            // current value differs, which avoids layout passes that change nothing.
            if (realHeight == usableHeight) {
                mPaddingRight = Math.max(mOriginalPaddingRight, Math.abs(realWidth - usableWidth));
                mPaddingBottom = mOriginalPaddingBottom;
                if (mControllerViewGroup.getPaddingRight() != mPaddingRight) {
                    mControllerViewGroup.setPadding(mOriginalPaddingLeft, mOriginalPaddingTop, mPaddingRight, mOriginalPaddingBottom);
                }
            } else if (realWidth == usableWidth) {
                mPaddingBottom = Math.max(mOriginalPaddingBottom, Math.abs(realHeight - usableHeight));
                mPaddingRight = mOriginalPaddingRight;
                if (mControllerViewGroup.getPaddingBottom() != mPaddingBottom) {
                    mControllerViewGroup.setPadding(mOriginalPaddingLeft, mOriginalPaddingTop, mOriginalPaddingRight, mPaddingBottom);
                }
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    protected final boolean hideNavigationEnabled() {
        // The stored value is cast to Boolean, so the bundle entry has to hold a Boolean when
        // present; an absent key gives false.
        return (Boolean) ParamsBundle.fromParams(getPlayerParams()).getValue("bundle_key_player_options_hide_navigation", false);
    }

    @Override
    public void onMediaControllersHide() {
        // Hiding the controllers schedules the re-hide almost at once (100 ms) and cancels any
        // pending one, such as the 4000 ms wait.
        if (isEnableHide()) {
            removeCallbacks(mCheckNavigationRunnable);
            postDelay(mCheckNavigationRunnable, 100);
        }
        super.onMediaControllersHide();
    }

    private boolean isEnableHide() {
        return !isInVerticalThumbScreenMode() && mNavHider != null && mNavHider.isEnabled();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus schedules nothing; the runnable also checks for focus when it runs.
        if (isEnableHide() && hasFocus) {
            removeCallbacks(mCheckNavigationRunnable);
            postDelay(mCheckNavigationRunnable, mCheckDelay);
            mCheckDelay = COMMON_DELAY;
        }
    }

    @Override
    public void onEvent(String event, Object... objects) {
        // A popup cancels a pending re-hide and makes the next focus gain wait SHORT_DELAY instead
        // of COMMON_DELAY.
        if ("BasePlayerEventPopupWindow".equals(event)) {
            mCheckDelay = SHORT_DELAY;
            if (isEnableHide()) {
                removeCallbacks(mCheckNavigationRunnable);
            }
        } else if ("DemandPlayerEventOnInteractOptionsPanelIsShowing".equals(event)) {
            // Argument 0 is read as the panel-showing flag, and retrivePaddings relies on it for
            // live video.
            mInteractEndPageShow = EventArgs.getBoolean(0, objects);
        }
    }

    @Override
    public void onPlayerScreenModeChanged(PlayerScreenMode oldMode, PlayerScreenMode newMode) {
        super.onPlayerScreenModeChanged(oldMode, newMode);
        // Landscape reapplies the last computed paddings without recomputing them, and vertical
        // thumb clears them; other modes leave the padding as it is.
        if (newMode == PlayerScreenMode.LANDSCAPE) {
            if (mControllerViewGroup != null) {
                mControllerViewGroup.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
            }
        } else if (newMode == PlayerScreenMode.VERTICAL_THUMB) {
            if (mControllerViewGroup != null) {
                mControllerViewGroup.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Delegates to SystemUiHelper.clearTranslucentFlag for the current activity; initNaviHider
     * calls it only when isEMUI reports true.
     */
    public void clearHuaweiNavigationColor() {
        SystemUiHelper.clearTranslucentFlag(getActivity());
    }

    /**
     * 根据decorView的可见区域和屏幕的宽高计算右侧导航栏宽度，activity 为空时返回 -1
     */
    public static int getRightNavigationBarWidth(Activity context) {
        if (context == null) {
            return -1;
        }
        Rect rect = new Rect();
        context.getWindow().getDecorView().getGlobalVisibleRect(rect);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A visible decor bottom equal to heightPixels is taken as landscape; the width is the gap
        // between the visible right edge and widthPixels, for example |2160 − 2034| = 126, and it
        // is 0 when the heights differ.
        boolean isLandscape = dm.heightPixels == rect.bottom;
        int navigationBarWidth = 0;
        if (isLandscape) {
            navigationBarWidth = Math.abs(rect.right - dm.widthPixels);
        }
        return navigationBarWidth;
    }

    /**
     * 底部虚拟导航栏高度，activity 为空时返回 -1
     */
    public static int getBottomNavigationBarHeight(Activity context) {
        if (context == null) {
            return -1;
        }
        Rect rect = new Rect();
        context.getWindow().getDecorView().getGlobalVisibleRect(rect);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The mirror case: a visible right edge equal to widthPixels counts as portrait, and the
        // height is the gap between the visible bottom and heightPixels; otherwise it is 0.
        boolean isVertical = dm.widthPixels == rect.right;
        int navigationBarHeight = 0;
        if (isVertical) {
            navigationBarHeight = Math.abs(rect.bottom - dm.heightPixels);
        }
        return navigationBarHeight;
    }

}
