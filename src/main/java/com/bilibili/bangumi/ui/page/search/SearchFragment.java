package com.bilibili.bangumi.ui.page.search;

import android.support.v4.app.Fragment;

import app.player.SearchResultRoutesUp;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.search.result.pages.BiliMainSearchResultPage;

/**
 * The search results' bangumi and movie tabs (action://search-result/new-bangumi, new-movie): the
 * result page of that type for the query (the route's extras: keyword, bundle_source_type).
 */
public class SearchFragment extends SearchResultRoutesUp.TypedResultFragment {

    public static class NewBangumiSearchResultFragment implements Action<Fragment> {
        @Override
        public Fragment act(RouteRequest2 request) {
            return withArguments(new SearchFragment(), request, BiliMainSearchResultPage.PageTypes.PAGE_BANGUMI);
        }
    }

    public static class NewMovieSearchResultFragment implements Action<Fragment> {
        @Override
        public Fragment act(RouteRequest2 request) {
            return withArguments(new SearchFragment(), request, BiliMainSearchResultPage.PageTypes.PAGE_MOVIE);
        }
    }
}
