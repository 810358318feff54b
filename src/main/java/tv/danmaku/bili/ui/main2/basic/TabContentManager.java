package tv.danmaku.bili.ui.main2.basic;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import app.player.PageCallback;
import app.player.PageProvider;
import app.player.TabPageProvider;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The main screen's tab pages: one fragment a tab name, created when first shown, kept hidden in
 * the container while another tab shows, found again by its tag after a restore. Each page hears
 * through its PageCallback when it is navigated to (onNavigate) and when it is left: the pages take
 * that as onShow, as MultiPageFragment tells the page being left.
 */
public final class TabContentManager {

    private static final String KEY_CURRENT = "tab_content_current";
    private static final String TAG_PREFIX = "main_tab:";

    @IdRes
    private final int containerId;
    private final FragmentManager fragmentManager;
    private final Map<String, Class<? extends TabPageProvider>> pages = new LinkedHashMap<>();
    @Nullable
    private String currentName;

    public TabContentManager(@IdRes int containerId, FragmentManager fragmentManager) {
        this.containerId = containerId;
        this.fragmentManager = fragmentManager;
    }

    public void addPage(String name, Class<? extends TabPageProvider> pageClass) {
        pages.put(name, pageClass);
    }

    /** Forgets the names; the fragments already made stay until removePage or showPage replaces them. */
    public void clearPages() {
        pages.clear();
    }

    public void removePage(Class<? extends TabPageProvider> pageClass) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment != null && fragment.getClass() == pageClass && fragment.getTag() != null
                    && fragment.getTag().startsWith(TAG_PREFIX)) {
                transaction.remove(fragment);
                if (fragment.getTag().equals(TAG_PREFIX + currentName)) {
                    currentName = null;
                }
            }
        }
        for (Iterator<Class<? extends TabPageProvider>> it = pages.values().iterator(); it.hasNext(); ) {
            if (it.next() == pageClass) {
                it.remove();
            }
        }
        transaction.commitNowAllowingStateLoss();
    }

    /**
     * Shows the named page, making its fragment the first time, hides the one shown before, and
     * hands the page its arguments.
     */
    public void showPage(String name, @Nullable Map<String, Object> args) {
        Class<? extends TabPageProvider> pageClass = pages.get(name);
        if (pageClass == null) {
            return;
        }
        Fragment last = currentName == null ? null : findFragment(currentName);
        Fragment fragment = findFragment(name);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment == null || fragment.getClass() != pageClass) {
            if (fragment != null) {
                transaction.remove(fragment);
            }
            try {
                fragment = (Fragment) pageClass.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("can't create page " + pageClass.getName(), e);
            }
            transaction.add(containerId, fragment, TAG_PREFIX + name);
        } else {
            transaction.show(fragment);
        }
        if (last != null && last != fragment) {
            transaction.hide(last);
        }
        transaction.commitNowAllowingStateLoss();
        currentName = name;

        if (last != null && last != fragment) {
            PageCallback lastCallback = callbackOf(last);
            if (lastCallback != null) {
                lastCallback.onShow();
            }
        }
        PageCallback callback = callbackOf(fragment);
        if (callback != null) {
            callback.onNavigate(args);
        }
    }

    /** The shown page gets new arguments without being shown again. */
    public void deliverArguments(String name, Map<String, Object> args) {
        Fragment fragment = findFragment(name);
        PageCallback callback = fragment == null ? null : callbackOf(fragment);
        if (callback != null) {
            callback.onNavigate(args);
        }
    }

    @Nullable
    public CurrentPage getCurrentPage() {
        if (currentName == null) {
            return null;
        }
        Fragment fragment = findFragment(currentName);
        return fragment == null ? null : new CurrentPage(new Page(currentName, fragment));
    }

    @Nullable
    public String getPageName(@Nullable Page page) {
        return page == null ? null : page.name;
    }

    public void saveState(Bundle outState) {
        outState.putString(KEY_CURRENT, currentName);
    }

    public void restoreState(@Nullable Bundle savedState) {
        if (savedState != null) {
            currentName = savedState.getString(KEY_CURRENT);
        }
    }

    @Nullable
    private Fragment findFragment(String name) {
        return fragmentManager.findFragmentByTag(TAG_PREFIX + name);
    }

    @Nullable
    private static PageCallback callbackOf(Fragment fragment) {
        return fragment instanceof PageProvider ? ((PageProvider) fragment).getPageCallback() : null;
    }

    /** A page that can scroll its content back to the top when its tab is picked again. */
    public interface ScrollTarget {
        void scrollToTop();
    }

    public static final class Page {
        private final String name;
        private final Fragment fragment;

        Page(String name, Fragment fragment) {
            this.name = name;
            this.fragment = fragment;
        }

        @Nullable
        public ScrollTarget getScrollTarget() {
            return fragment instanceof ScrollTarget ? (ScrollTarget) fragment : null;
        }
    }

    public static final class CurrentPage {
        private final Page page;

        CurrentPage(Page page) {
            this.page = page;
        }

        public Page getFragment() {
            return page;
        }
    }
}
