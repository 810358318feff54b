/*
 * Hosts a search screen built from a fixed layout with a search bar and a back button, plus a
 * search panel fragment that subclasses supply. onCreate binds the views and then calls the
 * subclass hooks initViews, initState, createSearchPanel and handleIntent in that order, so the
 * panel exists before the intent is handled. Tapping the bar runs onSearchStart and then opens the
 * panel with the subclass's keyword. Back closes a showing panel before it leaves the screen, and
 * the status bar follows the light theme setting once creation finishes.
 */
package com.bilibili.multitypeplayer.ui.search;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import common.R;
import app.player.StatusBarUtils;
import app.player.ThemePreferences;
import app.player.ThemeUtils;
import com.bilibili.lib.ui.BaseAppCompatActivity;

public abstract class BaseSearchActivity extends BaseAppCompatActivity {
    protected ViewGroup searchContainer;
    protected TextView searchBar;
    protected ImageView backButton;
    SearchBaseFragment searchPanel;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_activity_base_search);
        searchContainer = (ViewGroup) findViewById(R.id.search_container);
        searchBar = (TextView) findViewById(R.id.search_bar);
        backButton = (ImageView) findViewById(R.id.back);
        searchBar.setOnClickListener(v -> onSearchBarClick());
        backButton.setOnClickListener(v -> finish());
        initViews();
        initState();
        // The panel is created after initViews and initState, so createSearchPanel can rely on the
        // views and state they set up.
        searchPanel = createSearchPanel();
        // The boolean result of handleIntent is ignored here, and it runs before onPanelCreated
        // receives the panel.
        handleIntent(getIntent());
        applySearchBarTheme(this);
        onPanelCreated(searchPanel, savedInstanceState);
    }

    protected void onPanelCreated(SearchBaseFragment fragment, Bundle savedInstanceState) {
    }

    /**
     * Only the light theme is restyled; in any other theme the layout's own hint colour and back
     * icon stay untouched.
     */
    private void applySearchBarTheme(Context context) {
        if (ThemePreferences.isLightTheme(context)) {
            searchBar.setHintTextColor(context.getResources().getColor(R.color.gray_dark_alpha26));
            ThemeUtils.tintDrawable(backButton.getDrawable(), getResources().getColor(R.color.gray));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Window styling runs here, after onCreate and all its subclass hooks have completed, and
        // subclasses can replace it by overriding applyWindowStyle.
        applyWindowStyle();
    }

    protected void applyWindowStyle() {
        applyWindowTheme(getWindow());
    }

    private void applyWindowTheme(Window window) {
        // Below KitKat the window is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Resources resources = window.getContext().getResources();
            // Status bar color depends on the ROM's status bar support and on the current theme
            int defColor = !StatusBarUtils.isCustomRomStatusBar() && !StatusBarUtils.isAlternateRomStatusBar() ? (
                    ThemePreferences.isLightTheme(window.getContext()) ? resources.getColor(R.color.night_dark)
                            : Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? resources.getColor(R.color.daynight_color_window_background) : resources.getColor(R.color.gray))
                    : resources.getColor(R.color.daynight_color_window_background);
            StatusBarUtils.setStatusBarColor(window, defColor);
            // The font choice depends only on the theme, not on the ROM checks used for the colour
            // above.
            boolean statusFontDark = !ThemePreferences.isLightTheme(window.getContext());
            if (statusFontDark) {
                StatusBarUtils.setDarkStatusBarFont(window);
            } else {
                StatusBarUtils.setLightStatusBarFont(window);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent is stored first so that later getIntent calls return this intent instead of
        // the one that started the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean isSearchPanelShowing() {
        // Returns false before createSearchPanel has run or when it returned null.
        return searchPanel != null && searchPanel.isPanelShowing();
    }


    protected abstract boolean handleIntent(Intent intent);

    protected abstract void initViews();

    protected abstract SearchBaseFragment createSearchPanel();

    protected abstract void initState();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected abstract String getSearchKeyword();

    @Override
    public void onBackPressed() {
        // A press with the panel open only closes the panel; the next press, with no panel
        // showing, falls through to the default finish.
        if (isSearchPanelShowing()) {
            searchPanel.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    public void onSearchBarClick() {
        onSearchStart();
        // onSearchStart has already run at this point even when there is no panel, so subclasses
        // still see the tap.
        if (searchPanel != null)
            searchPanel.showPanel(this, getSearchKeyword());
    }

    public void onSearchStart() {

    }
}
