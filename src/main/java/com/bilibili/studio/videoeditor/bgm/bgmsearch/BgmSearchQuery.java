/*
 * Runs a paged keyword search for background music and keeps the results gathered so far for the
 * list that shows them. startSearch resets paging and fetches page 1; the list calls
 * loadMoreIfNeeded as rows bind, which fetches the next page once the last row is reached. A
 * generation counter drops responses from searches that have been replaced, and each accepted page
 * is appended and handed to the SearchResultListener together with the whole list.
 */
package com.bilibili.studio.videoeditor.bgm.bgmsearch;

import app.player.BgmSearchService;
import app.player.EditUtils;
import app.player.RequestParams;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.studio.videoeditor.bgm.BGMSearchRecommend;
import com.bilibili.studio.videoeditor.bgm.Bgm;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

public class BgmSearchQuery {
    private static final int PAGE_SIZE = 20;

    private String keyword;
    private int page;
    private boolean loading;
    private boolean hasMore;
    /**
     * Incremented by every startSearch; each request captures the current value so late responses
     * for an old keyword are ignored.
     */
    private int generation;

    private SearchResultListener callback;
    /**
     * Results from all pages so far; the same list object is passed to the listener on every
     * update.
     */
    private ArrayList<Bgm> results = new ArrayList<Bgm>();

    public void startSearch(String word, SearchResultListener callback) {
        keyword = word;
        this.callback = callback;
        page = 1;
        hasMore = true;
        loading = false;
        results.clear();
        generation++;
        requestPage(word, callback, page);
    }

    public void loadMoreIfNeeded(int position) {
        // Fires only when the last row, index results.size() - 1, is bound, no request is running
        // and the server has not marked the end.
        if (hasMore && !loading && position == results.size() - 1)
            loadNextPage();
    }

    synchronized private void loadNextPage() {
        BLog.e("BgmSearchQuery", "doLoadMore: " + page);
        loading = true;
        // The page counter is advanced before the request, so it already names the page being
        // fetched.
        requestPage(keyword, callback, ++ page);
    }

    // 搜索接口数据拉取
    private void requestPage(String keyword, SearchResultListener callback, int page) {
       final int gen = generation;
       ServiceFactory.create(BgmSearchService.class)
               .getBGMRecommend(RequestParams.getAccessKey(), keyword, PAGE_SIZE, page)
               .enqueue(new OkRetroGeneralCallback() {
                   @Override
                   public void onSuccess(Object data) {
                       // Example: searching a and then ab bumps generation to 2; a late page for
                       // a, captured with 1, returns here without touching results.
                       if (gen != generation)
                           return;
                       handleResponse((GeneralResponse<BgmSearchResultBean>) data);
                   }

                   @Override
                   public void onError(Throwable t) {
                       if (gen != generation)
                           return;
                       hasMore = false;
                       if (callback != null)
                           callback.onLoadMore(0);
                       loading = false;
                   }

                   public void handleResponse(GeneralResponse<BgmSearchResultBean> response) {
                       // A missing or empty page ends paging and reports onLoadMore(0).
                       if (response == null || response.data == null
                               || EditUtils.isListEmpty(response.data.bgms)) {
                           if (callback != null)
                               callback.onLoadMore(0);
                           hasMore = false;
                           return;
                       }

                       // If any returned id is already in results, the whole page is dropped,
                       // while page stays advanced and hasMore is unchanged.
                       if (containsBgm(response.data.bgms)) {
                           loading = false;
                           return;
                       }
                       results.addAll(response.data.bgms);
                       // A short page is the last one: with PAGE_SIZE 20, a page of 13 items sets
                       // hasMore false and appends a BGMSearchRecommend entry as a final row.
                       if(response.data.bgms.size() < PAGE_SIZE) {
                           hasMore = false;
                           results.add(new BGMSearchRecommend());
                       }
                       if (callback != null)
                           callback.onResultsUpdated(results, page > 1);
                       loading = false;
                   }
               });
    }

    // true 代表已存在
    private boolean containsBgm(List<Bgm> bgms) {
        // Compares by id only; one match between any new item and any held item counts as already
        // present.
        for (Bgm done : bgms) {
            for (Bgm heap : results) {
                if (done.id == heap.id)
                    return true;
            }
        }
        return false;
    }

    public interface SearchResultListener {
        void onResultsUpdated(ArrayList<Bgm> results, boolean hasMore);
        void onLoadMore(int result);
    }
}
