package com.bilibili.multitypeplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import app.player.AudioPlayerFragment;
import app.player.MultitypePlaybackController;
import app.player.PlayerSettings;

import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.ModuleMusic;
import com.bilibili.lib.router.Router;
import com.bilibili.multitypeplayer.api.MultitypeMedia;
import com.bilibili.multitypeplayer.player.MultiTypePlayer;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.bili.ui.player.notification.BackgroundMusicService;

/** The playlist player: its audio screen, and the background music service that skips through the list. */
@RunWith(RobolectricTestRunner.class)
public class MultiTypePlayerTest {

    @After
    public void tearDown() {
        BackgroundMusicService.player = null;
    }

    @Test
    public void theBackgroundServiceSkipsToTheNextItemOfThePlaylist() {
        Application app = RuntimeEnvironment.getApplication();
        BiliContext.attach(app);
        // the audio screen's cover images: Fresco
        Fresco.initialize(app);
        Router router = Router.getGlobal();
        router.attach(app);
        // ModuleMusic's action table, as AppStart installs it
        router.install(ModuleMusic.class);
        PlayerSettings.setBoolean(app, "pref_player_enable_background_music", true);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BackgroundMusicService service = Robolectric.setupService(BackgroundMusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(activity, BackgroundMusicService.class),
                new ComponentName(activity, BackgroundMusicService.class), service.onBind(null));
        MultiTypePlayer player = new MultiTypePlayer(activity, media -> {
            Bundle bundle = new Bundle();
            bundle.putInt("key_video_container_res_id", android.R.id.content);
            return bundle;
        });
        player.restoreState(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BackgroundMusicService.player instanceof MultitypePlaybackController);

        player.setItems(Arrays.asList(audio(1001, "first"), audio(1002, "second")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1001, player.getCurrent().id);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("player.audio.fragment") instanceof AudioPlayerFragment);

        BackgroundMusicService.player.playNext();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1002, player.getCurrent().id);
        // leaving the page releases both players and removes the audio screen
        player.release();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("player.audio.fragment"));
    }

    private static MultitypeMedia audio(long id, String title) {
        MultitypeMedia media = new MultitypeMedia();
        media.id = id;
        media.type = 2;
        media.title = title;
        media.totalPage = 1;
        return media;
    }
}
