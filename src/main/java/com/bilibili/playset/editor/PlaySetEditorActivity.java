/*
 * Same toolbar host as the create screen, but it forwards the launching intent's extras to
 * PlaySetEditorFragment and reports a separate edit page name for tracking.
 */
package com.bilibili.playset.editor;

import android.os.Build;
import android.os.Bundle;

import app.player.PageTrackUtils;
import app.R;
import app.player.ToolbarThemeHelper;
import app.player.TrackablePage;

import com.bilibili.lib.ui.BaseToolbarActivity;

public class PlaySetEditorActivity extends BaseToolbarActivity implements TrackablePage{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be swapped before super.onCreate, so that pre-Lollipop night mode uses
        // the style with the adjusted menu text colour.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                ToolbarThemeHelper.isNightTheme(this)) {
            setTheme(R.style.AppTheme_NoActionBar_MenuTextColor);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_with_toolbar);
        setupToolbar();
        showBackButton();
        // getExtras returns null when the intent carries no extras, and that null is handed to the
        // fragment unchanged.
        Bundle extras = getIntent().getExtras();
        // Skipped on recreation, since the restored fragment already exists and a second add would
        // duplicate the editor.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_layout, PlaySetEditorFragment.newInstance(extras))
                    .commit();
        }
    }

    @Override
    public String getPageName() {
        return "playlist.edit-playlist.0.0.pv";
    }

    @Override
    public Bundle getPageParams() {
        return null;
    }

    @Override
    public boolean isTrackable() {
        return PageTrackUtils.isTrackable(this);
    }
}
