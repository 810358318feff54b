package com.bilibili.music.app.base.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.player.OfflineContract;
import app.player.OfflineItem;
import app.player.RemoteConfig;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.music.app.base.download.RxAudioDownloadManager;
import com.bilibili.music.app.base.db.dao.LocalAudio;
import com.bilibili.music.app.context.MusicContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.ui.offline.OfflineUtils;

/** The offline page's audio source: action://offline/audio-manager gives the music downloads as offline items. */
@RunWith(RobolectricTestRunner.class)
public class OfflineAudioManagerTest {

    @After
    public void reset() {
        // the downloaded song has no cover, so it must not outlive its test
        MusicContext.ensureTracker().getDataStore().getAudioDao().deleteAll();
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(OfflineManager.class, "instance", null);
        ReflectionHelpers.setStaticField(RxAudioDownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(MusicContext.class, "instance", null);
    }

    @Test
    public void theOfflineRouteListsTheDownloadedSongs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        File file = new File(app.getFilesDir(), "42.m4a");
        file.createNewFile();
        LocalAudio song = new LocalAudio();
        song.setSid(42);
        song.setName("Song 42");
        song.setAuthor("Singer");
        song.setFilePath(file.getPath());
        song.setDownloadState(400);
        song.setAddTimeMs(1000);
        MusicContext.ensureTracker().getDataStore().getAudioDao().insertOrReplace(song);

        OfflineContract manager = OfflineUtils.getAudioManager();
        assertSame(OfflineManager.getInstance(app), manager);
        List<OfflineItem> loaded = new ArrayList<>();
        manager.loadDownloaded(0, 20, loaded::addAll);
        for (int i = 0; i < 100 && loaded.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, loaded.size());
        assertEquals(42, loaded.get(0).id);
        assertEquals("Song 42", loaded.get(0).title);
        assertEquals("已完成", loaded.get(0).status.text);
        assertEquals(21000, loaded.get(0).expireTimeMs);
    }
}
