package com.bilibili.music.app.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.player.HttpClientHolder;
import app.player.MusicRouter;
import app.player.PageRoute;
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
import com.bilibili.music.app.domain.song.SongRepositoryImpl;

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

import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/** The music home (action://music/home/v2, a page route that the main screen hosts as a tab) and its menus link. */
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
}
