package com.bilibili.opd.app.bizcommon.context;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.StatusBarHelper;
import app.player.ThemeUtils;

import com.bilibili.lib.bilipay.ui.base.view.StatusBarMode;

/**
 * A module page with a toolbar above the content that the subclass makes (onCreateContentView):
 * the page's title, the options menu and the status bar's look.
 */
public abstract class KFCToolbarFragment extends PageRouter {

    private Toolbar toolbar;
    private CharSequence title;
    /** The toolbar's title text (null when the page has no toolbar). */
    protected TextView titleView;
    private StatusBarMode statusBarMode;
    private boolean fitsSystemWindows = true;
    private boolean showToolbar = true;
    /**
     * Whether the activity that hosts the page shows a default toolbar of its own above it; a page
     * that makes its own toolbar turns it off. (The module activities here show none.)
     */
    protected boolean mDefaultToolbarEnabled = true;

    protected abstract View onCreateContentView(LayoutInflater inflater, @NonNull ViewGroup container,
                                                @Nullable Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(inflater.getContext());
        View contentView = onCreateContentView(inflater, content, savedInstanceState);
        if (contentView != null && contentView != content && contentView.getParent() == null) {
            content.addView(contentView);
        }
        if (!showToolbar || !isToolbarEnabled()) {
            content.setFitsSystemWindows(fitsSystemWindows);
            return content;
        }
        toolbar = new Toolbar(inflater.getContext());
        titleView = new TextView(inflater.getContext());
        titleView.setText(title);
        toolbar.addView(titleView);
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        page.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // the root is a frame, as without the toolbar: a page lays its overlays over the whole page
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setFitsSystemWindows(fitsSystemWindows);
        root.addView(page);
        return root;
    }

    /** Whether the hosting activity shows its default toolbar above the page (mDefaultToolbarEnabled). */
    public void setAutoGenerateToolbar(boolean enabled) {
        mDefaultToolbarEnabled = enabled;
    }

    /** Whether the page shows its toolbar; set before the view is made. */
    public void setShowToolbar(boolean show) {
        showToolbar = show;
    }

    /** Null when the page shows no toolbar, or before its view is made. */
    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /** Whether the page's root keeps clear of the status bar; set before the view is made. */
    public void setFitsSystemWindows(boolean fitsSystemWindows) {
        this.fitsSystemWindows = fitsSystemWindows;
    }

    /** The toolbar becomes the activity's action bar (for the options menu); its back arrow closes the page. */
    public void setupToolbar() {
        Activity activity = getActivity();
        if (toolbar == null || !(activity instanceof AppCompatActivity)) {
            return;
        }
        AppCompatActivity compat = (AppCompatActivity) activity;
        if (compat.getSupportActionBar() == null) {
            compat.setSupportActionBar(toolbar);
            compat.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            compat.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationOnClickListener(v -> finishPage());
    }

    public void setShowToolbarShadow(boolean show) {
        if (toolbar != null) {
            ViewCompat.setElevation(toolbar, show ? toolbar.getResources().getDisplayMetrics().density * 4 : 0);
        }
    }

    public void setToolbarTransparent() {
        if (toolbar != null) {
            toolbar.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * How the page meets the status bar: tinted with the theme's colour, or drawn under it
     * (translucent, or fully transparent).
     */
    public void setStatusBarMode(StatusBarMode mode) {
        statusBarMode = mode;
        applyStatusBarMode();
    }

    /** Applies the page's status bar mode (again) to its activity. */
    public void applyStatusBarMode() {
        StatusBarMode mode = statusBarMode;
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (mode == StatusBarMode.TINT) {
            StatusBarHelper.applyStatusBarTint(activity, ThemeUtils.getThemeColor(activity, app.R.attr.colorPrimary));
        } else if (mode == StatusBarMode.IMMERSIVE) {
            StatusBarHelper.setTranslucentStatusBar(activity);
        } else if (mode == StatusBarMode.IMMERSIVE_FULL_TRANSPARENT) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }
}
