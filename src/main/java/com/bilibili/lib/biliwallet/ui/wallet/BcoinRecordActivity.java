package com.bilibili.lib.biliwallet.ui.wallet;

import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import app.R;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.bilipay.ui.base.view.ToolbarActivity;
import com.bilibili.lib.biliwallet.domain.bean.wallet.QueryWalletRecordParam;

/**
 * The wallet's records: payments, recharges and coupons, one tab each, queried with the userInfo
 * that the wallet hands on; tabIndex is the tab shown first.
 */
public class BcoinRecordActivity extends ToolbarActivity {

    @Override
    protected View createContentView(@NonNull ViewGroup parent) {
        View root = getLayoutInflater().inflate(R.layout.bilipay_activity_bcoin_record, parent);
        QueryWalletRecordParam queryParam = JSON.parseObject(getIntent().getStringExtra("userInfo"), QueryWalletRecordParam.class);
        ViewPager pager = (ViewPager) root.findViewById(R.id.pager);
        pager.setAdapter(new CouponPagerAdapter(this, getSupportFragmentManager(),
                queryParam != null ? queryParam : new QueryWalletRecordParam()));
        pager.setCurrentItem(getIntent().getIntExtra("tabIndex", 0));
        ((TabLayout) root.findViewById(R.id.tabs)).setupWithViewPager(pager);
        return root;
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.pay_wallet_record_title);
    }
}
