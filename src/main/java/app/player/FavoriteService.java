/*
 * Retrofit declaration of a single form-encoded POST that lists favorites; each argument is sent
 * as the form field named in its Field annotation, and the result comes back as an ApiCall
 * wrapping a list of favorites.
 */
package app.player;

import com.bilibili.comic.response.ComicFavorite;
import com.bilibili.okretro.GeneralResponse;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

@BaseUrl("https://manga.example")
public interface FavoriteService {
  @FormUrlEncoded
  @POST("/twirp/bookshelf.v1.Bookshelf/ListFavorite")
  ApiCall<GeneralResponse<List<ComicFavorite>>> queryFavoriteList(
      @Field("access_key") String accessKey,
      @Field("page_size") int pageSize,
      @Field("page_num") int pageNum,
      @Field("order") int order,//排序方式
      @Field(value = "group_id") int groupId);
}
