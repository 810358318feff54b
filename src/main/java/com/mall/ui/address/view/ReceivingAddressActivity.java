package com.mall.ui.address.view;

import android.os.Bundle;

import com.mall.base.context.MallFragmentLoaderActivity;

/**
 * The receiving-address screen: the address list, unless the link names another page.
 */
public class ReceivingAddressActivity extends MallFragmentLoaderActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!getIntent().hasExtra("_fragment")) {
            getIntent().putExtra("_fragment", "com.mall.ui.address.view.list.AddressListFragment");
        }
        super.onCreate(savedInstanceState);
    }
}
