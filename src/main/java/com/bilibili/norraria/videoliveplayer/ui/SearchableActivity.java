package com.bilibili.norraria.videoliveplayer.ui;

import android.view.MenuItem;

import app.player.BaseSearchSuggestionsFragment;
import app.player.R;

/**
 * A live page with the toolbar's search and download actions, whose search opens the page's own
 * search panel (createSearchFragment) over it instead of the app's search; a page may hide the
 * download action.
 */
public abstract class SearchableActivity extends com.bilibili.pegasus.category.SearchableActivity {
    private boolean downloadVisible = true;

    protected abstract BaseSearchSuggestionsFragment createSearchFragment();

    protected void setDownloadVisible(boolean visible) {
        downloadVisible = visible;
    }

    @Override
    protected boolean isDownloadEnabled() {
        return downloadVisible;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.searchable_search) {
            createSearchFragment().showInActivity(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
