package com.bilibili.column.ui.search;

import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.column.helper.ColumnUtils;

import tv.danmaku.bili.R;

import tv.danmaku.bili.ui.SearchableActivity;

/**
 * The column's pages with a toolbar: the search action, which opens the column's own search panel
 * (ColumnSearchFragment) over the page, the app's download action (SearchableActivity), a back button,
 * and a toolbar that may scroll away with the page and may cast a shadow.
 */
public abstract class BaseSearchActivity extends SearchableActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.searchable_search) {
            new ColumnSearchFragment().showInActivity(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The toolbar is set up with its back button. */
    protected void initActionBar() {
        ensureToolbar();
        showBackButton();
    }

    protected void showBackButton() {
        setupNavigation();
    }

    /** Whether the toolbar scrolls out of sight with the page (in an app bar). */
    protected void setToolbarScrollEnabled(boolean enabled) {
        Toolbar toolbar = getToolbar();
        ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
        if (lp instanceof AppBarLayout.LayoutParams) {
            ((AppBarLayout.LayoutParams) lp).setScrollFlags(enabled
                    ? AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS : 0);
            toolbar.requestLayout();
        }
    }

    /** Whether the toolbar's bar casts its 4 dp shadow. */
    protected void setToolbarShadowEnabled(boolean enabled) {
        View toolbar = getToolbar();
        View bar = toolbar.getParent() instanceof AppBarLayout ? (View) toolbar.getParent() : toolbar;
        ViewCompat.setElevation(bar, enabled ? ColumnUtils.dpToPx(getApplicationContext(), 4) : 0);
    }
}
