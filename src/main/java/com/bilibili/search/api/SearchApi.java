/*
 * Static entry points for search network requests: each method creates a SearchService proxy
 * through ServiceFactory, fills in the query arguments, may attach a response parser, and then
 * either enqueues the call with the caller's ApiCallback or returns the call unstarted. Methods
 * that act for a user read the access key from BiliAccount at call time, so they use the account
 * state of that moment. The search-all variants also send player capability values (expected
 * quality, network flags, UHD support as 1 or 0, free-data mode) and pass the body through a
 * SearchResultParser built from the context or from string. No state is kept between calls.
 */
package com.bilibili.search.api;

import android.support.annotation.Nullable;

import app.player.ApiCall;
import app.player.BannerResourceParams;
import app.player.PgcFavoriteParser;
import app.player.PlayerParamsHelper3;
import app.player.NetworkFlags;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.search.api.converge.ConvergePageItem;
import com.bilibili.search.result.bangumi.EpisodesNewItem;
import com.bilibili.search.result.bangumi.SearchPgcFavoriteResult;

import java.util.List;

public class SearchApi {

    /**
     * 搜索热词
     *
     * @param callback 异步回调
     */
    public static void fetchSearchRanks(ApiCallback<SearchRanks> callback) {
        ServiceFactory.create(SearchService.class)
                .getSearchRanks()
                .enqueue(callback);
    }

    /**
     * 获得搜索banners
     */
    public static void fetchBannerResources(ApiCallback<List<SearchBannerResource>> callback) {
        ServiceFactory.create(SearchService.class)
                .getSearchBannerResources(BannerResourceParams.current())
                .enqueue(callback);
    }

    /**
     * 全部结果
     *
     * @param keyword  关键词
     */
    public static void searchAll2(@Nullable String keyword, int page, @Nullable String context,
                                  int pageSize, @Nullable String order, int list_area,
                                  @Nullable String banner_id, ApiCallback<SearchResultAll> callback) {
        // A positive list_area is sent as its decimal string, e.g. 3 becomes "3"; zero or a
        // negative value sends null in its place.
        String duration = (list_area > 0) ? String.valueOf(list_area) : null;
        // A fixed 20 follows the page number, and the caller's pageSize is sent separately; the
        // trailing player values are read fresh on every call.
        ServiceFactory.create(SearchService.class)
                .searchAll(keyword, page, 20, context, pageSize, order, duration, banner_id, 1, 1, 0,
                        PlayerParamsHelper3.getExpectedQuality(BiliContext.getApplication()), NetworkFlags.getDefaultFlags(),
                        NetworkFlags.getNetworkFlags(), PlayerParamsHelper3.isUhdSupported() ? 1 : 0,
                        PlayerParamsHelper3.getFreeDataMode()
                )
                .setParser(new SearchResultParser(context))
                .enqueue(callback);
    }

    /**
     * The same from value is sent as a query argument and also builds the parser, with the same
     * fixed 20 after the page.
     */
    public static void searchRecommend2(String keyword, int page, String from, ApiCallback<SearchResultAll> callback) {
        ServiceFactory.create(SearchService.class).searchRecommend(keyword, page, 20, from)
                .setParser(new SearchResultParser(from)).enqueue(callback);
    }

    /**
     * Returns the configured call without enqueueing it, so the caller decides when to run or
     * cancel it; from fills the slot searchAll2 fills with context, pageSize is 0, and autocorrect
     * fills the slot searchAll2 sets to 0.
     */
    public static ApiCall<GeneralResponse<SearchResultAll>> searchAllCall(@Nullable String keyword, int page, @Nullable String from, @Nullable String duration, int autocorrect) {
        return ServiceFactory.create(SearchService.class)
                .searchAll(keyword, page, 20, from, 0, null, null, duration, 1, 1, autocorrect,
                        PlayerParamsHelper3.getExpectedQuality(BiliContext.getApplication()), NetworkFlags.getDefaultFlags(),
                        NetworkFlags.getNetworkFlags(), PlayerParamsHelper3.isUhdSupported() ? 1 : 0,
                        PlayerParamsHelper3.getFreeDataMode()
                )
                .setParser(new SearchResultParser(from));
    }

    /**
     * The parser is built from type, so SearchTypeParser picks the item class; a type other than
     * the user or column page makes parsing throw whenever items are present.
     */
    public static void searchType2(String keyword, int page, @Nullable String from, int type, @Nullable String order, @Nullable String duration, @Nullable String size, ApiCallback<BiliSearchResultTypeNew> callback) {
        ServiceFactory.create(SearchService.class)
                .searchType(keyword, from, type, page, 20, order, duration, size, 1)
                .setParser(new SearchTypeParser(type))
                .enqueue(callback);
    }

    /**
     * Returns the unstarted call; the caller must enqueue or execute it, and the constant 1 goes
     * with every request.
     */
    public static ApiCall<GeneralResponse<SearchSuggest>> fetchSuggest(String keyword) {
        return ServiceFactory.create(SearchService.class).suggest(keyword, 1);
    }

    /**
     * 直接获取默认的搜索关键词
     *
     * @param callback 回调函数
     */
    public static void fetchDefaultKeywords(String channel, ApiCallback<DefaultKeyword> callback) {
        SearchService searchService = ServiceFactory.create(SearchService.class);
        searchService.getDefaultKeywords(channel).enqueue(callback);
    }

    public static void fetchGuessRecommend(int pn, int ps, ApiCallback<SearchReferral> callback) {
        // The access key is read from the current account on each call, so a login change between
        // calls takes effect on the next request.
        String token = BiliAccount.getInstance(BiliContext.getApplication()).getAccessKey();
        ServiceFactory.create(SearchService.class).guessRecommend(token, pn, ps).enqueue(callback);
    }

    public static void fetchPreRecommendList(ApiCallback<SearchRecommendPreList> callback) {
        ServiceFactory.create(SearchService.class).searchPreRecommendList().enqueue(callback);
    }

    // pgc favorite
    public static void favorite2(String followId, ApiCallback<SearchPgcFavoriteResult> callback) {
        // Favorite and unfavorite share PgcFavoriteParser, so both callbacks receive a
        // SearchPgcFavoriteResult in the same shape.
        String token = BiliAccount.getInstance(BiliContext.getApplication()).getAccessKey();
        ServiceFactory.create(SearchService.class).favorite(token, followId).setParser(new PgcFavoriteParser()).enqueue(callback);
    }

    public static void unfavorite2(String followId, ApiCallback<SearchPgcFavoriteResult> callback) {
        String token = BiliAccount.getInstance(BiliContext.getApplication()).getAccessKey();
        ServiceFactory.create(SearchService.class).unfavorite(token, followId).setParser(new PgcFavoriteParser()).enqueue(callback);
    }

    public static void fetchEpisodes(String mediaId, ApiCallback<List<Episode>> callback) {
        String token = BiliAccount.getInstance(BiliContext.getApplication()).getAccessKey();
        ServiceFactory.create(SearchService.class)
                .searchEpisodes(token, mediaId).enqueue(callback);
    }

    public static void fetchEpisodesNew(String mediaId, int pn, ApiCallback<EpisodesNewItem> callback) {
        String token = BiliAccount.getInstance(BiliContext.getApplication()).getAccessKey();
        // Pages through episodes with a fixed page size of 20; pn is forwarded unchanged as the
        // page number.
        ServiceFactory.create(SearchService.class)
                .searchEpisodesNew(token, mediaId, pn, 20).enqueue(callback);
    }

    /**
     * 获取汇聚页
     */
    public static void fetchConvergePage(int page, String from, String context, int channelType, ApiCallback<ConvergePageItem> callback) {
        String token = BiliAccount.getInstance(BiliContext.getApplication()).getAccessKey();
        ServiceFactory.create(SearchService.class)
                .getConvergePage(token, page, from, context, channelType).enqueue(callback);
    }
}
