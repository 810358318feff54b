/*
 * Base activity that supplies a support Toolbar as its action bar. ensureToolbar finds or inflates
 * the nav_top_bar view, installs it with setSupportActionBar and copies the title.
 * getSupportActionBar, setTitle, onResume and initNavigation all call it, so the toolbar exists
 * whichever runs first. Subclasses tune status-bar styling through getStatusBarMode and the back
 * arrow through isNavigationEnabled.
 */
package com.bilibili.opd.app.bizcommon.context;

import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.player.StatusBarUtils;
import app.player.ThemeUtils;

import com.bilibili.lib.ui.R;

public abstract class ToolbarActivity extends BaseBizActivity {
    private static final int[] ACTIONBAR_ATTRS = {R.attr.windowActionBar};

    protected Toolbar toolbar;
    private boolean windowActionBarEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads windowActionBar from the theme; when true, getSupportActionBar skips installing
        // the toolbar.
        TypedArray a = obtainStyledAttributes(ACTIONBAR_ATTRS);
        windowActionBarEnabled = a.getBoolean(0, false);
        if (windowActionBarEnabled) {
            Log.e("KFCToolbarActivity",
                    "The theme you applied seems will have a WindowDecorActionBar! set attribute 'windowActionBar' to false in your theme!");
        }
        a.recycle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume: ensureToolbar does nothing after the first build, but
        // initNavigation reattaches the back listener each time.
        ensureToolbar();
        if (isNavigationEnabled()) {
            initNavigation();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Status bar tint and translucency are applied only on API 19 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            applyStatusBarMode();
        }
    }

    protected void applyStatusBarMode() {
        StatusBarMode mode = getStatusBarMode();
        // TINT uses the theme's colorPrimary; any other mode than TINT or IMMERSIVE leaves the
        // status bar unchanged.
        switch (mode) {
            case TINT:
                StatusBarUtils.applyStatusBarTint(this, ThemeUtils.getThemeAttrColor(this, R.attr.colorPrimary));
                break;
            case IMMERSIVE:
                StatusBarUtils.setTranslucentStatusBar(this);
                break;
            default:
                break;
        }
    }

    protected StatusBarMode getStatusBarMode() {
        return StatusBarMode.TINT;
    }

    @Override
    public ActionBar getSupportActionBar() {
        // Without a theme action bar, the toolbar is built first so the toolbar-backed bar is
        // returned rather than none.
        if (!windowActionBarEnabled) {
            ensureToolbar();
        }
        return super.getSupportActionBar();
    }

    protected void ensureToolbar() {
        if (toolbar == null) {
            View topBar = findViewById(R.id.nav_top_bar);
            // Reuses a nav_top_bar already in the layout. Otherwise it inflates the shared top-bar
            // layout into the content root; inflate then returns that root, hence the second
            // lookup for the toolbar.
            if (topBar == null) {
                View root = getLayoutInflater().inflate(R.layout.bili_app_layout_navigation_top_bar,
                                            (ViewGroup) findViewById(android.R.id.content));
                toolbar = (Toolbar) root.findViewById(R.id.nav_top_bar);
            } else {
                toolbar = (Toolbar) topBar;
            }
            // Clears the default content insets so the title and navigation sit flush with the
            // edges.
            toolbar.setContentInsetsAbsolute(0, 0);
            setSupportActionBar(toolbar);
            toolbar.setTitle(getTitle());
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Builds the toolbar on demand, so setTitle works even before onResume.
        ensureToolbar();
        toolbar.setTitle(title);
    }

    protected void initNavigation() {
        ensureToolbar();
        getSupportActionBar().a(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while isStopped reports true.
                if (!isStopped()) {
                    onBackPressed();
                }
            }
        });
    }

    protected boolean isNavigationEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Detaches the anonymous listener, which references this activity, and drops the toolbar
        // before the superclass teardown.
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(null);
            toolbar = null;
        }

        super.onDestroy();
    }
}
