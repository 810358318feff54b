package com.bilibili.music.app.base.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.bilibili.bangumi.BangumiTestSupport;
import com.bilibili.music.app.context.MusicContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.player.FloatAudioManager;
import shared.R;
import tv.danmaku.bili.AppStart;

/**
 * A song link from outside the music pages (bilibili://music/playoutside), as the start command opens it: with the
 * floating window allowed, the dispatcher adds the song to the player's list, shows the floating player and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicDispatcherActivityTest {

    @Rule
    public final BangumiTestSupport api = new BangumiTestSupport();

    @Test
    public void aSongLinkJoinsThePlayListAndShowsTheFloatingPlayer() throws Exception {
        api.start();
        Application app = RuntimeEnvironment.getApplication();
        AppStart.startApp(app);
        ShadowSettings.setCanDrawOverlays(true);

        Activity dispatcher = AppStart.open(app, "bilibili://music/playoutside?songId=7&name=Rain&author=Mia&from=share");

        assertTrue(dispatcher instanceof MusicDispatcherActivity);
        assertTrue(dispatcher.isFinishing());
        assertEquals(0, MusicContext.ensureTracker().getRxPlayer().findIndexById(7));
        assertEquals(app.getString(R.string.music_add_song_to_list), ShadowToast.getTextOfLatestToast());
        assertTrue(FloatAudioManager.getInstance().isFloatShowing());
        FloatAudioManager.getInstance().hideFloat();
    }
}
