/*
 * Configures a drawer entry from a MenuGroup.Item, split into a badge menu item that decides
 * visibility and the "new" badge, and an activity hook that opens the page named by the item's
 * uri. The hook follows the "redirect" query parameter of item.uri. The menu item reads
 * per-account preference flags keyed by mid and clears the hot flag on click, so the badge stays
 * until the first click. Visibility depends on the teenager mode flag, the item's visible value
 * and the login state.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MenuItem;

import com.bilibili.lib.account.BiliAccount;
import com.bilibili.xpref.XprefManager;

import tv.danmaku.android.log.BLog;
import tv.danmaku.bili.ui.PageRouter;
import tv.danmaku.bili.ui.main2.api.MenuGroup;

public class UperHotDrawerItem implements PageConfig {
    /**
     * Tag for the errors handleLink logs when the uri or its redirect target is empty.
     */
    private String logTag = "UperHotDrawerSolution";

    private UperMenuItem uperMenu;
    private ActivityHook drawerAction;

    public UperHotDrawerItem(MenuGroup.Item item) {
        uperMenu = new UperMenuItem(item);
        // The hook captures item, so each bindActivity opens that item's link; isEnabled is true
        // only when item.needLogin is 1.
        drawerAction = new ActivityHook() {
            @Override
            public void bindActivity(Activity activity) {
                handleLink(activity, item);
            }

            @Override
            public boolean isEnabled() {
                return item.needLogin == 1;
            }
        };
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Nullable
    @Override
    public MenuItemHandler getMenuHandler() {
        return uperMenu;
    }

    @NonNull
    @Override
    public ActivityHook getPageHandler() {
        return drawerAction;
    }

    /**
     * Opens nothing when item.uri is empty or has no non-empty "redirect" parameter; each case
     * logs its own error instead.
     */
    private void handleLink(Activity activity, MenuGroup.Item item) {
        if (!TextUtils.isEmpty(item.uri)) {
            // the target page is carried in the "redirect" query parameter
            String link = Uri.parse(item.uri).getQueryParameter("redirect");
            if (!TextUtils.isEmpty(link)) {
                PageRouter.open(activity, Uri.parse(link));
            } else {
                BLog.e(logTag, "---link--empty--");
            }
        } else {
            BLog.e(logTag, "---uri--empty--");
        }
    }

    private static class UperMenuItem extends BadgeMenuItem {
        UperMenuItem(MenuGroup.Item item) {
            super(item);
        }

        @Override
        public void onItemLongClick(Context context, MenuItem menuItem) {
            // A long press recomputes visibility: the entry shows only for a logged-in account
            // whose item has visible 1.
            if (BiliAccount.getInstance(context).isLoggedIn() && item.visible == 1) {
                menuItem.setVisible(true);
            } else {
                menuItem.setVisible(false);
            }
        }

        @Override
        public void onItemCreated(Context context, MenuItem menuItem) {
            // A mode flag of 0 for "upper" hides the entry before the visible value or the login
            // state is checked.
            if (TeenagersMode.getInstance().getModeFlag("upper") == 0) {
                menuItem.setVisible(false);
            } else {
                boolean visible = item.visible == 1;
                menuItem.setVisible(visible);

                if (visible) {
                    // ToggleState is set active whenever the item is visible, even when the
                    // account turns out to be logged out.
                    ToggleState.getInstance().setActive(true);
                    if (BiliAccount.getInstance(context).isLoggedIn()) {
                        long mid = BiliAccount.getInstance(context).getMid();
                        // Both preference keys end with the account mid, so the flags are kept per
                        // account and read as true until written.
                        boolean isHotNew = XprefManager.getSharedPreferences(context).getBoolean("ui.main.NavigationFragment.is_show_hot_new" + mid, true);
                        if (isHotNew) {
                            // With ToggleState enabled, the badge shows only once the upload-new
                            // flag is false; otherwise the hot-new flag decides alone. Example:
                            // hot true, toggle enabled and upload never written gives no badge.
                            if (ToggleState.getInstance().isEnabled()) {
                                if (!XprefManager.getSharedPreferences(context).getBoolean("ui.main.NavigationFragment.is_show_upload_new" + mid,
                                        true)) {
                                    showBadge(context, menuItem);
                                }
                            } else {
                                showBadge(context, menuItem);
                            }
                        }
                    } else {
                        // A visible item is still hidden for a logged-out account.
                        menuItem.setVisible(false);
                    }
                }
            }
        }

        @Override
        public void onItemClick(Context context, MenuItem menuItem) {
            // Writing false for the current mid stops onItemCreated from showing the badge again.
            // apply saves in the background, and the badge is cleared at once below.
            XprefManager.getSharedPreferences(context).edit()
                    .putBoolean("ui.main.NavigationFragment.is_show_hot_new" + BiliAccount.getInstance(context).getMid(), false)
                    .apply();
            clearBadge();
            super.reportClick();
            UploaderNavigator.open(context);
        }
    }
}
