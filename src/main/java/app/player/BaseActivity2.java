package app.player;

import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;

import tv.danmaku.bili.ui.BaseToolbarActivity;

/**
 * A screen with the app's top bar as its title bar: its title, a back button that leaves the
 * screen, the system bars tinted to the theme, and short toasts.
 */
public abstract class BaseActivity2 extends BaseToolbarActivity {

    public Toolbar getTitleBar() {
        return getToolbar();
    }

    /** Shows the back button on the title bar. */
    protected void initTitleBar() {
        setupNavigation();
    }

    @Override
    protected void applyStatusBarColor() {
        initSystemBars();
    }

    /** Tints the status bar to the theme; a screen may adjust its bars after this. */
    protected void initSystemBars() {
        super.applyStatusBarColor();
    }

    /** The page's id for page-view reports; 0 is a page that reports none. */
    protected int getPageId() {
        return 0;
    }

    /** The title bar drawn flat, for a screen whose content goes on from it (a search header). */
    protected void removeToolbarShadow() {
        if (toolbar != null) {
            android.support.v4.view.ViewCompat.setElevation(toolbar, 0);
        }
    }

    public void showToast(@StringRes int resId) {
        ToastHelper.showShort(this, resId);
    }
}
