package com.bilibili.music.app.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.player.HttpClientHolder;
import app.player.RemoteConfig;
import apiserver.ApiServer;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.music.app.base.download.RxAudioDownloadManager;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.domain.song.SongRepositoryImpl;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import tv.danmaku.bili.AppStart;

/**
 * The music behaviour broadcast that another process sends (BILI_MUSIC_BEHAVIOR with the link in
 * key_url): "play all of a user's songs" loads the user's songs and plays them, and a user with
 * none ends in the error state.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicBehaviorReceiverTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ApiServer server;

    @After
    public void reset() {
        System.clearProperty(HttpClientHolder.API_SERVER_PROPERTY);
        if (server != null) {
            server.stop();
        }
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(MusicContext.class, "instance", null);
        ReflectionHelpers.setStaticField(RxAudioDownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SongRepositoryImpl.class, "instance", null);
    }

    private int playAll(long user, String songs) throws Exception {
        File dir = new File(folder.getRoot(), "audio/music-service-c/songs/internal/upsongslist");
        dir.mkdirs();
        Files.write(new File(dir, "v3.json").toPath(), ("{\"code\":0,\"data\":{\"hasNextPage\":false,\"list\":["
                + songs + "]}}").getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(0, folder.getRoot());
        System.setProperty(HttpClientHolder.API_SERVER_PROPERTY, server.url());
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        SongRepositoryImpl repository = SongRepositoryImpl.getInstance(app);
        app.sendBroadcast(new Intent("BILI_MUSIC_BEHAVIOR")
                .putExtra("key_url", "bilibili://music/usercenter/playall?userId=" + user + "&songId=8"));
        shadowOf(Looper.getMainLooper()).idle();
        // the status stream that the receiver starts: 0 while the songs load, then how it ended
        int[] status = {-1};
        repository.observeStatus().subscribe(value -> status[0] = value);
        for (int i = 0; i < 300 && status[0] == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return status[0];
    }

    @Test
    public void playAllLoadsTheUsersSongs() throws Exception {
        assertEquals(1, playAll(9, "{\"id\":7,\"uid\":9,\"title\":\"First song\"},{\"id\":8,\"uid\":9,\"title\":\"Second song\"}"));
    }

    @Test
    public void aUserWithNoSongsEndsInTheErrorState() throws Exception {
        assertEquals(2, playAll(10, ""));
    }
}
