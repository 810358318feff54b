/*
 * Base menu handler that inflates one menu resource into the given Menu on create, keeps that menu
 * and inflater for subclasses, does nothing on prepare and reports one fixed item id. Subclasses
 * add the item-selection handling.
 */
package app.player;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.MenuRes;
import android.view.Menu;
import android.view.MenuInflater;

import com.bilibili.lib.homepage.startdust.menu.MenuItemHandler;

public abstract class AbstractMenuProvider implements MenuItemHandler {

    protected Context context;

    @MenuRes
    protected int menuRes;

    @IdRes
    protected int menuItemId;

    protected MenuInflater menuInflater;
    protected Menu menu;

    protected AbstractMenuProvider(Context context, @MenuRes int menuRes, @IdRes int menuItemId) {
        this.context = context;
        this.menuRes = menuRes;
        this.menuItemId = menuItemId;
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        // Inflation happens before the references are stored, so menu and menuInflater stay null
        // until onCreateMenu has run once.
        menuInflater.inflate(menuRes, menu);
        this.menu = menu;
        this.menuInflater = menuInflater;
    }

    @Override
    public void onPrepareMenu(Menu menu) {
        //no-op
    }

    @Override
    @IdRes
    public int getItemId() {
        return menuItemId;
    }
}
