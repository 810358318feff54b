/*
 * Router action that answers every request with a page route for the music home fragment; the
 * request itself is never read.
 */
package com.bilibili.music.app.base.router;

import app.player.PageRoute;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.music.app.ui.home.MusicHomeFragment;

public class MusicHomeAction implements Action {

    @Override
    public Object act(RouteRequest2 request) {
        return buildHomeFragment(request);
    }

    public PageRoute buildHomeFragment(RouteRequest2 request) {
        return new PageRoute.PageRouteBuilder().setPageClass(MusicHomeFragment.class).build();
    }
}
