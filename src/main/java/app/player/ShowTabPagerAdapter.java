/*
 * Pager adapter that creates one web fragment for each entry of the list given to setTitles. The
 * page count is that list's size, or 0 before the list is set.
 */
package app.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mall.base.context.MallContext;
import com.mall.ui.base.MallBaseFragment;
import com.mall.ui.show.ShowToolBarWebFragment;
import com.mall.ui.show.ShowToolBarWebFragmentV2;

import java.util.List;

public class ShowTabPagerAdapter<T extends MallBaseFragment> extends FragmentPagerAdapter {

    private List<String> titles;


    public ShowTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment;
        // The X5 flag chooses between two web fragment classes, and both receive the same
        // arguments.
        if (MallContext.getInstance().isX5Enabled()){
             fragment = new ShowToolBarWebFragmentV2();
        }else {
            fragment = new ShowToolBarWebFragment();
        }

        Bundle bd = new Bundle();
        // The string at position i of the list from setTitles is passed as the fragment's url
        // argument, so that list must hold page URLs.
        bd.putString("url",titles.get(i));
        fragment.setArguments(bd);
        return fragment;
    }

    @Override
    public int getCount() {
        return titles != null ? titles.size() : 0;
    }
}
