package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bilibili.api.BiliConfig;
import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.lib.router.Router;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.ui.favorite.FavoriteBoxActivity;

/**
 * The painting module's album pages: the space page's album tab (the fragment that
 * action://pictureshow/picalbum-fragment/ gives for a user loads that user's albums from the API
 * once shown and lists each one's title, text and counts), the favourites' pictures tab, the
 * picture area's home and the creative center.
 */
@RunWith(RobolectricTestRunner.class)
public class PaintingRoutesTest {

    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @After
    public void resetApp() {
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
    }

    @Test
    public void theAlbumTabListsTheUsersAlbums() throws Exception {
        api.answer("link_draw/v1/Doc/photo_list_ones.json", "{\"code\":0,\"data\":{\"has_more\":0,\"next_offset\":0,\"items\":["
                + "{\"doc_id\":31,\"title\":\"Sea at dawn\",\"description\":\"first light\",\"view\":12,\"comment\":3,"
                + "\"upload_time_text\":\"yesterday\",\"pictures\":[{\"img_src\":\"http://i0.example/a.jpg\",\"img_width\":400,\"img_height\":300}]}]}}");
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Fragment fragment = Router.getGlobal().withExtra("mid", 7L).call("action://pictureshow/picalbum-fragment/");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // the space page's pager shows the tab
        fragment.setUserVisibleHint(true);
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler);
        BangumiTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        BangumiTestSupport.layout(list);
        List<String> shown = AppStart.texts(list, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Sea at dawn", "first light", "12", "3", "yesterday")));
    }

    @Test
    public void theFavouritesPicturesTabShowsTheFavouriteAlbums() throws Exception {
        api.answer("x/v2/favorite/albums.json", "{\"code\":0,\"data\":{\"page\":1,\"totalpage\":1,\"items\":["
                + "{\"id\":5,\"pictures_count\":3,\"pictures\":[{\"img_src\":\"http://i0.example/a.jpg\"},"
                + "{\"img_src\":\"http://i0.example/b.jpg\"},{\"img_src\":\"http://i0.example/c.jpg\"}]}]}}");
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        // the favourites are the account's: signed in
        BiliAccount.get(app).saveToken(7, System.currentTimeMillis() / 1000 + 3600, "token", "refresh", 3600);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open("bilibili://main/favorite?tab=picture");
        Intent intent = shadowOf(host).getNextStartedActivity();
        FavoriteBoxActivity favorites = Robolectric.buildActivity(FavoriteBoxActivity.class, intent).setup().get();

        ViewPager pager = favorites.findViewById(tv.danmaku.bili.R.id.favorite_pager);
        assertEquals("Pictures", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
        Fragment page = favorites.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PictureAlbumCollectionFragment).findFirst().get();
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recycler);
        BangumiTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        BangumiTestSupport.layout(list);
        assertTrue(AppStart.texts(list, new ArrayList<>()).contains("3P"));
    }

    @Test
    public void thePictureAreaHomeShowsTheDrawingsRankList() throws Exception {
        api.answer("link_draw/v2/Doc/ranklist.json", "{\"code\":0,\"data\":{\"total_count\":1,\"items\":["
                + "{\"user\":{\"uid\":9,\"name\":\"Painter\"},\"item\":{\"doc_id\":41,\"title\":\"Night city\","
                + "\"pictures\":[{\"img_src\":\"http://i0.example/n.jpg\",\"img_width\":300,\"img_height\":400}]}}]}}");
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open("bilibili://albumarea/");
        Intent intent = shadowOf(host).getNextStartedActivity();
        FragmentActivity home = (FragmentActivity) Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();

        ViewPager pager = home.findViewById(tv.danmaku.bili.R.id.pager);
        assertEquals("Drawings", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
        Fragment page = ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.list);
        BangumiTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 1);
        BangumiTestSupport.layout(list);
        List<String> shown = AppStart.texts(list, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Night city", "Painter")));
        // once loaded, the loading circle no longer covers the list
        View loading = page.getView().findViewById(R.id.loading);
        assertTrue(loading.findViewById(common.R.id.progress_bar).getVisibility() != View.VISIBLE);
    }

    @Test
    public void theCreativeCenterListsTheUsersPosts() throws Exception {
        api.answer("link_draw/v1/doc/mydocs.json", "{\"code\":0,\"data\":{\"offset\":0,\"next_offset\":\"\",\"items\":["
                + "{\"doc_id\":51,\"title\":\"Harbour sketch\",\"upload_time_text\":\"today\",\"view_count\":5,\"like_count\":2,"
                + "\"pictures\":[{\"img_src\":\"http://i0.example/h.jpg\"}]}]}}");
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getGlobal().withContext(host).open("bilibili://pictureshow/creative_center");
        Intent intent = shadowOf(host).getNextStartedActivity();
        FragmentActivity center = (FragmentActivity) Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();

        RecyclerView list = (RecyclerView) center.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler);
        BangumiTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        BangumiTestSupport.layout(list);
        List<String> shown = AppStart.texts(list, new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Harbour sketch", "today", "5 views · 2 likes")));
    }
}
