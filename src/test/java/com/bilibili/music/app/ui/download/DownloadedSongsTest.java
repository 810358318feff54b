package com.bilibili.music.app.ui.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.player.AudioDatabase;

import app.player.MusicRouter;
import app.player.RemoteConfig;

import com.bilibili.api.BiliConfig;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.music.app.base.db.dao.LocalAudio;
import com.bilibili.music.app.base.download.RxAudioDownloadManager;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.context.MusicFragmentLoaderActivity;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/** The downloaded songs page (bilibili://music/local/downloaded). */
@RunWith(RobolectricTestRunner.class)
public class DownloadedSongsTest {

    @After
    public void reset() {
        BiliConfig.setProvider(null);
        ReflectionHelpers.setStaticField(BiliAccount.class, "instance", null);
        ReflectionHelpers.setStaticField(PassportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BiliPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RemoteConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(RxAudioDownloadManager.class, "instance", null);
        ReflectionHelpers.setStaticField(MusicContext.class, "instance", null);
    }

    @Test
    public void theDownloadedPageListsTheFinishedSongs() throws Exception {
        RecyclerView list = (RecyclerView) openWithOneSong().getView().findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Song 42", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Singer", ((TextView) list.getChildAt(0).findViewById(R.id.tv_author)).getText().toString());
    }

    /** The page with one finished download, its list filled. */
    private DownloadFragmentV2 openWithOneSong() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a new process: not the music database that an earlier test in this JVM opened (its songs)
        ReflectionHelpers.setStaticField(AudioDatabase.class, "daoInstance", null);
        AppStart.startApp(app);
        Fresco.initialize(app);
        File file = new File(app.getFilesDir(), "42.m4a");
        file.createNewFile();
        File cover = new File(app.getFilesDir(), "42.jpg");
        cover.createNewFile();
        LocalAudio song = new LocalAudio();
        song.setSid(42);
        song.setName("Song 42");
        song.setAuthor("Singer");
        song.setFilePath(file.getPath());
        song.setCoverPath(cover.getPath());
        song.setDownloadState(400);
        song.setAddTimeMs(1000);
        MusicContext.ensureTracker().getDataStore().getAudioDao().insertOrReplace(song);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MusicRouter.open(host, Uri.parse("bilibili://music/local/downloaded"), false);
        MusicFragmentLoaderActivity activity = Robolectric.buildActivity(MusicFragmentLoaderActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadFragmentV2 page = (DownloadFragmentV2) activity.getCurrentFragment();
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recyclerview);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return page;
    }
}
