package com.bilibili.norraria.videoliveplayer.ui.live.center;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import app.player.TabPagerAdapter;
import com.bilibili.bililive.videoliveplayer.ui.live.center.PayRecordFragment;
import com.bilibili.lib.ui.BaseToolbarActivity;
import tv.danmaku.bili.R;
import tv.danmaku.bili.widget.PagerSlidingTabStrip;

/**
 * Payment records (.../operation/payment-detail): a PayRecordFragment for gold seeds and one for
 * silver seeds, as two tabs.
 */
public class LivePayRecordActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_live_home_activity_pay_record);
        initToolbar();
        showBackButton();
        TabPagerAdapter adapter = new TabPagerAdapter(this, getSupportFragmentManager());
        adapter.addTab(new CurrencyTab(R.string.gold_seed));
        adapter.addTab(new CurrencyTab(R.string.silver_seed));
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(adapter);
        ((PagerSlidingTabStrip) findViewById(R.id.tabs)).setViewPager(pager);
    }

    /** A currency's tab: its name, and a record list of that currency (the name's id is its code). */
    private static class CurrencyTab implements TabPagerAdapter.Tab {
        private final int nameId;

        CurrencyTab(int nameId) {
            this.nameId = nameId;
        }

        @Override
        public long getTabId() {
            return nameId;
        }

        @Override
        public CharSequence getTitle(Context context) {
            return context.getString(nameId);
        }

        @Override
        public TabPagerAdapter.FragmentFactory getFragmentFactory() {
            return () -> {
                PayRecordFragment fragment = PayRecordFragment.newInstance();
                fragment.setType(nameId);
                return fragment;
            };
        }
    }
}
