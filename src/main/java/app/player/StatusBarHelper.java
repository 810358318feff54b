package app.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

/**
 * Adds placeholder views for the status and navigation bars to the decor view when the window
 * draws behind translucent bars. Both views start transparent and GONE.
 */
public class StatusBarHelper {

    /**
     * Read once at class load. It is null below KitKat or when unset. "1" forces the navigation
     * bar off and "0" forces it on in shouldShowNavigationBar.
     */
    private static String sMainKeysMode;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            sMainKeysMode = SystemProperties.getPropertyOrDefault("qemu.hw.mainkeys", null);
        }
    }

    static String getMainKeysMode() {
        return sMainKeysMode;
    }

    private View mStatusBarView;
    private View mNavigationBarView;
    private boolean mTranslucentStatus;
    private boolean mTranslucentNavigation;
    private boolean mStatusBarVisible;
    private Window mWindow;

    private final SystemBarConfig mConfig;

    public StatusBarHelper(Activity activity) {
        this(activity, activity.getWindow());
    }

    public StatusBarHelper(Context context, Window window) {
        mWindow = window;
        final ViewGroup decorView = (ViewGroup) mWindow.getDecorView();

        // Translucency counts as on if either the theme attribute or the window flag sets it.
        // Below KitKat both stay false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TypedArray typedArray = context.obtainStyledAttributes(new int[] {
                    android.R.attr.windowTranslucentStatus,
                    android.R.attr.windowTranslucentNavigation});
            try {
                mTranslucentStatus = typedArray.getBoolean(0, false);
                mTranslucentNavigation = typedArray.getBoolean(1, false);
            } finally {
                typedArray.recycle();
            }

            final WindowManager.LayoutParams winParams = mWindow.getAttributes();
            if ((winParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
                mTranslucentStatus = true;
            }
            if ((winParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0) {
                mTranslucentNavigation = true;
            }
        }
        // The config gets the navigation flag before it is cleared below, so its
        // translucentNavigation can stay true without bar space.
        mConfig = new SystemBarConfig(context, mTranslucentStatus, mTranslucentNavigation);

        // With no navigation bar height there is nothing to cover, so no navigation view is added.
        if (!mConfig.hasNavigationBarSpace()) {
            mTranslucentNavigation = false;
        }

        if (mTranslucentStatus) {
            addStatusBarView(context, decorView);
        }
        if (mTranslucentNavigation) {
            addNavigationBarView(context, decorView);
        }
    }

    public void setStatusBarVisible(boolean visible) {
        mStatusBarVisible = visible;
        // mStatusBarView exists only for a translucent status bar. Otherwise only the flag is
        // recorded and the background setter is a no-op.
        if (mTranslucentStatus) {
            mStatusBarView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusBarBackground(int resId) {
        if (mTranslucentStatus) {
            mStatusBarView.setBackgroundResource(resId);
        }
    }

    public SystemBarConfig getConfig() {
        return mConfig;
    }

    private void addStatusBarView(Context context, ViewGroup container) {
        // Reuses a view with this id already in the decor view, so a second helper for the same
        // window adds no duplicate. A reused view keeps its own layout params.
        mStatusBarView = container.findViewById(R.id.bili_status_bar_view);
        if (mStatusBarView == null) {
            mStatusBarView = new View(context);
            mStatusBarView.setId(R.id.bili_status_bar_view);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, mConfig.getStatusBarHeight());
            layoutParams.gravity = Gravity.TOP;
            // In landscape on small screens the navigation bar sits on the right, so the status
            // view stops short of it.
            if (mTranslucentNavigation && !mConfig.isLargeScreen()) {
                layoutParams.rightMargin = mConfig.getNavigationBarWidth();
            }
            mStatusBarView.setLayoutParams(layoutParams);
            mStatusBarView.setBackgroundColor(Color.TRANSPARENT);
            mStatusBarView.setVisibility(View.GONE);

            container.addView(mStatusBarView);
        }
    }

    private void addNavigationBarView(Context context, ViewGroup container) {
        mNavigationBarView = container.findViewById(R.id.bili_status_navigation_view);
        if (mNavigationBarView == null) {
            mNavigationBarView = new View(context);
            mNavigationBarView.setId(R.id.bili_status_navigation_view);

            FrameLayout.LayoutParams layoutParams;
            // On large screens and in portrait the bar spans the bottom. Otherwise it is a
            // vertical strip on the right.
            if (mConfig.isLargeScreen()) {
                layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, mConfig.getNavigationBarHeight());
                layoutParams.gravity = Gravity.BOTTOM;
            } else {
                layoutParams = new FrameLayout.LayoutParams(
                        mConfig.getNavigationBarWidth(), FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.RIGHT;
            }
            mNavigationBarView.setLayoutParams(layoutParams);
            mNavigationBarView.setBackgroundColor(Color.TRANSPARENT);
            mNavigationBarView.setVisibility(View.GONE);

            container.addView(mNavigationBarView);
        }
    }

    /**
     * Bar sizes in pixels, taken once at construction. Rotation afterwards is not reflected.
     */
    public static final class SystemBarConfig {

        private final boolean hasNavigationBarSpace;
        private final int actionBarHeight;
        private final boolean portrait;
        private final float smallestWidthDp;
        private final int statusBarHeight;
        private final int navigationBarHeight;
        private final int navigationBarWidth;
        private final boolean translucentStatus;
        private final boolean translucentNavigation;

        private SystemBarConfig(Context context, boolean translucentStatus,
                                boolean translucentNavigation) {
            final Resources resources = context.getResources();
            portrait = (resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
            smallestWidthDp = getSmallestWidthDp(resources);
            statusBarHeight = getDimensionByName(resources, "status_bar_height");
            actionBarHeight = getActionBarHeight(context);
            navigationBarHeight = getNavigationBarHeight(context);
            navigationBarWidth = getNavigationBarWidth(context);

            // Space exists only when a height was found. That needs API 19+ and a real display
            // larger than the usable area.
            hasNavigationBarSpace = navigationBarHeight > 0;
            this.translucentStatus = translucentStatus;
            this.translucentNavigation = translucentNavigation;
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private int getActionBarHeight(Context context) {
            int result = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                TypedValue tv = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
                result = context.getResources().getDimensionPixelSize(tv.resourceId);
            }
            return result;
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        private int getNavigationBarHeight(Context context) {
            int result = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (hasNavigationBar(context)) {
                    // Read from the system resources, not the context's. The result is 0 when the
                    // dimen is not defined.
                    int id = Resources.getSystem().getIdentifier("navigation_bar_height", "dimen", "android");
                    if (id > 0) {
                        result = Resources.getSystem().getDimensionPixelSize(id);
                    }
                }
            }
            return result;
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private int getNavigationBarWidth(Context context) {
            int result = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (shouldShowNavigationBar(context)) {
                    final Resources resources = context.getResources();
                    result = getDimensionByName(resources, "navigation_bar_width");
                }
            }
            return result;
        }

        /**
         * A navigation bar is inferred when the real display's longer side exceeds the usable
         * area's longer side, for example 1920 against 1794. Comparing longer sides makes
         * orientation irrelevant.
         */
        public boolean hasNavigationBar(Context context) {
            final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final Display display = windowManager.getDefaultDisplay();

            final Point size = new Point();
            display.getSize(size);
            final Point realSize = getRealDisplaySize(context);

            return Math.max(realSize.y, realSize.x) > Math.max(size.y, size.x);
        }

        /**
         * Uses getRealSize on 17+ and the raw-size methods by reflection on 14–16. Otherwise, or
         * if reflection fails, it uses the usable size, which makes hasNavigationBar false.
         */
        public Point getRealDisplaySize(Context context) {
            final Point realSize = new Point();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final Display display = windowManager.getDefaultDisplay();

            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealSize(realSize);
            } else if (Build.VERSION.SDK_INT >= 14) {
                try {
                    Method getRawH = Display.class.getMethod("getRawHeight");
                    Method getRawW = Display.class.getMethod("getRawWidth");
                    realSize.x = (Integer) getRawW.invoke(display);
                    realSize.y = (Integer) getRawH.invoke(display);
                } catch (Exception e) {
                    display.getSize(realSize);
                }
            } else {
                display.getSize(realSize);
            }

            return realSize;
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private boolean shouldShowNavigationBar(Context context) {
            boolean show;
            final Resources res = context.getResources();
            int resId = res.getIdentifier("config_showNavigationBar", "bool", "android");
            if (resId != 0) {
                boolean hasNavigationBar = res.getBoolean(resId);
                if ("1".equals(getMainKeysMode())) {
                    show = false;
                } else if ("0".equals(getMainKeysMode())) {
                    show = true;
                } else {
                    show = hasNavigationBar;
                }
            } else {
                show = !ViewConfiguration.get(context).hasPermanentMenuKey();
            }
            return show;
        }

        private int getDimensionByName(Resources resources, String dimenKey) {
            final int id = resources.getIdentifier(dimenKey, "dimen", "android");
            // An id of 0 means the dimen is undefined, and 0 is returned instead of throwing.
            return id > 0 ? resources.getDimensionPixelSize(id) : 0;
        }

        private float getSmallestWidthDp(Resources resources) {
            DisplayMetrics metrics = resources.getDisplayMetrics();
            // For example, 1080x1920 at density 3.0 gives 360 dp.
            float widthDp = metrics.widthPixels / metrics.density;
            float heightDp = metrics.heightPixels / metrics.density;
            return Math.min(widthDp, heightDp);
        }

        public boolean isLargeScreen() {
            // Portrait counts as large at any width. This decides bottom versus right placement.
            return smallestWidthDp >= 600 || portrait;
        }

        public int getStatusBarHeight() {
            return statusBarHeight;
        }

        public boolean hasNavigationBarSpace() {
            return hasNavigationBarSpace;
        }

        public int getNavigationBarHeight() {
            return navigationBarHeight;
        }

        public int getNavigationBarWidth() {
            return navigationBarWidth;
        }

        public int getTopPadding(boolean withActionBar) {
            // The status height counts only when translucent. For example, 72 plus an action bar
            // of 168 gives 240.
            int top = 0;
            if (translucentStatus) {
                top += statusBarHeight;
            }

            if (withActionBar) {
                top += actionBarHeight;
            }

            return top;
        }

    }
}
