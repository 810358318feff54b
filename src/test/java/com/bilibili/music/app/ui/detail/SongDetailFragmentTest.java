package com.bilibili.music.app.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.player.MusicRouter;
import app.player.PlaylistBottomSheet;
import app.player.RemoteConfig;

import com.bilibili.api.BiliConfig;
import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.base.BiliPreferences;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.passport.PassportManager;
import com.bilibili.music.app.base.download.RxAudioDownloadManager;
import com.bilibili.music.app.context.MusicContext;
import com.bilibili.music.app.context.MusicFragmentLoaderActivity;
import com.bilibili.music.app.domain.song.SongRepositoryImpl;
import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;
import com.bilibili.opd.app.bizcommon.mediaplayer.PlayMode;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import tv.danmaku.bili.AppStart;
import tv.danmaku.bili.R;

/** The song detail page (bilibili://music/detail/{songId}): the song named by the link is loaded and its info shown. */
@RunWith(RobolectricTestRunner.class)
public class SongDetailFragmentTest {
    @Rule
    public BangumiTestSupport api = new BangumiTestSupport();

    @After
    public void reset() {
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
    public void theLinkShowsTheSongsTitle() throws Exception {
        api.answer("audio/music-service-c/songs/playing.json",
                "{\"code\":0,\"data\":{\"id\":42,\"title\":\"Rainy road\",\"uname\":\"Singer\",\"play_num\":3}}");
        api.start();
        AppStart.startApp(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MusicRouter.open(host, Uri.parse("bilibili://music/detail/42?songId=42"), false);
        MusicFragmentLoaderActivity page = Robolectric.buildActivity(MusicFragmentLoaderActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TextView title = (TextView) page.findViewById(R.id.song_title);
        BangumiTestSupport.waitFor(() -> title.getText().toString().contains("Rainy road"));
        assertEquals("Rainy road", title.getText().toString());
    }

    @Test
    public void thePlaylistSheetsPlayModeIconCyclesThePlayMode() throws Exception {
        PlaylistBottomSheet sheet = showPlaylistSheet(song(7, "Rain"));
        PlayMode mode = MusicContext.ensureTracker().getRxPlayer().getPlayMode();

        sheet.getView().findViewById(R.id.playmode_icon).performClick();
        assertEquals(PlayMode.values()[(mode.ordinal() + 1) % 3], MusicContext.ensureTracker().getRxPlayer().getPlayMode());
    }

    @Test
    public void aTapOnAnotherSongOfThePlaylistSheetPlaysIt() throws Exception {
        PlaylistBottomSheet sheet = showPlaylistSheet(song(7, "Rain"), song(8, "Snow"));
        RecyclerView list = sheet.getView().findViewById(R.id.listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Long.valueOf(8), MusicContext.ensureTracker().getRxPlayer().getSourceId());
    }

    /** Starts the app with the songs in the player's queue and shows the playlist sheet over a plain activity. */
    private PlaylistBottomSheet showPlaylistSheet(MediaSource... songs) throws Exception {
        api.start();
        AppStart.startApp(RuntimeEnvironment.getApplication());
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        MusicContext.ensureTracker().getRxPlayer().append(Arrays.asList(songs));
        PlaylistBottomSheet sheet = new PlaylistBottomSheet();
        sheet.show(controller.setup().get().getSupportFragmentManager(), "sheet");
        shadowOf(Looper.getMainLooper()).idle();
        return sheet;
    }

    private static MediaSource song(long id, String name) {
        MediaSource song = new MediaSource();
        song.setId(id);
        song.setName(name);
        return song;
    }
}
