/*
 * Declares HTTP endpoints with retrofit2 annotations for a category service: one loads a category
 * header by type, one loads the full category data for a user, and one loads a page of songs
 * filtered by two category ids. Each call yields an ApiCall whose body is a GeneralResponse around
 * a domain payload.
 */
package app.player;

import com.bilibili.music.app.domain.category.CategoryList;
import com.bilibili.music.app.domain.category.CategoryResponse;
import com.bilibili.music.app.domain.category.sub.CategorySubResp;
import com.bilibili.okretro.GeneralResponse;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Every relative path below resolves against this base address.
 */
@BaseUrl("https://api.bilibili.com/")
public interface CategoryApi {

    /**
     * The type argument fills the {cate_type} path segment, so the category id is carried in the
     * URL itself, not as a query parameter.
     */
    @GET("audio/music-service-c/categroies/{cate_type}")
    ApiCall<GeneralResponse<CategoryList>> loadCategoryDetailHeader(
            @Path("cate_type") long type);

    @GET("audio/music-service-c/categroies/all")
    ApiCall<GeneralResponse<CategoryResponse>> downLoadCategoryData(
            @Query("mid") long mid,
            @Query("access_key") String accessKey);

    /**
     * pageNum is sent under the query name pageIndex; no defaults are applied here, so callers
     * must supply the sort and paging values.
     */
    @GET("audio/music-service-c/songs/getcatesongslist")
    ApiCall<GeneralResponse<CategorySubResp>> loadCategoryDetailListData(
            @Query("mid") long mid,
            @Query("access_key") String accessKey,
            @Query("cate1id") int cate1id,
            @Query("cate2id") int cate2id,
            @Query("sortBy") int sortBy,
            @Query("pageIndex") int pageNum,
            @Query("pageSize") int pageSize);
}
