/*
 * Declares search endpoints. Three of them use the same search path and differ only in the item
 * type they parse (music, menus or users), and the user search adds a mid parameter. Two more
 * endpoints take no parameters and return hot menus and hot search words.
 */
package app.player;

import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.search.SearchResult;
import com.bilibili.okretro.GeneralResponse;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://api.example/")
public interface SearchApi {
    /**
     * All three searches share this path; the search_type string picks the kind of result, while
     * the declared return type decides how the body is parsed.
     */
    @GET("audio/music-service-c/s")
    ApiCall<GeneralResponse<SearchResult<SearchResult.MusicItem>>> searchMusic(@Query("keyword") String keyword,
                                                                               @Query("search_type") String type,
                                                                               @Query("page") int page,
                                                                               @Query("pagesize") int size);

    @GET("audio/music-service-c/s")
    ApiCall<GeneralResponse<SearchResult<SearchResult.MenuItem>>> searchMenu(@Query("keyword") String keyword,
                                                                             @Query("search_type") String type,
                                                                             @Query("page") int page,
                                                                             @Query("pagesize") int size);

    /**
     * User search also sends the caller's mid, which the other two searches leave out.
     */
    @GET("audio/music-service-c/s")
    ApiCall<GeneralResponse<SearchResult<SearchResult.UserItem>>> searchUser(@Query("keyword") String keyword,
                                                                             @Query("search_type") String type,
                                                                             @Query("page") int page,
                                                                             @Query("pagesize") int size,
                                                                             @Query("mid") long mid);

    @GET("audio/music-service-c/s/hit-menus")
    ApiCall<GeneralResponse<List<MenuListPage.Menu>>> hotRanking();

    @GET("audio/music-service-c/s/hit-words")
    ApiCall<GeneralResponse<List<String>>> hotSearchWords();


}
