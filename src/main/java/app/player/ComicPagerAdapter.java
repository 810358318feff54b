/*
 * Pager adapter with exactly two fixed pages: a mobile web fragment at position 0 and a classify
 * fragment at position 1. Both are created up front and receive the constructor's bundle, which
 * may be null, as their arguments.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bilibili.comic.ComicClassifyFragment;
import com.bilibili.comic.ComicMobileWebFragment;

import java.util.ArrayList;

public class ComicPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> mItems = new ArrayList<>();

    /**
     * Must have at least two entries, since getPageTitle indexes it by page position.
     */
    private String[] mTitles;

    public ComicPagerAdapter(FragmentManager fm, @Nullable Bundle bundle,String[] titles) {
        super(fm);
        mTitles = titles;
        mItems.add(attachArguments(new ComicMobileWebFragment(), bundle));
        mItems.add(attachArguments(new ComicClassifyFragment(), bundle));
    }

    private Fragment attachArguments(Fragment fragment, @Nullable Bundle bundle) {
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        return mItems.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    @Override
    public int getCount() {
        // Fixed at 2, matching the two fragments added in the constructor.
        return 2;
    }

}
