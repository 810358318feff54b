/*
 * Chooses the fragment the mall fragment loader shows by writing its class name into the launching
 * intent's "_fragment" extra before the base onCreate runs. Only a stored
 * "mall_search_version_name" of exactly "1" selects SearchFragmentV2; any other value, or none,
 * selects SearchTabFragment.
 */
package com.mall.ui.searchv2;

import android.content.Intent;
import android.os.Bundle;

import com.bilibili.base.BiliPreferences;
import com.mall.base.context.MallFragmentLoaderActivity;
import com.mall.base.context.MallContext;

public class SearchFragmentLoadActivity extends MallFragmentLoaderActivity {

    BiliPreferences prefs;

    public SearchFragmentLoadActivity() {
        prefs = BiliPreferences.getInstance(MallContext.getInstance().getApplication());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if("1".equals(prefs.getString("mall_search_version_name", "0"))) {
            intent.putExtra("_fragment", "com.mall.ui.searchv2.SearchFragmentV2");
        } else {
            intent.putExtra("_fragment", "com.mall.ui.search.SearchTabFragment");
        }
        setIntent(intent);
        super.onCreate(savedInstanceState);
    }
}
