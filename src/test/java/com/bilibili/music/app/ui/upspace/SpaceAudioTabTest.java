package com.bilibili.music.app.ui.upspace;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import app.player.HttpClientHolder;
import app.player.RemoteConfig;
import apiserver.ApiServer;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.lib.router.Router;
import com.bilibili.music.app.base.download.RxAudioDownloadManager;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.MusicApiCallback;
import com.bilibili.music.app.domain.song.SongRepositoryImpl;
import com.bilibili.music.app.domain.upspace.AudioResponse;
import com.bilibili.music.app.domain.upspace.UPSpaceRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/** A user space's audio tab (action://music/space/page, opened with the user's mid as the space page opens it). */
@RunWith(RobolectricTestRunner.class)
public class SpaceAudioTabTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        File dir = new File(folder.getRoot(), "audio/music-service-c/songs/internal/upsongslist");
        dir.mkdirs();
        Files.write(new File(dir, "v3.json").toPath(), ("{\"code\":0,\"data\":{\"hasNextPage\":false,\"list\":["
                + "{\"id\":7,\"uid\":9,\"title\":\"First song\",\"author\":\"Up nine\"},"
                + "{\"id\":8,\"uid\":9,\"title\":\"Second song\",\"author\":\"Up nine\"}]}}").getBytes(StandardCharsets.UTF_8));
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
    public void theTabListsTheUsersAudios() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        Fragment tab = (Fragment) Router.getGlobal().withExtra("mid", 9L).open("action://music/space/page");

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView list = ((UPSpaceFragment) tab).getRecyclerView();
        for (int i = 0; i < 300 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView title = (TextView) list.getChildAt(1).findViewById(R.id.title);
        assertEquals("Second song", title.getText().toString());
    }

    @Test
    public void aPullToRefreshDuringALoadMoreNeitherRepeatsNorSkipsAPage() {
        List<Integer> pages = new ArrayList<>();
        List<MusicApiCallback<AudioResponse>> calls = new ArrayList<>();
        UPSpaceRepository repository = (uid, pageNo, pageSize, callback) -> {
            pages.add(pageNo);
            calls.add(callback);
            return null;
        };
        UPSpacePresenter presenter = new UPSpacePresenter(new UPSpaceContract.UPSpaceView() {
            @Override public void showLoading() { }
            @Override public void hideLoading() { }
            @Override public void showError(boolean isError) { }
            @Override public void showAudios(List<AudioResponse.Audio> audios, boolean isRefresh) { }
        }, repository, 9L);
        AudioResponse page = new AudioResponse();
        page.hasNextPage = true;
        page.list = new ArrayList<>();

        presenter.refresh();
        calls.get(0).onSuccess(page);
        presenter.loadMore();
        // the user pulls to refresh while page 2 is on its way
        presenter.refresh();
        calls.get(1).onSuccess(page);
        presenter.loadMore();

        assertEquals(Arrays.asList(1, 2, 3), pages);
    }
}
