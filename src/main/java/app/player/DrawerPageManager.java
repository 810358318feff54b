package app.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;

import com.bilibili.lib.router.Route;
import com.bilibili.lib.router.Router;

import java.util.ArrayList;
import java.util.List;

import bolts.Continuation;
import bolts.Task;
import tv.danmaku.bili.ui.main2.MainFragment;

/**
 * Shows the page of the drawer entry the user picks in the content container of the main screen.
 * The first entry is the main page (MainFragment, added with the screen); an entry whose route is
 * a fragment is shown in its place, any other route is opened by the router. Entries that need an
 * account ask for a login first.
 */
public final class DrawerPageManager {
    private static final String KEY_CURRENT_PAGE = "drawer_current_page";

    private final FragmentActivity activity;
    private final int containerId;
    private final LoginChecker2 loginChecker;
    private final List<DrawerPage> pages;
    @Nullable
    private DrawerPage current;

    public DrawerPageManager(@NonNull FragmentActivity activity, @Nullable Bundle savedState, int containerId,
                             @NonNull LoginChecker2 loginChecker, @NonNull List<DrawerPage> pages) {
        this.activity = activity;
        this.containerId = containerId;
        this.loginChecker = loginChecker;
        this.pages = new ArrayList<>(pages);
        DrawerPage restored = savedState == null ? null : findPage(savedState.getInt(KEY_CURRENT_PAGE, -1));
        selectPage(restored != null ? restored : getDefaultPage());
    }

    public static String buildTag(Class<?> pageClass) {
        return pageClass.getName();
    }

    @Nullable
    public DrawerPage getDefaultPage() {
        return pages.isEmpty() ? null : pages.get(0);
    }

    public void selectPage(@Nullable DrawerPage page) {
        current = page;
        if (page != null && page.menuItem != null && page.menuItem.isCheckable()) {
            page.menuItem.setChecked(true);
        }
    }

    public boolean isMainPageShown() {
        return current == null || current == getDefaultPage();
    }

    public void openPage(@NonNull MenuItem menuItem) {
        final DrawerPage page = findPage(menuItem.getItemId());
        if (page == null) {
            return;
        }
        if (page.needsLogin()) {
            loginChecker.checkLogin2().continueWith(new Continuation<LoginChecker2.LoginResult, Void>() {
                @Override
                public Void then(Task<LoginChecker2.LoginResult> task) {
                    if (LoginChecker2.isLoginSuccess(task)) {
                        showPage(page);
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            showPage(page);
        }
    }

    /**
     * Back on another page returns to the main page.
     */
    public boolean handleBackPressed() {
        DrawerPage main = getDefaultPage();
        if (isMainPageShown() || main == null) {
            return false;
        }
        showPage(main);
        return true;
    }

    public void saveState(@NonNull Bundle outState) {
        if (current != null) {
            outState.putInt(KEY_CURRENT_PAGE, current.id);
        }
    }

    /**
     * Marks the shown page again, after the menu was rebuilt or the account changed.
     */
    public void refresh() {
        selectPage(current);
    }

    /**
     * Drops the fragments of the pages that are not shown, so they are built afresh.
     */
    public void clearCache() {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (DrawerPage page : pages) {
            if (page == current || page == getDefaultPage()) {
                continue;
            }
            Fragment fragment = fm.findFragmentByTag(pageTag(page));
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        if (!transaction.isEmpty()) {
            transaction.commitAllowingStateLoss();
        }
    }

    public void release() {
        clearCache();
        pages.clear();
        current = null;
    }

    private void showPage(@NonNull DrawerPage page) {
        Class<?> fragmentClass = page == getDefaultPage() ? MainFragment.class : fragmentOf(page);
        if (fragmentClass == null) {
            if (!TextUtils.isEmpty(page.uri)) {
                Router.getGlobal().withContext(activity).open(page.uri);
            }
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        String tag = page == getDefaultPage() ? buildTag(MainFragment.class) : pageTag(page);
        for (DrawerPage other : pages) {
            String otherTag = other == getDefaultPage() ? buildTag(MainFragment.class) : pageTag(other);
            Fragment shown = fm.findFragmentByTag(otherTag);
            if (shown != null && !otherTag.equals(tag)) {
                transaction.hide(shown);
            }
        }
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = Fragment.instantiate(activity, fragmentClass.getName());
            transaction.add(containerId, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        transaction.commitAllowingStateLoss();
        selectPage(page);
    }

    @Nullable
    private Class<?> fragmentOf(DrawerPage page) {
        if (TextUtils.isEmpty(page.uri)) {
            return null;
        }
        Route route = Router.getGlobal().createRoute(page.uri);
        Object target = route.getTarget();
        if (target instanceof Class && Fragment.class.isAssignableFrom((Class<?>) target)) {
            return (Class<?>) target;
        }
        return null;
    }

    private String pageTag(DrawerPage page) {
        return buildTag(DrawerPage.class) + ":" + page.id;
    }

    @Nullable
    private DrawerPage findPage(int id) {
        for (DrawerPage page : pages) {
            if (page.id == id) {
                return page;
            }
        }
        return null;
    }
}
