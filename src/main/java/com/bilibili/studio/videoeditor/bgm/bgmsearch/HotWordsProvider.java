/*
 * Fetches the search hot words as soon as it is constructed and holds them for HotWordAdapter,
 * while its base class turns each word into a chip width. A successful non-empty response replaces
 * the list with at most ten words sorted by ascending rank. An error or empty response leaves the
 * current list as it is, so the list stays empty if the first request fails.
 */
package com.bilibili.studio.videoeditor.bgm.bgmsearch;

import android.content.Context;

import app.player.BgmSearchService;
import app.player.EditUtils;
import app.player.RequestParams;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.studio.videoeditor.EditorResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.danmaku.android.log.BLog;

/*
    热词数据提供
 */
public class HotWordsProvider extends WordWidthMeasurer {
    private List<HotWordItem> hotWords;

    public HotWordsProvider(Context context) {
        super(context);
        // Adds fixed padding to every measured text width; the base class alone leaves baseWidth
        // at 0.
        baseWidth = getDimensionPixel(context, EditorResources.dimen.edit_bgm_search_hot_word_item_width_base);
        hotWords = new ArrayList<>();
        requestHotWords();
    }

    public int getCount() {
        return EditUtils.isListEmpty(hotWords) ? 0 : hotWords.size();
    }

    /**
     * No bounds check here: position must be below getCount().
     */
    public HotWordItem getHotWord(int position) {
        return  hotWords.get(position);
    }

    public int measureHotWord(int position) {
        return measureCells(hotWords.get(position).getName());
    }

    // 搜索热词数据拉取
    private void requestHotWords() {
        BgmSearchService searchService = ServiceFactory.create(BgmSearchService.class);
        searchService.getBGMSearchHotWords(RequestParams.getAccessKey())
                .enqueue(new OkRetroGeneralCallback() {

                    @Override
                    public void onSuccess(Object data) {
                        handleResponse((GeneralResponse<BgmSearchHotWordBean>) data);
                    }

                    @Override
                    public void onError(Throwable t) {
                        BLog.e("HotWordsProvider", "request search hot words error: " + t.getMessage());
                    }

                    // 取前10个热词并排序
                    public void handleResponse(GeneralResponse<BgmSearchHotWordBean> response) {
                        if (response == null || response.data == null
                                || EditUtils.isListEmpty(response.data.hotWordList)) {
                            return;
                        }
                        hotWords.clear();
                        int count = 0;
                        for (BgmSearchHotWordBean.HotWord word : response.data.hotWordList) {
                            // count is tested before it is incremented, so iterations with count 0
                            // to 9 add a word and the eleventh ends the loop: ten words at most.
                            if (count ++ >= 10)
                                break;
                            hotWords.add(new HotWordItem(word));
                        }
                        // Sorting happens after truncation, so the ten kept are the first ten
                        // received, not the ten lowest ranks.
                        Collections.sort(hotWords);
                    }
                });
    }
}
