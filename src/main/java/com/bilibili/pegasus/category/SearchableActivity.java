/*
 * Base activity that adds search and download actions to the toolbar and routes them to their
 * screens, reporting each tap through UmengEventReporter. Subclasses turn either action off by
 * overriding isSearchEnabled or isDownloadEnabled. onCreateOptionsMenu consults both when it
 * builds the menu, and both default to true.
 */
package com.bilibili.pegasus.category;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import common.R;

import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.pegasus.router.PegasusRouter;
import com.bilibili.umeng.UmengEventReporter;

@Deprecated
abstract public class SearchableActivity extends BaseToolbarActivity {

    private boolean searchEnabled = true;
    private boolean downloadEnabled = true;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;
        super.onCreateOptionsMenu(menu);
        // When both actions are disabled, nothing is inflated and false is returned, so no menu
        // shows. Otherwise the shared menu resource is inflated and the disabled entry is removed.
        if (isSearchEnabled() || isDownloadEnabled()) {
            getMenuInflater().inflate(R.menu.pegasus_searchable_top_menu, menu);
            if (!isDownloadEnabled()) {
                menu.removeItem(R.id.searchable_download);
            }
            if (!isSearchEnabled()) {
                menu.removeItem(R.id.searchable_search);
            }

            // Items with a custom action view don't get the normal item click, so a click on their
            // view is forwarded to onOptionsItemSelected by hand.
            final int size = menu.size();
            for (int i = 0; i < size; i++) {
                final MenuItem item = menu.getItem(i);
                if (item != null) {
                    final View action = item.getActionView();
                    if (action != null) {
                        action.setOnClickListener(v -> onOptionsItemSelected(item));
                    }
                }
            }
            result = true;
        }
        return result;
    }

    protected boolean isSearchEnabled() {
        return searchEnabled;
    }

    protected boolean isDownloadEnabled() {
        return downloadEnabled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here. With targetSdkVersion 5 or above the press is only tracked, so
        // that the key release can finish it; below that, onBackPressed runs at once on key down.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getApplicationInfo().targetSdkVersion >= 5) {
                event.startTracking();
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other id returns false, meaning the item was not handled here.
        final int id = item.getItemId();
        if (id == R.id.searchable_search) {
            PegasusRouter.openSearch(this);
            UmengEventReporter.reportEvent(this, "actionbar_search_click");
            return true;
        } else if (id == R.id.searchable_download) {
            PegasusRouter.openDownloadList(this);
            UmengEventReporter.reportEvent(this, "actionbar_down_click");
            return true;
        }
        return false;
    }
}
