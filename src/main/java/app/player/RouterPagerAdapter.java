/*
 * Adapts MultiPageFragment.PageItem entries to ItemPagerAdapter by wrapping each one in a
 * RouterPageEntry that resolves and caches the page fragment. Each entry derives its id from url
 * and title and its fragment tag from the pager view id. After a restore the entry therefore finds
 * the fragment the FragmentManager already holds.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * 将{@link MultiPageFragment.PageItem}封装为页面条目, 按路由创建{@link PageFragment}
 *
 */
public class RouterPagerAdapter extends ItemPagerAdapter {
    static class RouterPageEntry implements PageEntry {
        private MultiPageFragment.PageItem pageItem;
        private FragmentManager fragmentManager;
        @Nullable
        private FragmentHolder cachedHolder;

        public RouterPageEntry(FragmentManager fragmentManager, MultiPageFragment.PageItem pageItem) {
            this.fragmentManager = fragmentManager;
            this.pageItem = pageItem;
        }

        @Override
        public CharSequence getTitle(Context context) {
            return pageItem.title;
        }

        @Override
        public int getId() {
            return computeId();
        }

        /**
         * Resolves the page once and then returns the cached holder. It tries, in order, a
         * fragment the FragmentManager restored under this entry's tag, then the fragment stored
         * on the PageItem, and only then a new instance of the route's page class with the route's
         * arguments.
         */
        @Override
        public FragmentProvider getProvider() {
            // cache fragment
            if (cachedHolder != null) {
                return cachedHolder;
            } else {
                Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag(this));
                // 恢复时
                if (fragment != null) {
                    BLog.dfmt("homepage.pageaAapter", "restore from FragmentManager (%s)", pageItem.title);
                } else {
                    fragment = (Fragment) pageItem.fragment;
                }
                if (fragment == null) {
                    PageFragment router = createFragmentInstance(pageItem.route.getPageClass());
                    BLog.dfmt("homepage.pageaAapter", "new instance of FragmentPage (%s)", pageItem.title);
                    if (router instanceof Fragment) {
                        fragment = (Fragment) router;
                    } else {
                        // A page class that implements PageFragment but is not a Fragment cannot
                        // be paged and fails here.
                        throw new IllegalArgumentException(String.format("The router url(%s) must be a fragment", pageItem.url));
                    }
                    final Bundle arguments = pageItem.route.getArguments();
                    if (arguments != null) {
                        fragment.setArguments(arguments);
                    }
                }
                // The resolved fragment is written back to the item so that a later entry built
                // for the same PageItem reuses it.
                if (pageItem.fragment == null) {
                    pageItem.fragment = (PageFragment) fragment;
                }
                cachedHolder = new FragmentHolder(fragment);
                return cachedHolder;
            }
        }

        private int computeId() {
            // Two items whose url plus title strings are equal share an id and therefore the same
            // fragment tag; a null url or title is concatenated as the text null.
            return (pageItem.url + pageItem.title).hashCode();
        }
    }

    static class FragmentHolder implements FragmentProvider {
        private Fragment fragment;

        public FragmentHolder(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public Fragment createFragment() {
            return  fragment;
        }
    }

    private FragmentManager fragmentManager;

    public RouterPagerAdapter(Context context, FragmentManager fm) {
        super(context, fm);
        this.fragmentManager = fm;
    }

    public void addAllItems(List<MultiPageFragment.PageItem> items) {
        for (MultiPageFragment.PageItem item : items) {
            addItem(new RouterPageEntry(fragmentManager, item));
        }
    }

    public void addPage(MultiPageFragment.PageItem item) {
        addItem(new RouterPageEntry(fragmentManager, item));
    }

    public static PageFragment createFragmentInstance(Class<? extends PageFragment> clazz) {
        try {
            // Needs an accessible no-argument constructor; any reflection failure becomes a
            // RuntimeException.
            return clazz.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Can not create Fragment instance.");
        }
    }

    private static String fragmentTag(PageEntry item) {
        // Uses the pager's view id, matching the tag FragmentPagerAdapter assigns inside the
        // ViewPager that MultiPageFragment finds under R.id.pager.
        return ItemPagerAdapter.makeFragmentTag(R.id.pager, item);
    }
}
