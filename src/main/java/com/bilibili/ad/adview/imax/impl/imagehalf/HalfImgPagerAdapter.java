/*
 * Builds one HalfImgFragment for each non-null config up front and serves them to the pager by
 * position. Each fragment keeps its list index, not its page number, so the two differ once a null
 * is skipped: configs [A, null, B] give two pages whose fragments hold indexes 0 and 2.
 */
package com.bilibili.ad.adview.imax.impl.imagehalf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bilibili.ad.adview.imax.model.ConfigBean;

import java.util.ArrayList;
import java.util.List;

public class HalfImgPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();

    public HalfImgPagerAdapter(FragmentManager fm, List<ConfigBean> configBeans, String adCB) {
        super(fm);
        for (int i = 0; i < configBeans.size(); i++) {
            ConfigBean configBean = configBeans.get(i);
            if (configBean != null) {
                fragments.add(HalfImgFragment.newInstance(i, configBean, adCB));
            }
        }
    }


    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
