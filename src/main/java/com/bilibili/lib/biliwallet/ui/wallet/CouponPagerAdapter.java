/*
 * Supplies the three wallet-record tabs of a pager, creating each page fragment the first time it
 * is requested and caching it by position. Each page class comes from PAGE_CLASSES, and every page
 * gets the same query parameters serialized to JSON under the "queryParam" argument key. The
 * record fragments read that key back in onCreate. Tab titles come from string resources in the
 * same order as PAGE_CLASSES, and getCount follows the title array.
 */
package com.bilibili.lib.biliwallet.ui.wallet;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import app.player.R;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.biliwallet.domain.bean.wallet.QueryWalletRecordParam;

import java.util.ArrayList;
import java.util.List;

public class CouponPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    /**
     * The index in this array is the tab position, so its order must match the titles array built
     * in the constructor.
     */
    static final Class[] PAGE_CLASSES = new Class[]{
            ConsumeRecordFragment.class,//消费记录
            RechargeRecordFragment.class,//充值记录
            CouponRecordFragment.class
    };

    private String[] titles;
    private Context context;
    private List<Fragment> fragments;
    private QueryWalletRecordParam queryParam;

    public CouponPagerAdapter(Context context, FragmentManager fm, QueryWalletRecordParam queryParam) {
        super(fm);
        this.context = context;
        titles = new String[]{
                this.context.getResources().getString(R.string.pay_wallet_record_consume),
                this.context.getResources().getString(R.string.pay_wallet_record_recharge),
                this.context.getResources().getString(R.string.pay_wallet_record_bcoupon),
        };
        fragments = new ArrayList<>();
        this.queryParam = queryParam;
    }

    @Override
    public Fragment getItem(int position) {
        // Pads the cache with nulls so the set call below stays in range; e.g. a first request for
        // position 2 on an empty list adds three null slots.
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            String queryParamStr = JSON.toJSONString(queryParam);
            Bundle args = new Bundle();
            args.putString("queryParam", queryParamStr);

            fragment = Fragment.instantiate(context, PAGE_CLASSES[position].getName(), args);
            fragments.set(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

}
