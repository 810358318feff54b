/*
 * Builds one ImaxImageFragment for each non-null config up front and serves pages from that list.
 * The page count is therefore the number of non-null configs, and page n is the n-th non-null
 * config.
 */
package com.bilibili.ad.adview.imax.impl.imagefull;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bilibili.ad.adview.imax.model.ConfigBean;

import java.util.ArrayList;
import java.util.List;

public class ImaxPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<>() ;

    public ImaxPagerAdapter(FragmentManager fm, List<ConfigBean> beans,String adCb) {
        super(fm);
        for (int i = 0 ; i < beans.size() ; i++) {
            ConfigBean bean = beans.get(i);
            if(bean != null) {
                // Each fragment gets its list index rather than its page index, so only the first
                // list entry counts as index 0.
                fragments.add(ImaxImageFragment.newInstance(i , bean, adCb)) ;
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size() ;
    }
}
