/*
 * Search action for the home toolbar. onCreateMenu inflates the search menu resource, then finds
 * the inflated item's MenuActionView and gives it a theme-tinted vector search icon. Clicking that
 * item opens the search page through the global Router. findSearchView looks in the menu that
 * onCreateMenu stored.
 */
package com.bilibili.lib.homepage.startdust.menu;

import android.content.Context;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.player.HomepageResources;
import app.player.ToolbarThemeHelper;

import com.bilibili.lib.homepage.widget.MenuActionView;
import com.bilibili.lib.router.Router;

public class SearchMenuItem extends BaseMenuItem {

    private Context context;
    private Menu menu;

    public SearchMenuItem(Context context) {
        this.context = context;
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        this.menu = menu;

        menuInflater.inflate(HomepageResources.MenuResources.home_menu_search, menu);

        MenuActionView view = findSearchView();
        if(view != null) {
            VectorDrawableCompat drawableCompat =
                    VectorDrawableCompat.create(context.getResources(), HomepageResources.DrawableResources.ic_vector_action_menu_search, context.getTheme());
            // If the vector drawable cannot be created, the icon is set to null instead of a
            // tinted drawable.
            view.setIcon(drawableCompat != null? ToolbarThemeHelper.tintDrawable(context, drawableCompat): null);
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        boolean isSelected = false;
        // Only the search item id is handled; any other item returns false.
        if(item.getItemId() == HomepageResources.IdResources.searchable_search) {
            Router.getGlobal()
                    .withContext(context)
                    .getInstance("activity://main/stardust-search");
            isSelected = true;
        }
        return isSelected;
    }

    @Override
    public int getItemId() {
        return HomepageResources.IdResources.searchable_search;
    }

    /**
     * Returns null when no menu is stored or the item is absent; the cast expects the inflated
     * action view to be a MenuActionView.
     */
    private MenuActionView findSearchView() {
        MenuActionView view = null;
        MenuItem item;
        if(menu != null) {
            item = menu.findItem(HomepageResources.IdResources.searchable_search);
            if(item != null) {
                view = (MenuActionView) item.getActionView();
            }
        }
        return view;
    }
}
