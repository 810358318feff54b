/*
 * Route action that creates a new ShopHomeFragment with the request's extras as arguments, marking
 * them with a "from" value that the fragment's onCreate copies into the activity intent; a null
 * request gives null.
 */
package com.mall.ui.shop.home;

import android.os.Bundle;

import app.player.ItemPagerAdapter2;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

/**
 * 店铺首页的路由入口
 */

public class ShopHomeRouter implements Action {
    @Override public Object act(RouteRequest2 request) {
        return createFragment(request);
    }

    public ItemPagerAdapter2.FragmentFactory createFragment(RouteRequest2 request) {
        ShopHomeFragment fragment = null;
        if (request != null) {
            Bundle extras = request.extras;
            if (extras != null) {
                extras.putString("from", "personal_shophome");
            }
            fragment = new ShopHomeFragment();
            fragment.setArguments(extras);
        }
        return fragment;
    }
}
