/*
 * Gives activities a toolbar that serves as the support action bar, created the first time it is
 * needed rather than in onCreate. onCreate reads the theme's windowActionBar flag and logs an
 * error if it is set. When the flag is off, getSupportActionBar first calls ensureToolbar, which
 * reuses a nav_top_bar view from the layout or inflates one into the content root and then
 * installs it. On KitKat and later, onPostCreate tints the status bar with the theme color. Menu
 * icons are tinted only when the toolbar is a TintToolbar with icon tint on.
 */
package tv.danmaku.bili.ui;

import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import app.player.ResourceIds16;
import app.player.StatusBarUtils;
import app.player.ThemeUtils;
import app.player.ToolbarThemeHelper;

import com.bilibili.magicasakura.widgets.TintToolbar;

import tv.danmaku.bili.R;

@Deprecated
public abstract class BaseToolbarActivity extends BaseActivity {
    private static final int[] themeAttrs = new int[]{
            R.attr.windowActionBar,
    };

    private boolean hasWindowActionBar;
    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TypedArray a = obtainStyledAttributes(themeAttrs);
        // Index 0 is the only entry of themeAttrs; if the theme lacks the attribute the result is
        // false.
        hasWindowActionBar = a.getBoolean(0, false);
        if(hasWindowActionBar) Log.e("BaseToolbarActivity","The theme you applied seems will have a WindowDecorActionBar! set attribute 'windowActionBar' to false in your theme!");
        // The TypedArray must be recycled after reading; hasWindowActionBar keeps the value for
        // later.
        a.recycle();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            applyStatusBarColor();
        }
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtils.applyStatusBarTint(this, ThemeUtils.resolveColor(this, ResourceIds16.color.theme_color_primary_tr_background));
    }

    @Override
    public android.support.v7.app.ActionBar getSupportActionBar() {
        // With a window decor action bar the toolbar is not installed, and the theme's own bar is
        // returned instead.
        if(!hasWindowActionBar) { ensureToolbar(); }
        return super.getSupportActionBar();
    }

    public Toolbar getToolbar() {
        ensureToolbar();
        return toolbar;
    }

    /**
     * Finds or inflates the top bar toolbar and installs it as the support action bar.
     */
    protected void ensureToolbar() {
        if (toolbar == null) {
            View toolbarView = findViewById(R.id.nav_top_bar);
            if (toolbarView == null) {
                // Inflating with a root attaches the layout to android.R.id.content and returns
                // that root, so the toolbar is looked up by id inside it.
                toolbar = (Toolbar)(getLayoutInflater().inflate(R.layout.bili_app_layout_navigation_top_bar, (ViewGroup) findViewById(android.R.id.content))).findViewById(R.id.nav_top_bar);
            } else {
                toolbar = (Toolbar) toolbarView;
            }
            // Zero insets let custom content start right at the toolbar's edges.
            toolbar.setContentInsetsAbsolute(0, 0);
            setSupportActionBar(toolbar);
        }
    }

    /**
     * w/ back button
     */
    protected void setupNavigation() {
        // This depends on getSupportActionBar having run ensureToolbar, which happens only when
        // windowActionBar is false; only then is toolbar known to be set for the next line.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive after the activity has stopped are ignored, so back is not
                // triggered then.
                if (!isStopped()) {
                    onBackPressed();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (toolbar != null) {
            // The listener and the field are dropped before super.onDestroy, so neither keeps the
            // anonymous listener or the view alive after destruction.
            toolbar.setNavigationOnClickListener(null);
            toolbar = null;
        }
        super.onDestroy();
    }

    @Deprecated
    public void setCustomView(View view) {
        ensureToolbar();
        // The title and every child are removed, so only the given view stays in the toolbar.
        toolbar.setTitle(null);
        toolbar.removeAllViews();
        toolbar.addView(view);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Tints menu icons only for a TintToolbar whose hasIconTint() is true. The check goes through
        // getToolbar, which may create the toolbar.
        if (shouldTintToolbar()){
            ToolbarThemeHelper.tintToolbarMenuIcons(this, toolbar);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private boolean shouldTintToolbar() {
        // Both getToolbar calls go through ensureToolbar; only the first can create the toolbar.
        return getToolbar() instanceof TintToolbar && ((TintToolbar) getToolbar()).hasIconTint();
    }
}
