package common;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.bilibili.app.comm.supermenu.core.MenuDialog;
import com.bilibili.app.comm.supermenu.core.MenuGroup2;
import com.bilibili.lib.sharewrapper.ShareCallbacks;

import java.util.ArrayList;
import java.util.List;

import app.player.OnMenuItemClickListener;

/**
 * The share menu sheet of a screen: its groups of items (share channels and the screen's own
 * actions), its title and listeners, shown as the super menu's dialog.
 */
public class SuperMenu {

    private final Activity activity;
    private final List<MenuGroup2> menus = new ArrayList<>();
    private String primaryTitle;
    private ShareCallbacks.ShareCallback shareCallback;
    private OnMenuItemClickListener itemClickListener;

    private SuperMenu(Activity activity) {
        this.activity = activity;
    }

    public static SuperMenu create(@NonNull Activity activity) {
        return new SuperMenu(activity);
    }

    /** Adds the groups to the sheet, after those already set. */
    public SuperMenu setMenuView(List<MenuGroup2> groups) {
        if (groups != null) {
            menus.addAll(groups);
        }
        return this;
    }

    public SuperMenu setPrimaryTitle(String title) {
        primaryTitle = title;
        return this;
    }

    /** Hears how a share through a channel item ended. */
    public SuperMenu setMenuItemClickListenerDeprecated(ShareCallbacks.ShareCallback callback) {
        shareCallback = callback;
        return this;
    }

    /** Hears the clicks on the screen's own items. */
    public SuperMenu setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        MenuDialog dialog = new MenuDialog(activity);
        dialog.setPrimaryTitle(primaryTitle);
        dialog.setMenus(menus);
        dialog.setShareCallBack(shareCallback);
        dialog.setOnMenuItemClickListener(itemClickListener);
        dialog.show();
    }
}
