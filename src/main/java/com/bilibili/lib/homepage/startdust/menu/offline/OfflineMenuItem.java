/*
 * Supplies a toolbar menu entry that opens the download list and shows a count badge on its action
 * view. onCreateMenu stores and inflates the menu, tints the icon, registers a content observer on
 * the count URI and refreshes the badge, and each observer callback refreshes it again. Badge
 * updates look up the action view through the stored menu every time, so they do nothing before
 * onCreateMenu or when the item has no action view. onPrepareMenu unregisters the observer, so
 * only a new onCreateMenu registers it again.
 */
package com.bilibili.lib.homepage.startdust.menu.offline;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.player.BadgeInfo;
import app.player.HomepageResources;
import app.player.ToolbarThemeHelper;

import com.bilibili.lib.homepage.startdust.menu.BaseMenuItem;
import com.bilibili.lib.homepage.widget.MenuActionView;
import com.bilibili.lib.router.Router;

public class OfflineMenuItem extends BaseMenuItem {
    /**
     * Used for resources, the theme, the router and application context lookups, so it must
     * outlive the menu.
     */
    private Context context;
    private Menu menu;
    /**
     * The Handler binds to the looper of the thread that constructs this item; every change
     * rereads the counts through refreshBadge.
     */
    private final ContentObserver observer = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            refreshBadge();
        }
    };

    public OfflineMenuItem(Context context) {
        this.context = context;
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        this.menu = menu;
        menuInflater.inflate(HomepageResources.MenuResources.menu_offline, menu);

        MenuActionView mav = findMenuActionView();
        if (mav != null) {
            // This icon uses the context theme and is tinted by ToolbarThemeHelper; a null vector
            // is passed on as null, which makes MenuActionView use its default icon.
            VectorDrawableCompat icon = VectorDrawableCompat.create(context.getResources(), HomepageResources.DrawableResources.ic_vector_menu_offline, context.getTheme());
            mav.setIcon(icon != null ? ToolbarThemeHelper.tintDrawable(context, icon) : null);
        }
        // refresh badge
        VideoDownloadCounter.registerObserver(context.getApplicationContext(), observer);
        refreshBadge();
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        // Only the download item id is consumed; any other id returns false, reporting it as not
        // handled.
        switch (item.getItemId()) {
            case HomepageResources.IdResources.searchable_download:
                Router.getGlobal().withContext(context).open("activity://main/download-list");
                return true;
        }
        return false;
    }

    @Override
    public void onPrepareMenu(Menu menu) {
        super.onPrepareMenu(menu);
        // Removes the observer added in onCreateMenu, after the base class work has run.
        VideoDownloadCounter.unregisterObserver(context.getApplicationContext(), observer);
    }

    @Override
    public int getItemId() {
        return HomepageResources.IdResources.searchable_download;
    }

    private void refreshBadge() {
        int[] result = VideoDownloadCounter.queryCounts(context.getApplicationContext());
        if (result[1] > 0) {
            // A positive value at index 1 shows a number badge, e.g. 5 gives a badge of 5; zero, a
            // missing row or a failed query hides it.
            showBadge(result[1]);
        } else {
            hideBadge();
        }
    }

    private void showBadge(int count) {
        MenuActionView mav = findMenuActionView();
        if (mav != null) {
            mav.showBadge(BadgeInfo.ofNumber(count));
        }
    }

    private void hideBadge() {
        MenuActionView mav = findMenuActionView();
        if (mav != null) {
            // Hiding is done by showing an empty BadgeInfo, not by calling
            // MenuActionView.hideBadge.
            mav.showBadge(BadgeInfo.empty());
        }
    }

    private MenuActionView findMenuActionView() {
        MenuActionView mav = null;
        if (menu != null) {
            MenuItem item = menu.findItem(HomepageResources.IdResources.searchable_download);
            if (item != null) {
                // The cast assumes the inflated item's action view is a MenuActionView; any other
                // view type throws ClassCastException.
                mav = (MenuActionView) item.getActionView();
            }
        }
        return mav;
    }
}
