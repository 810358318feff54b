/*
 * Collects menu groups, listeners, a title and tracking strings through chained setters; show()
 * then copies them onto a menu panel and displays it. The panel is either the one passed in or a
 * MenuDialog created on the first show and kept for isShowing, dismiss and later shows.
 */
package app.player;

import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.bilibili.app.comm.supermenu.core.MenuDialog;
import com.bilibili.app.comm.supermenu.core.MenuGroup2;
import com.bilibili.app.comm.supermenu.core.MenuItem2;
import com.bilibili.app.comm.supermenu.core.MenuPanel;
import com.bilibili.app.comm.supermenu.core.MenuView;
import com.bilibili.lib.sharewrapper.ShareCallbacks;

import java.util.ArrayList;
import java.util.List;

public final class ShareMenuBuilder {
    private FragmentActivity activity;

    @Nullable
    private OnMenuItemClickListener menuItemClickListener;

    @Nullable
    private OnMenuVisibilityChangeListener menuVisibilityListener;

    @Nullable
    private MenuPanel menuView;

    @Nullable
    private String primaryTitle;

    @Nullable
    private ShareCallbacks.ShareCallback shareCallback;


    /**
     * Grows with each addMenus call and is handed to the panel on show; findMenuItem searches it
     * in insertion order.
     */
    private List<MenuGroup2> menus = new ArrayList<MenuGroup2>();

    @Nullable
    private String scene;

    @Nullable
    private String spmid;

    private ShareMenuBuilder(FragmentActivity activity) {
        this.activity = activity;
    }

    public static ShareMenuBuilder create(FragmentActivity activity) {
        return new ShareMenuBuilder(activity);
    }

    public ShareMenuBuilder setShareCallback(ShareCallbacks.ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
        return this;
    }

    /**
     * Appends rather than replaces, so two calls keep the groups of both; null or empty input is
     * ignored.
     */
    public ShareMenuBuilder addMenus(List<MenuGroup2> menus) {
        if (menus == null || menus.isEmpty()) {
            return this;
        }
        this.menus.addAll(menus);
        return this;
    }

    /**
     * Replaces any panel set before it. Because the field is a MenuPanel, a MenuView must be
     * assignable to it, and show() configures this panel instead of creating a dialog.
     */
    public ShareMenuBuilder setMenuView(MenuView menuView) {
        this.menuView = menuView;
        return this;
    }

    public ShareMenuBuilder setMenuViewWithTitle(MenuView menuView, String title) {
        this.menuView = menuView;
        this.primaryTitle = title;
        return this;
    }

    public ShareMenuBuilder setPrimaryTitle(String title) {
        this.primaryTitle = title;
        return this;
    }

    @Nullable
    public MenuItem2 findMenuItem(String id) {
        MenuItem2 item = null;
        if (!TextUtils.isEmpty(id)) {
            for (MenuGroup2 group : menus) {
                item = group.findItem(id);
                if (item != null) {
                    break;
                }
            }
        }
        return item;
    }

    public ShareMenuBuilder setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.menuItemClickListener = onMenuItemClickListener;
        return this;
    }

    public ShareMenuBuilder setOnMenuVisibilityChangeListener(OnMenuVisibilityChangeListener listener) {
        this.menuVisibilityListener = listener;
        return this;
    }

    /**
     * Writes the same field as setShareCallback, so whichever is called last wins.
     */
    @Deprecated
    public ShareMenuBuilder setMenuItemClickListenerDeprecated(ShareCallbacks.ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
        return this;
    }

    /** The item-click form of the deprecated setter: sets the same listener as setOnMenuItemClickListener. */
    @Deprecated
    public ShareMenuBuilder setMenuItemClickListenerDeprecated(ShareMenuClickListener listener) {
        return setOnMenuItemClickListener(listener);
    }

    public ShareMenuBuilder setScene(String scene) {
        this.scene = scene;
        return this;
    }

    public ShareMenuBuilder setSpmid(String spmid) {
        this.spmid = spmid;
        return this;
    }

    public void show() {
        // A finishing activity gets no menu, and nothing is created.
        if (activity.isFinishing()) return;

        if (menuView == null) {
            // Created once and stored, so repeated show calls reuse the same dialog.
            menuView = new MenuDialog(activity);
        }
        // Title, scene and spmid are applied only when non-empty, so setting one to an empty
        // string does not reset a value already applied to a reused panel.
        if (!TextUtils.isEmpty(primaryTitle)) {
            menuView.setPrimaryTitle(primaryTitle);
        }
        if (!TextUtils.isEmpty(scene)) {
            menuView.setScene(scene);
        }
        if (!TextUtils.isEmpty(spmid)) {
            menuView.setSpmid(spmid);
        }
        if (menus != null) {
            menuView.setMenus(menus);
        }
        // Callbacks and listeners are likewise applied only when non-null.
        if (shareCallback != null) {
            menuView.setShareCallBack(shareCallback);
        }
        if (menuItemClickListener != null) {
            menuView.setOnMenuItemClickListener(menuItemClickListener);
        }
        if (menuVisibilityListener != null) {
            menuView.setOnMenuVisibilityChangeListener(menuVisibilityListener);
        }
        menuView.show();
    }

    /**
     * False before the first show unless a panel was supplied.
     */
    public boolean isShowing() {
        return menuView != null && menuView.isShowing();
    }

    public void dismiss() {
        // Does nothing before any panel exists.
        if (menuView != null) {
            menuView.cancel();
        }

    }

    /**
     * Extending OnMenuItemClickListener lets the deprecated overload pass it straight to
     * setOnMenuItemClickListener.
     */
    @Deprecated
    public interface ShareMenuClickListener extends OnMenuItemClickListener {
    }
}
