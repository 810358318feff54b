/*
 * Fetches one page of favorites through the service built by ServiceFactory, sending the current
 * account's access key together with fixed paging and sort values.
 */
package app.player;

import android.support.annotation.IntRange;

import com.bilibili.base.BiliContext;
import com.bilibili.comic.response.ComicFavorite;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.ServiceFactory;

import java.util.List;

public class FavoriteRepository {

  private FavoriteService service;

  public FavoriteRepository() {
    service = ServiceFactory.createService(FavoriteService.class);
  }

  public ApiCall<GeneralResponse<List<ComicFavorite>>> fetchFavorites(@IntRange(from = 1) int pageNum) {
    // Page size 40, order 2 and group id 0 are fixed; pageNum starts at 1, per its annotation.
    return service.queryFavoriteList(BiliAccount.getInstance(BiliContext.getApplication()).getAccessKey(),40,pageNum,2,0);
  }

}
