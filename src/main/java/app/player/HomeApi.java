/*
 * Declares the home-page GET endpoints. The first-generation page has swap refresh endpoints that
 * each return a small batch of songs, menus or videos per call. The second-generation page is
 * fetched per tab, refreshed per module, or loaded as a list of components. Swap endpoints take a
 * page counter in the time query parameter and a batch size.
 */
package app.player;

import com.bilibili.music.app.domain.home.bean.HomePage;
import com.bilibili.music.app.domain.home.bean.HomePageComponent;
import com.bilibili.music.app.domain.home.v2.HomePageV2;
import com.bilibili.music.app.domain.menus.MenuListPage;
import com.bilibili.music.app.domain.song.VideoBean;
import com.bilibili.music.app.domain.updetail.SongDetail;
import com.bilibili.okretro.GeneralResponse;

import java.util.List;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

@BaseUrl("https://api.example/")
public interface HomeApi {
    /*
    general home page
     */
    @GET("audio/music-service-c/firstpage")
    ApiCall<GeneralResponse<HomePage>> getHomePage(@Query("access_key") String accessKey);

    /**
     * The page argument is sent as the time query parameter; HomeRepositoryImpl passes a
     * per-section counter here that starts at 1.
     */
    @GET("audio/music-service-c/firstpage/shark-pgc-menus")
    ApiCall<GeneralResponse<List<MenuListPage.Menu>>> fetchSwapAlbums(@Query("time") int page, @Query("size") int size);

    /**
     * cateType selects the category; the repository keeps a separate page counter for each
     * cateType and asks for three songs per batch.
     */
    @GET("audio/music-service-c/firstpage/sharkSongs")
    ApiCall<GeneralResponse<List<SongDetail>>> fetchSwapCateSong(@Query("cateType") int cateType, @Query("time") int page, @Query("size") int size);

    @GET("audio/music-service-c/firstpage/shark-missevan")
    ApiCall<GeneralResponse<List<MenuListPage.Menu>>> fetchSwapMissEvanMenu(@Query("time") int page, @Query("size") int size);

    @GET("audio/music-service-c/firstpage/sharkHitSongs")
    ApiCall<GeneralResponse<List<SongDetail>>> fetchSwapRecommSong(@Query("time") int page, @Query("size") int size);

    @GET("audio/music-service-c/firstpage/sharkSongsVideo")
    ApiCall<GeneralResponse<List<VideoBean>>> fetchSwapRecommVideo(@Query("time") int page, @Query("size") int size);

    @GET("audio/music-service-c/firstpage/sharkMenus")
    ApiCall<GeneralResponse<List<MenuListPage.Menu>>> fetchSwapRecommMenu(@Query("time") int page, @Query("size") int size);


    /*
    home page v2
     */
    @GET("audio/music-service-c/firstpage/{tabId}")
    ApiCall<GeneralResponse<HomePageV2>> getHomeTabPage(@Path("tabId") int tabId, @Query("access_key") String accessKey);

    /**
     * Refreshes one module of a tab page; time carries the module's own page counter, which
     * HomeRepositoryImpl keeps.
     */
    @GET("audio/music-service-c/firstpage/shark/{moduleId}")
    ApiCall<GeneralResponse<HomePageV2.Module>> sharkModule(@Path("moduleId") int moduleId, @Query("time") int time, @Query("access_key") String accessKey);

    @GET("audio/music-service-c/V2/firstpage")
    ApiCall<GeneralResponse<List<HomePageComponent>>> getHomePageV2();


}
