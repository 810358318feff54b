/*
 * Defines the home-page data source as Observables: the whole page plus one batch per call for
 * each swappable section. It also inherits the follow, unfollow and follow-state streams from
 * FollowService.
 */
package app.player;

import com.bilibili.music.app.domain.home.bean.HomePage;
import com.bilibili.music.app.domain.member.FollowService;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.song.VideoBean;
import com.bilibili.music.app.domain.updetail.SongDetail;

import java.util.List;

import rx.Observable;

public interface HomeRepository extends FollowService {

    Observable<HomePage> getHomePage();

    /**
     * size is the number of songs per batch; the other sections fix their batch size in the
     * implementation.
     */
    Observable<List<SongDetail>> getRecommSongs(int size);

    Observable<List<MenuListPage.Menu>> getRecommMenus();

    Observable<List<SongDetail>> getCateSongs(int cateType);

    Observable<List<MenuListPage.Menu>> getAlbums();

    Observable<List<VideoBean>> getRecommVideos();

    Observable<List<MenuListPage.Menu>> getMissEvanMenus();
}
