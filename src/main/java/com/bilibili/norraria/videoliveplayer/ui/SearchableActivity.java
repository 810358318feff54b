package com.bilibili.norraria.videoliveplayer.ui;

import android.view.MenuItem;

import app.player.BaseSearchSuggestionsFragment;
import app.player.R;

/**
 * A page with the toolbar's search and download actions; a page that has its own search panel
 * (createSearchPanel) opens it over itself instead of the app's search; a page may hide the
 * download action.
 */
public abstract class SearchableActivity extends com.bilibili.pegasus.category.SearchableActivity {
    private boolean downloadVisible = true;

    /** The page's own search panel, or null for the app's search. */
    protected BaseSearchSuggestionsFragment createSearchPanel() {
        return null;
    }

    protected void setDownloadVisible(boolean visible) {
        downloadVisible = visible;
    }

    @Override
    protected boolean isDownloadEnabled() {
        return downloadVisible;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        BaseSearchSuggestionsFragment panel = item.getItemId() == R.id.searchable_search ? createSearchPanel() : null;
        if (panel != null) {
            panel.showInActivity(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
