/*
 * Declares two GET requests for background-music search: a keyword search and a hot-word fetch,
 * each sending an access key.
 */
package app.player;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.studio.videoeditor.bgm.bgmsearch.BgmSearchHotWordBean;
import com.bilibili.studio.videoeditor.bgm.bgmsearch.BgmSearchResultBean;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://member.videosite.example")
public interface BgmSearchService {
    @GET("/x/app/bgm/search")
    ApiCall<GeneralResponse<BgmSearchResultBean>> getBGMRecommend(@Query("access_key") String accessKey, @Query("kw") String keyword, @Query("ps") int ps, @Query("pn") int pn);

    /**
     * Same path as the tab request in EditorMaterialService, but this reply is read as hot words.
     */
    @GET("/x/app/bgm/pre")
    ApiCall<GeneralResponse<BgmSearchHotWordBean>> getBGMSearchHotWords(@Query("access_key") String accessKey);
}
