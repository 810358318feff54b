package com.bilibili.lib.ui;

import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.R;

/**
 * Activity with a toolbar as its action bar: the layout's nav_top_bar, or one laid over the
 * content when the layout has none. The window brings no action bar of its own.
 */
public abstract class BaseToolbarActivity extends BaseAppCompatActivity {
    private static final int[] THEME_ATTRS = {R.attr.colorPrimaryDark};

    protected Toolbar mToolbar;
    private boolean windowPrepared;
    private final WebEventClient webEventClient = new WebEventClient();

    /** The window brings no action bar of its own, whatever the theme: the toolbar is the action bar. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (windowPrepared) {
            applyWindowInsets();
        } else {
            tintSystemBar();
            fitUnderStatusBarView();
        }
    }

    /** A status bar view that tintSystemBar put on the window (StatusBarHelper) has the content under it. */
    private void fitUnderStatusBarView() {
        View bar = getWindow().getDecorView().findViewById(R.id.bili_status_bar_view);
        ViewGroup content = findViewById(android.R.id.content);
        if (bar != null && bar.getVisibility() == View.VISIBLE && content != null && content.getChildCount() > 0) {
            final int height = bar.getLayoutParams().height;
            content.getChildAt(0).setOnApplyWindowInsetsListener((v, insets) -> {
                v.setPadding(v.getPaddingLeft(), Math.max(insets.getSystemWindowInsetTop(), height), v.getPaddingRight(), v.getPaddingBottom());
                return insets.consumeSystemWindowInsets();
            });
        }
    }

    /** The screen lays its window out itself (applyWindowInsets), once its toolbar is made. */
    protected void prepareWindow() {
        windowPrepared = true;
    }

    /** The status bar and the content's insets of a screen that prepared its window. */
    protected void applyWindowInsets() {
    }

    /** The page that a web screen shows. */
    public WebEventClient getWebEventClient() {
        return webEventClient;
    }

    /** Colours the status bar with the theme's colorPrimaryDark. */
    protected void tintSystemBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedArray a = obtainStyledAttributes(THEME_ATTRS);
            if (a.hasValue(0)) {
                getWindow().setStatusBarColor(a.getColor(0, 0));
            }
            a.recycle();
        }
    }

    /** The action bar: the toolbar, made and installed on the first ask. */
    @Override
    public ActionBar getSupportActionBar() {
        ActionBar actionBar = super.getSupportActionBar();
        if (actionBar == null) {
            ensureToolbar();
            actionBar = super.getSupportActionBar();
        }
        return actionBar;
    }

    public Toolbar getToolbar() {
        ensureToolbar();
        return mToolbar;
    }

    /** Makes the toolbar once. */
    protected void ensureToolbar() {
        if (mToolbar == null) {
            initToolbar();
        }
    }

    /** Finds nav_top_bar in the content, or lays the navigation top bar over it, and installs it. */
    protected void initToolbar() {
        View toolbar = findViewById(R.id.nav_top_bar);
        if (toolbar == null) {
            toolbar = getLayoutInflater().inflate(R.layout.bili_app_layout_navigation_top_bar,
                    (ViewGroup) findViewById(android.R.id.content)).findViewById(R.id.nav_top_bar);
        }
        mToolbar = (Toolbar) toolbar;
        mToolbar.setContentInsetsAbsolute(0, 0);
        configureToolbar();
    }

    /** Sets the made toolbar up (setupToolbar); a screen that runs its own bar overrides it. */
    protected void configureToolbar() {
        setupToolbar(mToolbar);
    }

    /** Installs the toolbar as the action bar. */
    protected void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    protected void setupToolbar() {
        ensureToolbar();
    }

    /** Shows the up arrow, which goes back while the activity is shown. */
    protected void showBackButton() {
        ensureToolbar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isStopped()) {
                    onBackPressed();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mToolbar != null) {
            mToolbar.setNavigationOnClickListener(null);
        }
        super.onDestroy();
    }
}
