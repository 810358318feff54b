/*
 * Builds a shared page shell for pay screens. onCreate inflates a base layout holding an app bar
 * and a tips view, configures the toolbar and its title view, then asks the subclass for its
 * content view and inserts it into the base container. tintSystemBar styles the status bar
 * according to statusBarMode and sets statusBarApplied, after which setStatusBarMode calls are
 * ignored. Subclasses must supply getToolbarTitle and createContentView, and may override
 * showBottomLine, showAppBar and onTipsButtonClick.
 */
package com.bilibili.lib.bilipay.ui.base.view;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.player.ThemeUtils;
import app.player.StatusBarHelper;

import com.bilibili.lib.bilipay.R;
import com.bilibili.lib.bilipay.ui.widget.PageTipsView;
import app.player.ThemeManager;
import com.bilibili.lib.bilipay.utils.FeatureSwitchUtils;
import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.magicasakura.widgets.TintAppBarLayout;

/**
 * Description:基础的ToolbarActivity
 */
public abstract class ToolbarActivity extends BaseToolbarActivity {
    /**
     * Defaults to TINT. It can only be changed before tintSystemBar runs, because
     * statusBarApplied locks it after that.
     */
    private StatusBarMode statusBarMode = StatusBarMode.TINT;

    /**
     * 是否填充状态栏高度
     */
    private boolean fitStatusBarPadding = true;

    /**
     * 是否已经调用
     */
    private boolean statusBarApplied;
    private View rootView;


    /**
     * Toolbar 的底部间隔线
     */
    private View toolbarBottomLine;

    protected TintAppBarLayout appBar;
    protected PageTipsView tipsView;
    protected TextView titleView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() does not return, so when the switch is on the rest of onCreate still runs and
        // the layout is still built.
        if (FeatureSwitchUtils.isPaySwitchOn()) {
            FeatureSwitchUtils.init(this);
            finish();
        }
        // The status bar is put into dark mode only outside night mode.
        if (!ThemeManager.isNightMode()) {
            StatusBarHelper.setStatusBarDarkMode(this);
        }

        // rootView is kept in a field because initTipsView looks up the tips view through it
        // rather than through the activity.
        rootView = getLayoutInflater().inflate(R.layout.bilipay_activity_base, null, false);
        ViewGroup baseView = (ViewGroup) rootView.findViewById(R.id.base_view);

        setContentView(rootView);
        setupAppBar();
        initTipsView();
        // createContentView gets baseView as its parent. A null view, or one already attached to a
        // parent, is not added. Index 0 places it first among baseView's children, so it is drawn
        // beneath the siblings declared in the layout.
        View contentView = createContentView(baseView);
        if (contentView != null && contentView.getParent() == null) {
            baseView.addView(contentView, 0);
        }
    }

    /**
     * Must run after setContentView, because it finds app_bar and toolbar_bottom_line in the
     * activity's content.
     */
    private void setupAppBar() {
        ensureToolbar();
        appBar = (TintAppBarLayout) findViewById(R.id.app_bar);
        toolbarBottomLine = findViewById(R.id.toolbar_bottom_line);
        if (showBottomLine()) {
            toolbarBottomLine.setVisibility(View.VISIBLE);
        } else {
            toolbarBottomLine.setVisibility(View.GONE);
        }
        // Clears the toolbar's content insets so the title view can start at the toolbar's left
        // edge.
        mToolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(mToolbar);
        // use the title view of the toolbar layout, otherwise inflate the default one
        titleView = (TextView) mToolbar.findViewById(R.id.nav_top_bar_title);
        if (titleView == null) {
            getLayoutInflater().inflate(R.layout.bilipay_default_toolbar_title_view, mToolbar);
            titleView = (TextView) mToolbar.findViewById(R.id.nav_top_bar_title);
        }
        // This runs inside super.onCreate, so a subclass's getToolbarTitle cannot rely on fields
        // that the subclass sets after super.onCreate.
        setToolbarTitle(getToolbarTitle());

        setupToolbarTheme();

        if (showAppBar()) {
            if (appBar != null) {
                appBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (appBar != null) {
                appBar.setVisibility(View.GONE);
            }
        }
    }

    /*
     * 是否展示Toolbar 的底部间隔线
     */
    protected boolean showBottomLine() {
        return false;
    }

    protected void initTipsView() {
        tipsView = (PageTipsView) rootView.findViewById(R.id.tips_view);
        // The clicked view's tag is cast to String. A tag of any other type throws
        // ClassCastException, and a null tag is passed on as null.
        tipsView.setOnButtonClick(view -> onTipsButtonClick((String) view.getTag()));
    }

    /** Colours the toolbar with the theme's primary colour. */
    private void setupToolbarTheme() {
        mToolbar.setBackgroundColor(ThemeUtils.getThemeColor(this, R.attr.colorPrimary));
    }

    protected boolean showAppBar() {
        return true;
    }


    protected void setToolbarTitle(CharSequence title) {
        // Blanks the action bar's own title so that only titleView shows text. A null or empty
        // title leaves titleView's previous text unchanged.
        getSupportActionBar().setTitle("");
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    protected abstract String getToolbarTitle();

    @Override
    protected void tintSystemBar() {
        // Set before the switch, so even NONE locks the mode against later setStatusBarMode calls.
        statusBarApplied = true;
        switch (statusBarMode) {
            case TINT:
                int color = ThemeUtils.getThemeColor(ToolbarActivity.this, R.attr.colorPrimary);
                StatusBarHelper.applyStatusBarTint(ToolbarActivity.this, color);
                break;
            case IMMERSIVE:
            case IMMERSIVE_FULL_TRANSPARENT:
                StatusBarHelper.setTranslucentStatusBar(ToolbarActivity.this);
                //填充状态栏高度
                if (fitStatusBarPadding) {
                    // Adds the status bar height to the existing top padding. For example, a top
                    // padding of 0 and a bar height of 24 give 24; each further call adds the
                    // height again.
                    mToolbar.setPadding(mToolbar.getPaddingLeft(), mToolbar.getPaddingTop()
                            + StatusBarHelper.getStatusBarHeight(ToolbarActivity.this)
                            , mToolbar.getPaddingRight(), mToolbar.getPaddingBottom());
                }
                // Only on API 21+ is the translucent flag set above replaced with a transparent
                // bar colour. Below 21 this mode behaves like IMMERSIVE.
                if (statusBarMode == StatusBarMode.IMMERSIVE_FULL_TRANSPARENT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                }
                break;
            default:
                break;
        }
    }


    /**
     * 注意:该方法需要在super.onCreate()方法前面调用
     */
    protected void setStatusBarMode(StatusBarMode newMode) {
        // Once tintSystemBar has run, the request is logged and dropped, and the earlier mode
        // stays in force.
        if (statusBarApplied) {
            Log.e("Blipay_BaseToolbar", "Toolbar has been setup,please call setStatusBarMode before super.onCreate()!");
            return;
        }
        statusBarMode = newMode;
    }

    protected void onTipsButtonClick(String type) {
    }

    protected abstract View createContentView(@NonNull ViewGroup parent);

    public void showTips(String message) {
        // tipsView is assigned in onCreate, so this can only be called after onCreate.
        tipsView.showEmpty(message);
    }
}
