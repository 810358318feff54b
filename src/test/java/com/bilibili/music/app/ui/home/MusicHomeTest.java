package com.bilibili.music.app.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.player.HttpClientHolder;
import app.player.MusicRouter;
import app.player.PageRoute;
import app.player.RecommendUpViewHolder;
import app.player.RemoteConfig;
import apiserver.ApiServer;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.lib.router.Router;
import com.bilibili.music.app.base.download.RxAudioDownloadManager;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.context.MusicFragmentLoaderActivity;
import com.bilibili.music.app.context.MusicSwipeRefreshFragment;
import com.bilibili.music.app.domain.mine.UserInfo;
import com.bilibili.music.app.domain.song.SongRepositoryImpl;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;
import tv.danmaku.bili.widget.PagerSlidingTabStrip;

/** The music home (action://music/home/v2, a page route that the main screen hosts as a tab), its menus link and the MissEvan menus link. */
@RunWith(RobolectricTestRunner.class)
public class MusicHomeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        File dir = new File(folder.getRoot(), "audio/music-service-c");
        dir.mkdirs();
        Files.write(new File(dir, "firstpage.json").toPath(), ("{\"code\":0,\"data\":{\"hitSongs\":["
                + "{\"id\":1,\"title\":\"Hit one\",\"author\":\"Singer one\"},"
                + "{\"id\":2,\"title\":\"Hit two\",\"author\":\"Singer two\"}]}}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, folder.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
    }

    @After
    public void reset() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        server.stop();
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(MusicContext.class, "instance", null);
        ReflectionHelpers.setStaticField(RxAudioDownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SongRepositoryImpl.class, "instance", null);
    }

    @Test
    public void theHomeShowsTheRecommendedSongs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        PageRoute route = (PageRoute) Router.getGlobal().with(app).open("action://music/home/v2");
        Fragment home = (Fragment) route.getPageClass().newInstance();

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        AppCompatActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        RecyclerView list = (RecyclerView) home.getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < 300 && list.getAdapter().getItemCount() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        TextView singer = null;
        for (int i = 0; i < list.getChildCount() && singer == null; i++) {
            singer = (TextView) list.getChildAt(i).findViewById(R.id.tv_edit_upper_2);
        }
        assertEquals("Singer two", singer.getText().toString());
    }

    @Test
    public void aFollowChangeReachesTheUpRowOfItsItemWhenAnotherRowWasBuiltLater() {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Fresco.initialize(app);
        LayoutInflater inflater = LayoutInflater.from(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        UserInfo up = new UserInfo();
        up.mid = 5;
        RecommendUpViewHolder.RecommendUpItem item = new RecommendUpViewHolder.RecommendUpItem(Arrays.asList(up, up, up), null);
        RecommendUpViewHolder row = new RecommendUpViewHolder(inflater.inflate(RecommendUpViewHolder.layoutRes, null));
        row.bindItem(item);
        new RecommendUpViewHolder(inflater.inflate(RecommendUpViewHolder.layoutRes, null));

        item.setFollowState(0, true);
        TextView follow = (TextView) row.itemView.findViewById(R.id.up_card_1).findViewById(R.id.tv_follow);
        assertEquals(app.getString(R.string.music_has_followed), follow.getText().toString());
    }

    @Test
    public void theMenusLinkShowsTheMenuGrid() throws Exception {
        File menus = new File(folder.getRoot(), "audio/music-service-c/menus");
        menus.mkdirs();
        Files.write(new File(menus, "filteMenu.json").toPath(), ("{\"code\":0,\"data\":{\"list\":["
                + "{\"menuId\":11,\"title\":\"Rainy days\",\"type\":1},{\"menuId\":12,\"title\":\"Night drive\",\"type\":1}]}}")
                .getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MusicRouter.open(host, Uri.parse("bilibili://music/menus/menu"), false);
        MusicFragmentLoaderActivity page = Robolectric.buildActivity(MusicFragmentLoaderActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment container = page.getCurrentFragment();
        MusicSwipeRefreshFragment grid = (MusicSwipeRefreshFragment) container.getChildFragmentManager().getFragments().get(0);
        RecyclerView list = grid.getRecyclerView();
        for (int i = 0; i < 300 && list.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("Night drive", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void theMissEvanMenusLinkShowsTheCategoriesAsTabs() throws Exception {
        File categories = new File(folder.getRoot(), "audio/music-service-c/categroies");
        categories.mkdirs();
        Files.write(new File(categories, "missevan.json").toPath(), ("{\"code\":0,\"data\":[{\"cateId\":1,\"cateItemList\":["
                + "{\"cateId\":1,\"itemId\":1,\"itemVal\":\"Radio drama\"},{\"cateId\":1,\"itemId\":2,\"itemVal\":\"Audiobooks\"}]}]}")
                .getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MusicRouter.open(host, Uri.parse("bilibili://music/menus/missevan"), false);
        MusicFragmentLoaderActivity page = Robolectric.buildActivity(MusicFragmentLoaderActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) page.getCurrentFragment().getView().findViewById(R.id.pager);
        for (int i = 0; i < 300 && pager.getAdapter().getCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Audiobooks", pager.getAdapter().getPageTitle(1).toString());
        // no MissEvan client is registered here: the list is asked for without its id
        assertEquals("", server.requested("/audio/music-service-c/categroies/missevan").get(0).get("access_key"));
    }

    @Test
    public void theDynamicHomeShowsItsTabsAndTheFirstTabsModules() throws Exception {
        Fragment container = openDynamicHome("[{\"menuId\":101,\"title\":\"Rainy days\",\"type\":1}]", 0);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) container.getView().findViewById(R.id.tabs);
        RecyclerView list = (RecyclerView) container.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler_view);
        // banners, the entry row, the section's title and its menu
        for (int i = 0; i < 300 && (list.getAdapter().getItemCount() < 4 || tabs.getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Anime", ((ViewPager) container.getView().findViewById(R.id.pager)).getAdapter().getPageTitle(1));
        layout(list);
        assertEquals("Playlists for you", ((TextView) list.getChildAt(2).findViewById(R.id.title)).getText().toString());
        assertEquals("Rainy days", ((TextView) list.getChildAt(3).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void theSwapRowPutsTheModulesNextBatchInItsPlace() throws Exception {
        File shark = new File(folder.getRoot(), "audio/music-service-c/firstpage/shark");
        shark.mkdirs();
        Files.write(new File(shark, "11.json").toPath(), ("{\"code\":0,\"data\":{\"id\":11,\"type\":3,\"layout\":0,"
                + "\"menus\":[{\"menuId\":104,\"title\":\"Coffee break\",\"type\":1}]}}").getBytes(StandardCharsets.UTF_8));
        Fragment container = openDynamicHome("[{\"menuId\":101,\"title\":\"Rainy days\",\"type\":1}]", 1);
        RecyclerView list = (RecyclerView) container.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler_view);
        // banners, the entry row, the section's title, its menu and its swap row
        for (int i = 0; i < 300 && list.getAdapter().getItemCount() < 5; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        layout(list);
        list.getChildAt(4).performClick();
        TextView menu = (TextView) list.getChildAt(3).findViewById(R.id.tv_title);
        for (int i = 0; i < 300 && !"Coffee break".contentEquals(menu.getText()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            layout(list);
            menu = (TextView) list.getChildAt(3).findViewById(R.id.tv_title);
        }
        assertEquals("Coffee break", menu.getText().toString());
        assertEquals(5, list.getAdapter().getItemCount());
    }

    @Test
    public void theDynamicHomeShowsAVideoModule() throws Exception {
        Fragment container = openDynamicHome("[{\"id\":12,\"type\":4,\"title\":\"Videos\",\"layout\":0,"
                + "\"videos\":[{\"aid\":7,\"title\":\"Cat video\",\"duration\":95}]}]");
        RecyclerView list = (RecyclerView) container.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler_view);
        // banners, the entry row, the section's title and its video (not an earlier test's home, kept)
        for (int i = 0; i < 300 && !(list.getAdapter().getItemCount() >= 4 && "Cat video".equals(
                ((TextView) list.getChildAt(3).findViewById(R.id.tv_title)).getText().toString())); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            layout(list);
        }
        assertEquals("Cat video", ((TextView) list.getChildAt(3).findViewById(R.id.tv_title)).getText().toString());
    }

    /** The dynamic home (bilibili://music/home) over two tabs, the first holding one menu module with the given menus. */
    private Fragment openDynamicHome(String menus, int shark) throws Exception {
        return openDynamicHome("[{\"id\":11,\"type\":3,\"title\":\"Playlists for you\",\"layout\":0,\"shark\":" + shark + ",\"menus\":" + menus + "}]");
    }

    /** The dynamic home over two tabs, the first holding the given modules. */
    private Fragment openDynamicHome(String modules) throws Exception {
        File pages = new File(folder.getRoot(), "audio/music-service-c/firstpage");
        pages.mkdirs();
        Files.write(new File(pages, "tab.json").toPath(), "{\"code\":0,\"data\":[{\"id\":0,\"title\":\"Featured\"},{\"id\":2,\"title\":\"Anime\"}]}"
                .getBytes(StandardCharsets.UTF_8));
        Files.write(new File(pages, "0.json").toPath(), ("{\"code\":0,\"data\":{\"banners\":[],\"modules\":" + modules + "}}")
                .getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Fresco.initialize(app);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MusicRouter.open(host, Uri.parse("bilibili://music/home"), false);
        MusicFragmentLoaderActivity page = Robolectric.buildActivity(MusicFragmentLoaderActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page.getCurrentFragment();
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
