/*
 * Hosts a new, argument-less PlaySetEditorFragment under a toolbar with a back button, and reports
 * itself as a trackable page under a fixed page name with no parameters.
 */
package com.bilibili.playset.editor;

import android.os.Build;
import android.os.Bundle;

import app.player.PageTrackUtils;
import app.R;
import app.player.ToolbarThemeHelper;
import app.player.TrackablePage;

import com.bilibili.lib.ui.BaseToolbarActivity;

public class PlaySetCreateActivity extends BaseToolbarActivity implements TrackablePage {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before Lollipop, night theme gets a style with a different menu text colour, and
        // setTheme has to run before super.onCreate to affect the views built there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                ToolbarThemeHelper.isNightTheme(this)) {
            setTheme(R.style.AppTheme_NoActionBar_MenuTextColor);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        setupToolbar();
        showBackButton();
        // Only on first creation, because after recreation the fragment manager restores the
        // existing fragment and adding again would stack a second editor.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_layout, PlaySetEditorFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public String getPageName() {
        return "playlist.new-playlist.0.0.pv";
    }

    @Override
    public Bundle getPageParams() {
        return null;
    }

    @Override
    public boolean isTrackable() {
        // Whether the page is tracked is decided by PageTrackUtils rather than here.
        return PageTrackUtils.isTrackable(this);
    }
}
