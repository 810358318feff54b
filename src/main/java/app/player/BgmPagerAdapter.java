/*
 * Feeds a ViewPager with the fragment and title of each TabItem in the list it is given at
 * construction, and keeps that list by reference.
 */
package app.player;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.bilibili.studio.videoeditor.bgm.bgmlist.model.BgmTabManager;

import java.util.List;

public class BgmPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    private List<BgmTabManager.TabItem> models;

    public BgmPagerAdapter(FragmentManager fm, List<BgmTabManager.TabItem> models) {
        super(fm);
        this.models = models;
    }

    @Override
    public Fragment getItem(int position) {
        return models.get(position).getFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return models.get(position).getTitle();
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero pages, so getItem and getPageTitle are not asked for
        // any position.
        return EditUtils.isListEmpty(models) ? 0 : models.size();
    }
}
