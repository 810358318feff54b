/*
 * Base activity that records whether it is stopped or destroyed, tints its recent-tasks entry with
 * the theme's primary color, and applies night mode in two ways: getResources wraps every
 * Resources lookup with the current night flag, and after creation a translucent full-window
 * overlay is laid over the decor view. Permission results go first to PermissionHelper and reach
 * the framework default only when it reports them unhandled. Back presses pop the support fragment
 * back stack before the activity is finished.
 */
package com.bilibili.lib.ui;

import android.app.ActivityManager;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.ResourceIds;
import app.player.ThemePreferences;
import app.player.ThemeUtils;
import tv.danmaku.android.util.ActivityHelper;

public abstract class BaseAppCompatActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    private boolean stopped;
    private boolean destroyed = false;

    static {
        // Runs once when the class is loaded, so compat vector drawables are enabled before any
        // subclass instance inflates a layout.
        android.support.v7.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Set to true in onDestroy and never reset.
     */
    protected boolean isActivityDestroyed() {
        return destroyed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TaskDescription with a color needs API 21. The label and icon are passed as null, so
        // only the color is customized.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int taskBackgroundColor = ThemeUtils.getThemeAttrColor(this, ResourceIds.ColorAttrs.colorPrimary);
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(null, null, taskBackgroundColor);
            setTaskDescription(taskDescription);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The framework default is used only when PermissionHelper returns false.
        boolean handled = PermissionHelper.onActivityPermissionsResult(this, requestCode, permissions, grantResults);
        if (!handled) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    protected int getScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate has set its content, so the overlay is added after,
        // and drawn above, that content.
        if (ThemePreferences.isNightTheme(getApplicationContext())) {
            addShadeView();
        }
    }

    /**
     * Calling this twice is harmless because the "shade_tag" lookup finds the existing overlay.
     * The overlay is inserted at index getChildCount(), which makes it the last child and so drawn
     * on top. With MATCH_PARENT in both directions it covers the whole window. Nothing happens if
     * the decor view is not a ViewGroup.
     */
    public void addShadeView() {
        View rootView = getWindow().getDecorView();
        if (rootView instanceof ViewGroup) {
            FrameLayout shadeView = (FrameLayout) rootView.findViewWithTag("shade_tag");
            if (shadeView == null) {
                shadeView = new FrameLayout(this);
                shadeView.setTag("shade_tag");
                shadeView.setBackgroundResource(ResourceIds.Colors.gray_dark_alpha13);
                ((ViewGroup) rootView).addView(shadeView, ((ViewGroup) rootView).getChildCount(),
                        new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT));
            }
        }
    }

    public void removeShadeView() {
        View rootView = getWindow().getDecorView();
        if (rootView instanceof ViewGroup) {
            // Uses the same tag as addShadeView. If no overlay is found, nothing happens.
            View shadeView = rootView.findViewWithTag("shade_tag");
            if (shadeView != null) {
                ((ViewGroup) rootView).removeView(shadeView);
            }
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        ActivityHelper.onActivityDestroyed(this);
    }

    @Override
    public Resources getResources() {
        // The night flag is read again on every call, so a preference change affects later lookups
        // without recreating the activity.
        Resources bidiResources = super.getResources();
        return ThemeUtils.wrapResources(bidiResources, ThemePreferences.isNightTheme(getApplicationContext()));
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        try {
            // popBackStackImmediate throws IllegalStateException once state has been saved. That
            // case counts as not handled, so the activity is finished instead.
            handled = getSupportFragmentManager().popBackStackImmediate();
        } catch (IllegalStateException e) {
            //ignore
        }
        if (!handled) {
            supportFinishAfterTransition();
        }
    }
}
