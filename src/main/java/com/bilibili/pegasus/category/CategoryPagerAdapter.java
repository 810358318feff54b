/*
 * Feeds a ViewPager with one fragment page per category. Page 0 is the parent CategoryMeta and
 * pages 1 to n are its children in list order. Each page's id is its tid, so positionOfItemId can
 * find a page again by tid. getItem picks the fragment class from whether the page is the parent
 * and from its tid. It also passes a traffic tag string built by getTrafficTag, using the parent's
 * tid for child pages.
 */
package com.bilibili.pegasus.category;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStateIdReliablePagerAdapter;
import android.support.v4.view.ViewPager;

import app.player.AppResources4;

import com.bilibili.pegasus.router.PegasusRouter;

import tv.danmaku.bili.category.CategoryMeta;

class CategoryPagerAdapter extends FragmentStateIdReliablePagerAdapter {

    private Context context;
    private CategoryMeta meta;
    private ViewPager viewPager;
    /**
     * Set from the parent meta's tid at construction and not changed anywhere in this class.
     */
    int currentTid;

    CategoryPagerAdapter(Context context, FragmentManager fm, @NonNull CategoryMeta meta) {
        super(fm);
        this.meta = meta;
        this.currentTid = meta.mTid;
        this.context = context;
    }

    @Override
    protected int getItemId(int position) {
        // Ids are tids rather than positions, so a page keeps its id while it exists in the child
        // list.
        return getMetaAt(position).mTid;
    }

    @Override
    protected Fragment getItem(int position) {
        CategoryMeta view = getMetaAt(position);
        Fragment fragment;
        // Identity comparison: only the parent object itself takes this branch, normally at
        // position 0.
        if (view == meta) {
            if (view.mTid == 23) {
                fragment = PegasusRouter.getMovieHomeFragment(view);
            } else if (view.mTid == 13) {
                fragment = PegasusRouter.getBangumiHomeFragment();
            } else if (view.mTid == 167) {
                fragment = PegasusRouter.getDomesticHomeFragment();
            }else {
                // A parent page whose tid has no dedicated home fragment gets the region feed,
                // tagged with its own tid.
                fragment = CategoryRegionFragment.newInstance(view, getTrafficTag(view.mTid));
            }
        } else {
            // Child pages with tid 33 or 153 get the tag fragment and every other child gets the
            // video list. Both get a tag from the parent's tid, so for parent tid 1 and child tid
            // 33 the tag is "traffic.animation.0.0".
            if (view.mTid == 33
                    || view.mTid == 153) {
                fragment = RegionTagFragment.newInstance(view, getTrafficTag(meta.mTid));
            } else {
                fragment = RegionVideoListFragment.newInstance(view, getTrafficTag(meta.mTid));
            }
        }

        return fragment;
    }

    @Nullable
    private String getTrafficTag(int tid) {

        String tag;
        // Eleven tids map to fixed names. Any other tid goes through defaultTrafficTag, so tid 200
        // gives "traffic.category-200.0.0".
        switch (tid) {
            case 1:
                tag = "traffic.animation.0.0";
                break;
            case 3:
                tag = "traffic.music.0.0";
                break;
            case 4:
                tag = "traffic.game.0.0";
                break;
            case 5:
                tag = "traffic.entertainment.0.0";
                break;
            case 36:
                tag = "traffic.science.0.0";
                break;
            case 119:
                tag = "traffic.ghost.0.0";
                break;
            case 129:
                tag = "traffic.dance.0.0";
                break;
            case 155:
                tag = "traffic.fashion.0.0";
                break;
            case 160:
                tag = "traffic.life.0.0";
                break;
            case 165:
                tag = "traffic.ad.0.0";
                break;
            case 181:
                tag = "traffic.filmtv.0.0";
                break;
            default:
                tag = defaultTrafficTag(tid);
                break;
        }
        return tag;
    }

    private String defaultTrafficTag(int tid) {
        return "traffic.category-" + tid + ".0.0";
    }

    private CategoryMeta getMetaAt(int position) {
        // getCount reports the children's count + 1, so position - 1 is always a child.
        return position == 0 ? meta : (CategoryMeta) meta.getChildren().get(position - 1);
    }

    @Override
    protected int positionOfItemId(int tid) {
        // Linear scan over all pages. If two pages share a tid, the lowest position wins.
        for (int i = 0; i < getCount(); i++) {
            if (getMetaAt(i).mTid == tid) {
                return i;
            }
        }
        // -2 is the value of PagerAdapter.POSITION_NONE, used when no page has the tid.
        return -2;
    }

    /**
     * Same lookup, including the -2 result for an unknown tid.
     */
    public int getPositionOfTid(int tid) {
        return positionOfItemId(tid);
    }

    @Override
    public int getCount() {
        // A null meta gives 0 pages. Null children still give 1 page for the parent. Otherwise the
        // result is children plus one: 4 children means 5 pages.
        return meta == null ? 0 : (meta.getChildren() == null ? 0 : meta.getChildren().size()) + 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CategoryMeta current = getMetaAt(position);
        // The parent page shows the home string and each child shows its own type name.
        return current == meta ? context.getString(AppResources4.StringIds.main_page_home) : current.mTypeName;
    }

    public void clearMeta() {
        // Once cleared, getCount returns 0.
        meta = null;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (meta != null) {
            clearMeta();
        }
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
    }

}
